/*
 * Lets the user pick service types, vehicle types and brands, starting from names the caller
 * passes in, and then either hands the picks back to the caller or posts them to the server.
 * onCreate reads the preselected name arrays and three SearchIDHelper objects from the intent.
 * updateData then starts three loads that fill the helpers with id–name pairs, build the
 * check-list adapters and set one flag per finished list. Brands are picked on a separate screen
 * and come back through onActivityResult. On submit, registration mode returns names through
 * onResultEnter; otherwise uploadInfo turns the names into ids through the helpers, and it only
 * posts once all three flags are set.
 */
package com.lormevio.xiucheche;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.ustc.sortlistviewdemo.SortCheckAdapter;
import com.dy.ustc.sortlistviewdemo.SortModel;
import com.lormevio.xiucheche.obj.CarType;
import com.lormevio.xiucheche.utils.CarTypes;
import com.lormevio.xiucheche.utils.ListViewUtil;
import com.lormevio.xiucheche.utils.SearchIDHelper;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.math.Str;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSelectActivityRepair extends ToolbarActivity implements View.OnClickListener {
    private static final String TAG = "ServiceSelectActivityR";
    private ImageView toolbar_back, toolbar_close;
    private Button btn_submit;
    private LinearLayout layout_item_brand;
    private TextView toolbar_text;
    private ListView list_gongzhong;
    private ListView list_chexing;
    SortCheckAdapter adapter_serve, adapter_vehicle;
    /**
     * True when the caller opens this screen for registration: submit then returns the picks to
     * the caller instead of posting them.
     */
    private boolean isReg;
    /**
     * Request code for the brand screen; onActivityResult matches replies against it.
     */
    private int RESULT_BRAND = 1001;
    TextView text_brand;
    /**
     * Selected names, not ids. onCreate replaces a missing brand array with an empty one, so the
     * brand loop in uploadInfo and the extra sent in onClick work when the caller passed no
     * brands.
     */
    String[] list_brandList, list_serviceList, list_vehicleList;
    /**
     * Filled by the loads in updateData through add(id, name) and read by uploadInfo through
     * getId(name). onResultEnter passes them back to the caller so it can make the same name-to-id
     * lookup.
     */
    SearchIDHelper serveHelper, vehicleHelper, brandHelper;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_select_repair);
        initView();

        //获取数组
        Intent intent = getIntent();
        list_serviceList = intent.getStringArrayExtra("serveList");
        list_vehicleList = intent.getStringArrayExtra("vehicleList");
        list_brandList = intent.getStringArrayExtra("brandList");
        // The helpers must be read before updateData runs, because every load callback adds pairs
        // to them.
        serveHelper = (SearchIDHelper) intent.getSerializableExtra("serveHelper");
        vehicleHelper = (SearchIDHelper) intent.getSerializableExtra("vehicleHelper");
        brandHelper = (SearchIDHelper) intent.getSerializableExtra("brandHelper");
        isReg = intent.getBooleanExtra("isReg",false);

        // Appends the passed brands to the label separated by spaces, so {"A","B"} adds "A B " to
        // whatever text the label already holds.
        if (list_brandList != null) {
            for (int i = 0; i < list_brandList.length; i++) {
                text_brand.append(list_brandList[i]);
                text_brand.append(" ");
            }
        } else {
            list_brandList = new String[0];
        }

        // Runs last so that the views, arrays and helpers it uses are already set.
        updateData();

    }

    /**
     * 初始化界面
     */
    private void initView() {
        list_gongzhong = (ListView) findViewById(R.id.list_gongzhong);
        list_chexing = (ListView) findViewById(R.id.list_chexing);
        layout_item_brand = (LinearLayout) findViewById(R.id.layout_item_brand);
        layout_item_brand.setOnClickListener(this);
        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(this);
        toolbar_close = (ImageView) findViewById(R.id.toolbar_close);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        toolbar_text = (TextView) findViewById(R.id.toolbar_text);
        text_brand = (TextView) findViewById(R.id.text_brand);
    }

    private void initIDHelper() {
    }

    /**
     * Each flag is set at the end of its load's success path. A failed load leaves its flag false,
     * so uploadInfo keeps refusing to post; onResultEnter does not check them.
     */
    boolean isUpdateServe, isUpdateVehicle, isUpdateBrand;

    /**
     * 更新数据
     */
    private void updateData() {
        //更新工种信息
        XConnect connect = new XConnect("http://www.repairapp.example/api/v1/serve_type_list", (s) -> {
            // parseJson calls onParseSuccess for a good reply and onMessageError or
            // onJSONParseError otherwise. The failure paths only show a toast.
            parseJson(s, new OnParseJSON() {
                @Override
                public void onParseSuccess(JSONObject object, String data) {
                    try {
                        // Expects a reply such as {"data":[{"id":3,"serve_name":"X"},…]}; each
                        // entry becomes one row and one id–name pair.
                        JSONArray jsonArray = object.getJSONArray("data");

                        ArrayList<SortModel> list_serve = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            String serveName = jo.getString("serve_name");
                            int id = jo.getInt("id");
                            // Registers the pair so that uploadInfo can later turn the ticked name
                            // "X" back into id 3.
                            serveHelper.add(id, serveName);
                            list_serve.add(new SortModel(serveName));
                        }
                        adapter_serve = new SortCheckAdapter(ServiceSelectActivityRepair.this, list_serve);
                        adapter_serve.setDrawHead(false);

                        // Ticks the names the caller passed in. It reads the intent again instead
                        // of list_serviceList, so the original picks are used even if that field
                        // has changed.
                        Intent intent = getIntent();
                        String[] selectServeList = intent.getStringArrayExtra("serveList");

                        for (String s : selectServeList)//选择tag
                        {
                            adapter_serve.addSelectText(s);
                        }

                        list_gongzhong.setAdapter(adapter_serve);
                        ListViewUtil.setListViewHeightBasedOnChildren(list_gongzhong);
                        // Set only after adapter_serve exists, which is what lets uploadInfo call
                        // adapter_serve.getSelectList without a null check.
                        isUpdateServe = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(e.toString());
                    }
                }

                @Override
                public void onMessageError(String data) {
                    toast(data);
                }

                @Override
                public void onJSONParseError(JSONException e) {
                    toast(e.toString());
                }
            });
        });
        // Started only after its reply callback has been attached in the constructor.
        connect.start();

        //更新车型信息
        new CarTypes(this, new CarTypes.OnGetCarTypesListener() {
            @Override
            public void onGetCarTypes(ArrayList<CarType> carTypes) {
                // Builds the vehicle rows from CarType names and registers each id–name pair in
                // vehicleHelper, in the same way as the service load.
                ArrayList<SortModel> list_vehicle = new ArrayList<>();
                for (int i = 0; i < carTypes.size(); i++) {
                    list_vehicle.add(new SortModel(carTypes.get(i).name));
                    vehicleHelper.add(carTypes.get(i).id, carTypes.get(i).name);
                    Log.i(TAG, "onGetCarTypes: 添加品牌+" + carTypes.get(i).name+carTypes.get(i).id);
                }
                adapter_vehicle = new SortCheckAdapter(ServiceSelectActivityRepair.this, list_vehicle);
                adapter_vehicle.setDrawHead(false);
                list_chexing.setAdapter(adapter_vehicle);

                // Ticks the vehicle names passed in by the caller, read again from the intent.
                Intent intent = getIntent();
                String[] selectVehicleList = intent.getStringArrayExtra("vehicleList");

                for (String s : selectVehicleList)//选择tag
                {
                    adapter_vehicle.addSelectText(s);
                }

                ListViewUtil.setListViewHeightBasedOnChildren(list_chexing);
                // Set after adapter_vehicle is built, so uploadInfo can read its selection.
                isUpdateVehicle = true;
            }
        });


        ///更新品牌信息
        XConnect connect2 = new XConnect("http://www.repairapp.example/api/v1/brand_list", (s) -> {
            parseJson(s, new OnParseJSON() {
                @Override
                public void onParseSuccess(JSONObject object, String data) {
                    try {
                        // The brand load only records id–name pairs. The brand names that are
                        // shown and sent come from the intent or the brand screen, not from this
                        // reply.
                        JSONArray jsonArray = object.getJSONArray("data");
                        ArrayList<String> list_brand = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            list_brand.add(jo.getString("name"));
                            brandHelper.add(jo.getInt("id"), jo.getString("name"));
                        }
                        // Only after this flag is set will uploadInfo look up brand ids.
                        isUpdateBrand = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(e.toString());
                    }
                }

                @Override
                public void onMessageError(String data) {
                    toast(data);
                }

                @Override
                public void onJSONParseError(JSONException e) {
                    toast(e.toString());
                }
            });
        });
        connect2.start();
    }


    /**
     * Asks for confirmation because changing the info sends it back for review. Only the confirm
     * button calls uploadInfo; cancel just closes the dialog.
     */
    private void uploadInfoDialog() {
        new AlertDialog.Builder(this.getActivity())
                .setTitle("提示")
                .setMessage("修改信息将重新提交审核，你确定要修改吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        uploadInfo();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).create().show();
    }

    /**
     * 上传信息
     */
    private void uploadInfo() {
        // Checks the loads in the order brand, service, vehicle and shows a toast for the first
        // list that is unfinished. The post sits inside the vehicle branch, so it runs only when
        // all three flags are true.
        if (!isUpdateBrand) {
            toast("品牌列表未更新完成");
        } else if (!isUpdateServe) {
            toast("工种列表未更新完成");
        } else if (isUpdateVehicle) {
            // Ticked names are read from the adapters, not from the arrays passed in at start.
            ArrayList<String> serveSelectList = adapter_serve.getSelectList();
            ArrayList<String> vehicleSelectList = adapter_vehicle.getSelectList();

            //选择的列表
            list_serviceList = Str.ArrayListToArray(serveSelectList);
            list_vehicleList = Str.ArrayListToArray(vehicleSelectList);


            // Each list is sent as a JSON array of ids. For example, ticked names ["A","B"] whose
            // helper ids are 3 and 7 are posted as "[3,7]".
            JSONArray j_brand = new JSONArray();
            JSONArray j_serve = new JSONArray();
            JSONArray j_vehicle = new JSONArray();

            for (int i = 0; i < list_serviceList.length; i++) {
                j_serve.put(serveHelper.getId(list_serviceList[i]));
            }

            for (int i = 0; i < list_vehicleList.length; i++) {
                j_vehicle.put(vehicleHelper.getId(list_vehicleList[i]));
            }

            // Brand names come from the intent or from the last reply of the brand screen.
            for (int i = 0; i < list_brandList.length; i++) {
                j_brand.put(brandHelper.getId(list_brandList[i]));
            }
            XConnect connect = new XConnect("http://www.repairapp.example/api/v1/repair",
                    (s) -> {
                        parseJson(s, new OnParseJSON() {
                            @Override
                            public void onParseSuccess(JSONObject object, String data) {
                                toast("修改成功");
                                // After a successful post it also returns the picks to the caller
                                // and closes, just as registration mode does.
                                onResultEnter();
                            }

                            @Override
                            public void onMessageError(String data) {
                                toast(data);
                            }

                            @Override
                            public void onJSONParseError(JSONException e) {
                                toast(e.toString());
                            }
                        });
                    });
            // Three form fields, each holding a JSON array string built above.
            connect.addPostParmeter("serveList", j_serve.toString());
            connect.addPostParmeter("vehicleList", j_vehicle.toString());
            connect.addPostParmeter("brandList", j_brand.toString());

            connect.start();
        } else {
            toast("车型列表未更新完成");
        }
    }


    /**
     * Returns names, not ids, under the same extra keys this screen reads on start, with the
     * helpers that turn them into ids. A list not yet loaded is returned as it was passed in.
     */
    private void onResultEnter() {
        //返回上一页
        ArrayList<String> serveSelectList = adapter_serve == null ? Str.ArrayToArrayList(list_serviceList) : adapter_serve.getSelectList();
        // A null adapter means that list's load has not finished yet.
        ArrayList<String> vehicleSelectList = adapter_vehicle == null ? Str.ArrayToArrayList(list_vehicleList) : adapter_vehicle.getSelectList();

        //选择的列表
        list_serviceList = Str.ArrayListToArray(serveSelectList);
        list_vehicleList = Str.ArrayListToArray(vehicleSelectList);

        Intent intents = new Intent();//创建Intent对象
        intents.putExtra("serveList", list_serviceList);//添加属性
        intents.putExtra("vehicleList", list_vehicleList);//添加属性
        intents.putExtra("brandList", list_brandList);//添加属性
        intents.putExtra("serveHelper", serveHelper);
        intents.putExtra("vehicleHelper", vehicleHelper);
        intents.putExtra("brandHelper", brandHelper);
        // The caller receives these extras in its own onActivityResult once finish closes this
        // screen.
        setResult(RESULT_OK, intents);//设置返回值
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only an OK reply from the brand screen is used. Any other reply keeps the current brands
        // and label.
        if (requestCode == RESULT_BRAND && resultCode == RESULT_OK) {
            list_brandList = data.getStringArrayExtra("brandList");
            StringBuffer brand = new StringBuffer();
            for (String s : list_brandList) {
                brand.append(s);
                brand.append(" ");
            }
            // Replaces the whole label and adds a prefix, unlike onCreate, which appends to the
            // label's existing text.
            text_brand.setText("已选择品牌：" + brand.toString());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Registration mode returns the picks without posting. Otherwise uploadInfo runs
                // directly, with no confirmation dialog.
                if (isReg) {
                    onResultEnter();
                } else {
                    uploadInfo();
                }
                break;
            case R.id.layout_item_brand:
                Intent intent = new Intent(this, BrandSelectActivityRepair.class);
                // Sends the current brands under the same key that onActivityResult reads the
                // reply from.
                intent.putExtra("brandList", list_brandList);
                startActivityForResult(intent, RESULT_BRAND);
                break;
            case R.id.toolbar_back:
                // Closes without setResult, so the caller gets no picks back.
                finish();
                break;

        }
    }
}
