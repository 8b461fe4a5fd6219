/*
 * Shows and edits a repair shop's profile: its name, address, service, brand and vehicle choices,
 * shop photos and rescue status. onCreate loads the profile with refreshRepairInfo, which fills
 * the views, the three id lists, their name lists and the SearchIDHelper name-to-id maps. Tapping
 * a row opens another screen with startActivityForResult, and onActivityResult updates these
 * shared fields from the result. A new location or photo is sent to the server at once, after a
 * confirm dialog or an upload. The save button posts the whole form, so the id lists, zone and
 * location must already hold the current choices.
 */
package com.lormevio.xiucheche;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.addpicview.AddPicView;
import com.example.addpicview.CustomClickCallBack;
import com.lormevio.xiucheche.information.SetNickNameActivityRepair;
import com.lormevio.xiucheche.reg.RegActivitySelectLocationRepairInput;
import com.lormevio.xiucheche.utils.ContentUriUtil;
import com.lormevio.xiucheche.utils.ImageUtil;
import com.lormevio.xiucheche.utils.JSONUtil;
import com.lormevio.xiucheche.utils.SearchIDHelper;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.math.Str;
import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.callback.OnUrlClickListener;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairInfoActivity extends BaseActivity implements View.OnClickListener{
    private ImageView toolbar_back, toolbar_close;
    private TextView toolbar_text;
    private Button btn_save;

    private TextView text_repair_name, text_location, text_service_area;
    private LinearLayout item_repair_name, item_location, item_service_area;

    private AddPicView addpicview;
    private TextView text_rescue_info;
    private static final String TAG = "RepairInfoActivity";

    /**
     * Request code for the location picker, whose result carries zone, location, lat and lng.
     */
    private static final int SELECT_LOCXATION = 1000;

    /**
     * Set by refreshRepairInfo and by the location picker's result, passed back to the picker, and
     * posted by saveInformation. Both stay null until the first load or pick finishes.
     */
    private String zone, location;

    private int SELECT_SERVICEANDBRAND = 1001;

    private int RESULT_SERVER = 1002;
    /**
     * Used as a request code, not a result code. onActivityResult reloads the name for this code
     * whatever the result was.
     */
    private int RESULT_SETNAME = 1003;

    /**
     * The id lists hold server ids (st_id, v_id, ra_id) in the same order as the matching name
     * lists. saveInformation sends only the id lists.
     */
    private ArrayList<Integer> list_vehicleList;
    private ArrayList<String> list_vehicle_string;

    private ArrayList<Integer> list_brandList;
    private ArrayList<String> list_brand_string;

    private ArrayList<Integer> list_serveList;
    private ArrayList<String> list_serve_string;

    /**
     * These helpers map display names to ids. They go to the service selection screen with its
     * intent, and the copies it returns replace them.
     */
    SearchIDHelper brandHelper;
    SearchIDHelper serveHelper;
    SearchIDHelper vehicleHelper;

    Dialog dialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_info);
        initView();
        setTitle("修理厂信息");
        // The lists and helpers must exist before refreshRepairInfo runs, because its callback
        // clears them and adds to them.
        list_brandList = new ArrayList<>();
        list_serveList = new ArrayList<>();
        list_vehicleList = new ArrayList<>();
        list_brand_string = new ArrayList<>();
        list_serve_string = new ArrayList<>();
        list_vehicle_string = new ArrayList<>();
        serveHelper = new SearchIDHelper();
        vehicleHelper = new SearchIDHelper();
        brandHelper = new SearchIDHelper();
        refreshRepairInfo();
    }

    private void initView() {
        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(this);
        toolbar_close = (ImageView) findViewById(R.id.toolbar_close);
        toolbar_text = (TextView) findViewById(R.id.toolbar_text);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        addpicview = (AddPicView) findViewById(R.id.addpicview);

        text_repair_name = (TextView) findViewById(R.id.text_repair_name);


        item_repair_name = (LinearLayout) findViewById(R.id.item_repair_name);
        item_repair_name.setOnClickListener(this);


        text_location = (TextView) findViewById(R.id.text_location);
        item_location = (LinearLayout) findViewById(R.id.item_location);
        item_location.setOnClickListener(this);


        text_service_area = (TextView) findViewById(R.id.text_service_area);
        item_service_area = (LinearLayout) findViewById(R.id.item_service_area);
        item_service_area.setOnClickListener(this);

        text_rescue_info = (TextView) findViewById(R.id.text_rescue_info);


        // Deleting a picture posts the remaining list straight away through refreshPhoto, with no
        // confirm dialog.
        addpicview.setOnDeletePicListener(new AddPicView.OnDeletePicListener() {
            @Override
            public void onDelete(Uri uri) {
                refreshPhoto();
            }
        });
        addpicview.setCustomClickCallBack(new CustomClickCallBack() {
            @Override
            public void customAddClick() {
                // Lets the user pick one photo with no preview or crop. The pick returns to
                // onActivityResult under PhotoPicker.REQUEST_CODE.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setPreviewEnabled(false)
                        .setCrop(false)
                        .setCropXY(1, 1)
                        .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
                        .start(getActivity());
            }
        });

    }

    /**
     * Asks for confirmation, then posts the current photo list. Cancel does nothing.
     */
    private void refreshPhotoDialog() {
        new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("修改信息将重新提交审核，你确定要继续吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                refreshPhoto();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    /**
     * The path can be a server address or a local file path. It is parsed into a Uri and shown in
     * the grid, and addpicview.getFileList later supplies the list that is posted.
     */
    public void addPicPhoto(String path) {
        Uri uri = Uri.parse(path);
        addpicview.addPicture(uri);
        Log.i(TAG, "addPicPhoto: 添加门店照片");
    }

    /**
     * Joins serves and then brands, each followed by one space. For example, serves ["Wash"] and
     * brands ["BMW"] give "Wash BMW ". Vehicles are not included.
     */
    public void setServerAndBrand(ArrayList<String> serves, ArrayList<String> brands) {
        StringBuffer stringBuffer = new StringBuffer();
        for (String s : serves) {
            stringBuffer.append(s);
            stringBuffer.append(" ");
        }
        for (String s : brands) {
            stringBuffer.append(s);
            stringBuffer.append(" ");
        }
        text_service_area.setText(stringBuffer.toString());

    }

    private void refreshRepairName() {
        // Reads only data.name from the profile endpoint. It runs after the name screen returns,
        // so the label shows the stored name.
        XConnect xConnect = new XConnect("http://www.garage.example/api/v1/repair_info", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String result) {
                parseJson(result, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String data) {
                        try {
                            JSONObject jb = jsonObject.getJSONObject("data");
                            String name = jb.getString("name");
                            // A JSONException is only printed, and the label keeps its old text.
                            text_repair_name.setText(name);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMessageError(String error) {
                        toast(error);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        xConnect.start();
    }

    private void applyRescue() {
        // Sends the logged-in phone number from BaseConfig. The callback closes the progress
        // dialog before it parses the reply.
        XConnect xConnect = new XConnect("http://www.garage.example/api/v1/applyRescue", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String result) {
                dismissDialog();
                parseJson(result, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String data) {
                        toast(data);
                    }

                    @Override
                    public void onMessageError(String error) {
                        toast(error);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        xConnect.addPostParmeter("mobile", BaseConfig.phone);
        xConnect.start();
        // Shown after start(). dismissDialog in the callback closes it.
        showProgressDialog("请稍候。。。");
    }

    /**
     * Loads the full profile and fills every view, id list, name list and helper from the data
     * object.
     */
    private void refreshRepairInfo() {
        XConnect xConnect = new XConnect("http://www.garage.example/api/v1/repair_info", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String result) {
                parseJson(result, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String msg) {
                        try {
                            JSONObject jb = jsonObject.getJSONObject("data");
                            // The id lists are cleared so that a repeat load does not add entries
                            // twice. The helpers are not cleared here.
                            list_vehicleList.clear();
                            list_brandList.clear();
                            list_serveList.clear();

                            // getInt and getString throw if a key is missing. The first missing
                            // key aborts the rest of the fill, and the catch below only prints the
                            // error.
                            int id = jb.getInt("id");
                            String name = jb.getString("name");
                            int scoring = jb.getInt("scoring");
                            String first_img = jb.getString("first_img");
                            String mobile = jb.getString("mobile");
                            String zone = jb.getString("zone_cp");
                            String location = jb.getString("address");
                            int has_rescue = jb.getInt("has_rescue");

                            // A value of 1 shows plain text. Any other value renders a link with
                            // RichText.
                            if (has_rescue == 1) {
                                text_rescue_info.setVisibility(View.VISIBLE);
                                text_rescue_info.setText("你已具有救援资质");
                            } else {
                                String html = "暂不具备救援资质，" +
                                        "<a href=\"http://www.garage.example/api/v1/applyRescue\"" +
                                        ">点击这里申请开通</a>";
                                text_rescue_info.setVisibility(View.VISIBLE);
                                // Any http or https link starts applyRescue instead of opening the
                                // address. The listener returns true for every link.
                                RichText.from(html).urlClick(new OnUrlClickListener() {
                                    @Override
                                    public boolean urlClicked(String url) {
                                        if (url.startsWith("http://") || url.startsWith("https://")) {
                                            applyRescue();
                                            return true;
                                        }

                                        return true;
                                    }
                                }).into(text_rescue_info);

                            }

                            // The locals zone and location shadow the fields, so the fields are
                            // set through the qualified this.
                            RepairInfoActivity.this.zone = zone;
                            RepairInfoActivity.this.location = location;
                            text_repair_name.setText(name);
                            text_location.setText(location);

                            // All four arrays are required. A missing one throws before any list
                            // is filled.
                            JSONArray repairImages = jb.getJSONArray("repair_images");
                            JSONArray serveList = jb.getJSONArray("serveList");
                            JSONArray vehicleList = jb.getJSONArray("vehicleList");
                            JSONArray brandList = jb.getJSONArray("brandList");

                            // sb collects serve, brand and vehicle names, each followed by a
                            // space. Its text replaces the label at the end of the vehicle loop.
                            StringBuffer sb = new StringBuffer();
                            ArrayList<String> list_serve_string1 = new ArrayList<>();
                            //1.服务
                            for (int i = 0; i < serveList.length(); i++) {
                                JSONObject jsonObject1 = serveList.getJSONObject(i);
                                String serve_name = jsonObject1.getString("serve_name");
                                list_serve_string1.add(serve_name);
                                // The id and the name are added in the same pass, so index i in
                                // list_serveList matches index i in the serve name list. The brand
                                // and vehicle loops keep the same pairing.
                                list_serveList.add(jsonObject1.getInt("st_id"));
                                sb.append(serve_name);
                                sb.append(" ");
                                serveHelper.add(jsonObject1.getInt("st_id"), serve_name);
                            }
                            // The field gets a new list here rather than the old one being
                            // changed.
                            list_serve_string = list_serve_string1;
                            ArrayList<String> list_brand_string1 = new ArrayList<>();
                            for (int i = 0; i < brandList.length(); i++) {
                                JSONObject jsonObject1 = brandList.getJSONObject(i);
                                String brand_name = jsonObject1.getString("brand_name");
                                list_brand_string1.add(brand_name);
                                list_brandList.add(jsonObject1.getInt("v_id"));
                                sb.append(brand_name);
                                brandHelper.add(jsonObject1.getInt("v_id"), brand_name);
                                sb.append(" ");
                            }
                            list_brand_string = list_brand_string1;

                            // Shows serves and brands only. The setText after the vehicle loop
                            // replaces this with text that includes vehicles.
                            setServerAndBrand(list_serve_string1, list_brand_string1);
                            //车
                            ArrayList<String> list_vehicle_string1 = new ArrayList<>();
                            for (int i = 0; i < vehicleList.length(); i++) {
                                JSONObject jsonObject1 = vehicleList.getJSONObject(i);
                                // optString gives empty text when vehicle_name is missing, but
                                // ra_id is still required through getInt.
                                String vehicle_name = jsonObject1.optString("vehicle_name");
                                list_vehicle_string1.add(vehicle_name);
                                list_vehicleList.add(jsonObject1.getInt("ra_id"));
                                sb.append(vehicle_name);
                                vehicleHelper.add(jsonObject1.getInt("ra_id"), vehicle_name);
                                sb.append(" ");
                            }
                            list_vehicle_string = list_vehicle_string1;
                            text_service_area.setText(sb.toString());

                            ArrayList<String> paths = new ArrayList<>();
                            for (int i = 0; i < repairImages.length(); i++) {
                                String path = repairImages.getString(i);
                                paths.add(path);
                                // Each stored image address is added to the grid, which is not
                                // cleared here first.
                                addPicPhoto(path);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMessageError(String error) {
                        toast(error);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        xConnect.start();
    }

    //更新图片
    public void refreshPhoto() {
        // Posts the grid's whole current list as repair_images and shows a toast on success.
        XConnect xConnect = new XConnect("http://www.garage.example/api/v1/repair", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String result) {
                parseJson(result, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String data) {
                        toast("更新成功");
                    }

                    @Override
                    public void onMessageError(String error) {
                        toast(error);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        StringBuffer sb = new StringBuffer();
        ArrayList<String> fileList = addpicview.getFileList();
        // A comma goes between items and none after the last. For example, [a, b, c] gives
        // "a,b,c", and an empty list gives an empty string.
        for (int i = 0; i < fileList.size(); i++) {
            sb.append(fileList.get(i));
            if (i == fileList.size() - 1) {

            } else {
                sb.append(",");

            }
        }
        xConnect.addPostParmeter("repair_images", sb.toString());
        xConnect.start();
    }

    //上传图片
    private void uploadPhotoDialog(final String path) {
        // Asks for confirmation before uploading the given path. Cancel does nothing.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("修改信息将重新提交审核，你确定要修改吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                uploadPhoto(path);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    /**
     * Uploads the file as the form field img. On success the reply's data holds the stored image
     * address, which is made absolute, added to the grid, and then the full list is posted again
     * through refreshPhoto.
     */
    public void uploadPhoto(String path) {
        XConnect xConnect = new XConnect("http://www.garage.example/api/v1/rr_img", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String result) {
                dismissDialog();
                parseJson(result, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String data) {
                        try {
                            String photoUrl = jsonObject.getString("data");
                            if (photoUrl.matches("https?://.*")) {
                                // already a full address
                            } else if (!photoUrl.startsWith("/")) {
                                photoUrl = "http://www.garage.example" + "/" + photoUrl;
                            } else {
                                photoUrl = "http://www.garage.example" + photoUrl;
                            }
                            addpicview.addPicture(Uri.parse(photoUrl));
                            refreshPhoto();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMessageError(String error) {
                        toast(error);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        xConnect.addPostFile("img", path);
        xConnect.start();
        // dismissDialog in the callback closes this dialog.
        showProgressDialog("正在上传。。。");
    }

    @RequiresApi(api = 19)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 carries a content Uri. It is turned into a file path and uploaded with no
        // confirm dialog.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                Log.e("debug", "onActivityResult: " + uri);
                String path = ContentUriUtil.getPath(this, uri);
                uploadPhoto(path);
            }
        }
        //添加图片
        if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == RESULT_OK) {
            Log.i(TAG, "onActivityResult: " + data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS));
            ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            // Each selected photo is shrunk by ImageUtil.zoomImageFile into a new file, and that
            // file's path is uploaded. The picker is set to one photo, so this loop normally runs
            // once.
            for (String path : stringArrayListExtra) {
                File oldFile = new File(path);
                String fileName = ImageUtil.zoomImageFile(getActivity(), path);
                File file = new File(fileName);

                Log.i(TAG, "onActivityResult: 添加图片" + file.getPath() + " " + file.length());
                uploadPhoto(file.getPath());
            }
        }

        //选择修理厂的位置
        if (requestCode == SELECT_LOCXATION && resultCode == RESULT_OK) {
            // Stored in the fields so that saveInformation and the next picker launch use the new
            // values. The label shows zone and location joined with no separator. lat and lng
            // default to 0 when absent.
            zone = data.getStringExtra("zone");
            location = data.getStringExtra("location");

            double lat = data.getDoubleExtra("lat", 0);
            double lng = data.getDoubleExtra("lng", 0);
            text_location.setText(zone + location);

            // The new location is posted only if the user confirms. The label and fields are
            // already updated either way.
            setRepairLocationDialog(zone, location, lat, lng);
        }

        // No resultCode check, so leaving the name screen by any means fetches the name again.
        if (requestCode == RESULT_SETNAME) {
            refreshRepairName();
        }
        //选择修理厂种类和品牌
        if (requestCode == SELECT_SERVICEANDBRAND && resultCode == RESULT_OK) {
            // The name arrays become lists, and the returned helpers replace the current ones. The
            // ids are rebuilt by looking up each name, so every returned name must be in its
            // helper.
            String[] brandList = data.getStringArrayExtra("brandList");
            String[] vehicleList = data.getStringArrayExtra("vehicleList");
            String[] serveList = data.getStringArrayExtra("serveList");
            list_serve_string = Str.ArrayToArrayList(serveList);
            list_brand_string = Str.ArrayToArrayList(brandList);
            list_vehicle_string = Str.ArrayToArrayList(vehicleList);
            serveHelper = (SearchIDHelper) data.getSerializableExtra("serveHelper");
            brandHelper = (SearchIDHelper) data.getSerializableExtra("brandHelper");
            vehicleHelper = (SearchIDHelper) data.getSerializableExtra("vehicleHelper");

            StringBuffer sb = new StringBuffer();
            // The id lists are cleared first so they mirror only the new selection, in the order
            // the names came back.
            list_serveList.clear();
            list_brandList.clear();
            list_vehicleList.clear();
            for (String s : list_serve_string) {
                list_serveList.add(serveHelper.getId(s));
                sb.append(s);
                sb.append(" ");
            }
            for (String s : list_brand_string) {
                list_brandList.add(brandHelper.getId(s));
                sb.append(s);
                sb.append(" ");
            }
            for (String s : list_vehicle_string) {
                list_vehicleList.add(vehicleHelper.getId(s));
                sb.append(s);
                sb.append(" ");
            }
            text_service_area.setText(sb.toString());
        }
    }

    /**
     * Posts the whole form. The reply callback is empty, so nothing is shown to the user
     * afterward.
     */
    private void saveInformation() {
        XConnect xConnect = new XConnect("http://www.garage.example/api/v1/repair", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String result) {

            }
        });
        StringBuffer photos = new StringBuffer();
        ArrayList<String> fileList = addpicview.getFileList();
        for (int i = 0; i < fileList.size(); i++) {
            photos.append(fileList.get(i));
            if (i == fileList.size() - 1) {
            } else {
                photos.append(",");
            }
        }

        // Each id list is sent as the string form of a JSON array. For example, ids 3 and 5 give
        // "[3,5]".
        JSONArray serveList = JSONUtil.IntArrayToJSONArray(this.list_serveList);
        JSONArray vehicleList = JSONUtil.IntArrayToJSONArray(this.list_vehicleList);
        JSONArray brandList = JSONUtil.IntArrayToJSONArray(this.list_brandList);

        // The name is read from the label, which refreshRepairInfo and refreshRepairName keep in
        // step with the server.
        xConnect.addPostParmeter("name", text_repair_name.getText().toString());
        xConnect.addPostParmeter("repair_images", photos.toString());
        xConnect.addPostParmeter("zone", zone);
        xConnect.addPostParmeter("address", location);
        xConnect.addPostParmeter("serveList", serveList.toString());
        xConnect.addPostParmeter("vehicleList", vehicleList.toString());
        xConnect.addPostParmeter("brandList", brandList.toString());
        xConnect.start();
    }

    /**
     * The parameters are final so the anonymous listener can capture them.
     */
    private void setRepairLocationDialog(final String zone, final String location, final double lat, final double lng) {
        new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("修改信息将重新提交审核，你确定要继续吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setRepairLocation(zone, location, lat, lng);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    /**
     * lat and lng become strings by concatenation, so 30.5 is sent as "30.5". zone is read from
     * the field, which onActivityResult set to the same picked value before the dialog was shown.
     */
    private void setRepairLocation(String zone, final String location, double lat, double lng) {
        XConnect xConnect = new XConnect("http://www.garage.example/api/v1/repair", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String result) {
                dismissDialog();
                parseJson(result, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String data) {
                        toast(data);
                    }

                    @Override
                    public void onMessageError(String error) {
                        toast(error);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        xConnect.addPostParmeter("address", location);
        xConnect.addPostParmeter("zone", this.zone);
        xConnect.addPostParmeter("lat", lat + "");
        xConnect.addPostParmeter("lng", lng + "");
        xConnect.start();
        showProgressDialog("请稍候。。。");
    }

    /**
     * Passes the current zone and location so the picker can show them. The result returns under
     * SELECT_LOCXATION.
     */
    private void toLocation() {
        Intent intent = new Intent(this, RegActivitySelectLocationRepairInput.class);
        intent.putExtra("zone", zone);
        intent.putExtra("location", location);
        startActivityForResult(intent, SELECT_LOCXATION);
    }

    /**
     * The name lists go as arrays and the helpers go as Serializable extras. The screen returns
     * its versions of all six under SELECT_SERVICEANDBRAND.
     */
    private void toServer() {
        Intent intent = new Intent(this, ServiceSelectActivityRepair.class);
        String[] brandList = Str.ArrayListToArray(list_brand_string);
        String[] vehicleList = Str.ArrayListToArray(list_vehicle_string);
        String[] serveList = Str.ArrayListToArray(list_serve_string);
        intent.putExtra("brandList", brandList);
        intent.putExtra("serveList", serveList);
        intent.putExtra("vehicleList", vehicleList);
        intent.putExtra("vehicleHelper", vehicleHelper);
        intent.putExtra("serveHelper", serveHelper);
        intent.putExtra("brandHelper", brandHelper);
        startActivityForResult(intent, SELECT_SERVICEANDBRAND);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. toolbar_close has no listener, so it never reaches
        // here.
        switch (v.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.item_repair_name:
                // The name screen gets the current name, and the name is fetched again when it
                // returns.
                Intent intent = new Intent(this, SetNickNameActivityRepair.class);
                intent.putExtra("name", text_repair_name.getText().toString());
                startActivityForResult(intent, RESULT_SETNAME);
                break;
            case R.id.item_location:
                toLocation();
                break;
            case R.id.item_service_area:
                toServer();
                break;
            case R.id.btn_save:
                saveInformation();
                break;
        }
    }
}
