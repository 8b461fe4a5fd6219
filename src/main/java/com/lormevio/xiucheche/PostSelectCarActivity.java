/*
 * Lists the user's cars so one can be picked for a repair task. Each onResume refetches the list
 * from the server, builds a new ItemAdapter of Car entries, and shows an empty-state label when a
 * successful reply has no cars. Tapping a row returns the car's gid and plate as "carid" and
 * "carnum" with RESULT_OK, then finishes. The add button opens an add-car screen, and the refetch
 * on resume reloads the list afterwards.
 */
package com.lormevio.xiucheche;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.ViewTool;
import com.xl.view.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostSelectCarActivity extends ToolbarActivity implements View.OnClickListener{

    /**
     * Holds one row's data. car_num holds the plate from "cart_plate", while car_chejiahao holds
     * the JSON field "car_num".
     */
    class Car{
        int car_gid;
        String car_num;
        String car_chejiahao;
        String car_type;
        /**
         * True when the server's is_use is nonzero; it picks the row's check image.
         */
        boolean is_use;
        String car_brand;
        String vehicle;
    }
    /**
     * Progress dialog created in refreshCarList after the request starts and closed by the reply
     * handler.
     */
    Dialog dialog;
    /**
     * Adapter over an in-memory list of Car, where a row's position also serves as its item id.
     */
    class ItemAdapter extends BaseAdapter {
        private List<Car> mData;
        Context context;

        public ItemAdapter(Context context) {
            super();
            this.context=context;
            mData = new ArrayList<Car>();
        }

        public void add(Car Car) {
            mData.add(Car);
        }

        public void remove(int num) {
            mData.remove(num);
        }

        public void clear() {
            mData.clear();
        }

        public int getCount() {
            return mData.size();
        }

        public Car getItem(int num) {
            return mData.get(num);
        }

        public List<Car> getData() {
            return mData;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call without reusing convertView, then fills the five text
         * fields from the Car at that position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view= ViewTool.getView(context, R.layout.list_item_postselectcar);
            TextView text_carnum=  (TextView)view.findViewById(R.id.text_carnum);
            TextView text_car_pinpai=  (TextView)view.findViewById(R.id.text_car_pinpai);
            TextView text_car_chexi=  (TextView)view.findViewById(R.id.text_car_chexi);
            TextView text_car_type=  (TextView)view.findViewById(R.id.text_car_type);
            TextView car_chejiahao=(TextView)view.findViewById(R.id.text_car_chejiahao);
            ImageView check=(ImageView)view.findViewById(R.id.check);
            Car car = mData.get(position);
            text_carnum.setText(car.car_num);
            text_car_pinpai.setText(car.car_brand);
            car_chejiahao.setText(car.car_chejiahao);
            text_car_chexi.setText(car.vehicle);
            text_car_type.setText(car.car_type);
            // Only in-use cars get the green check; other rows keep the layout's default image.
            if(car.is_use){
                check.setImageDrawable(ViewTool.getDrawable(context,R.drawable.checkbox_round__green));
            }

            return view;
        }

    }

    ItemAdapter adapter;

    private TextView text_info;
    private ListView list;
    private Button btn_add_car;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_postselectcar);
        setTitle("选择车辆");
        initView();
    }


    private void initView() {
        text_info=(TextView)findViewById(R.id.text_info);
        list= (ListView) findViewById(R.id.list);

        btn_add_car= (Button) findViewById(R.id.btn_add_car);
        btn_add_car.setOnClickListener(this);


        // Reads the adapter field, which each refresh replaces. Rows only appear after setAdapter,
        // so the field is set whenever a row can be tapped.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Car car = adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("carid",car.car_gid);
                intent.putExtra("carnum",car.car_num);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The refresh runs on every resume, covering first display and the return from the add-car
        // screen.
        this.refreshCarList();
    }

    private void refreshCarList() {
        //启用获取常用车接口
        XConnect cartypes = new XConnect("http://www.carservice.example/api/v1/user_cats", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String strResponse) {
                // The dialog closes on every reply, before the content is checked.
                dialog.dismiss();

                if(strResponse.length()==0){
                    toast("数据获取失败");
                }else{
                // A new adapter is built for each reply. On a non-200 code or a parse error it is
                // dropped, and the list keeps its earlier adapter.
                adapter = new ItemAdapter(PostSelectCarActivity.this);
                    try {
                        JSONObject obj = new JSONObject(strResponse);
                        int code = obj.getInt("code");
                        String msg = obj.getString("msg");
                        if (code == 200) {

                            //数据转换并展示
                            JSONArray array = obj.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject cartype = array.getJSONObject(i);
                                Car car=new Car();
                                car.car_gid=cartype.getInt("gid");
                                car.car_num=cartype.getString("cart_plate");
                                car.car_chejiahao=cartype.getString("car_num");
                                car.vehicle=cartype.getString("vehicle");
                                // Any nonzero is_use counts as in use.
                                car.is_use=cartype.getInt("is_use")!=0;
                                car.car_type=cartype.getString("type");
                                car.car_brand=cartype.getString("brand");
                                adapter.add(car);
                            }
                            list.setAdapter(adapter);

                            // The empty-state label shows only when a 200 reply has zero cars;
                            // otherwise it is hidden.
                            if(adapter.getCount()==0){
                                text_info.setVisibility(View.VISIBLE);
                            }else{
                                text_info.setVisibility(View.GONE);
                            }
                        } else {
                            toast("请求失败：" + msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(e.toString());
                    }

                }

            }
        });
        cartypes.addGetParmeter("mobile", BaseConfig.phone);
        cartypes.start();

        // The dialog is created after the request starts and stored in the field the reply handler
        // closes.
        dialog=ProgressDialog.show(this,null,"请稍候。。。");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_car:
                // Opens the add-car screen. Coming back triggers onResume, which refetches the
                // list.
                this.gotoActivity(AddCardSelectTypeActivity.class);
                break;
        }
    }
}
