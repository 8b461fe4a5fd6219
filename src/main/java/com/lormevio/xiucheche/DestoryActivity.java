/*
 * Collects a repair booking for a store and submits it. The booking covers a service type from
 * five check boxes, an arrival time from a date picker, a description, a car chosen in
 * PostSelectCarActivity, an optional technician from ArtisansaActivity, and photos. On submit,
 * sendDestory first uploads the photos. Only in the upload callback does it post the booking with
 * the returned image list joined by commas. The server message is then shown in a dialog that
 * closes the screen. On creation the store id and destination come from the intent, the start
 * location is copied from BaseConfig, and RepairOrderSocketService is stopped if it is running.
 * That start location is kept across instance-state saving and written back into BaseConfig on
 * restore.
 */
package com.lormevio.xiucheche;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.addpicview.AddPicView;
import com.example.addpicview.CustomClickCallBack;
import com.lormevio.xiucheche.utils.AppTool;
import com.lormevio.xiucheche.utils.CheckListUtil;
import com.lormevio.xiucheche.utils.ImageUtil;
import com.lormevio.xiucheche.utils.PostImageHelper;
import com.lormevio.xiucheche.utils.XConnect;
import com.lormevio.xiucheche.view.CircleImageView;
import com.liuwan.demo.datepicker.CustomDatePicker;
import com.liuwan.demo.datepicker.DateFormatUtils;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONException;
import org.json.JSONObject;

public class DestoryActivity extends ToolbarActivity implements View.OnClickListener {

    private CheckBox check_penqi, check_banjin, check_luntai, check_gaizhuang, check_other;
    private LinearLayout item_time, item_penqi, item_banjin, item_luntai, item_gaizhuang, item_other;
    private LinearLayout layout_car_select;
    private EditText edit_info;
    private TextView text_cartype;
    private Button btn_post;
    private TextView text_time;

    private final static String TAG = "DestoryActivity";
    private AddPicView addpicview;
    private CheckListUtil checkListUtil;
    private LinearLayout layout_select_technician;
    private TextView text_technician_name;
    private CircleImageView img_technician_avatar;
    /**
     * Used as request codes for startActivityForResult and matched in onActivityResult, not as
     * result codes.
     */
    public final static int RESULT_SELECT_CAR = 100;
    public final static int RESULT_SELECT_ARTISANS = 101;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Store id, 0 when absent. It is sent as "sid" with the booking and as "repair_id" when
        // picking a technician.
        id = getIntent().getIntExtra("id", id);
        setView(R.layout.activity_destroy);
        setTitle("预约修理");

        initView();
        start_lat = BaseConfig.latitude;
        start_lng = BaseConfig.longitude;
        startName = BaseConfig.addressName;

        Intent intent = getIntent();
        // Destination for navigationDialog. Absent coordinates default to 0.
        toLocation = intent.getStringExtra("store_location");
        toLan = intent.getDoubleExtra("store_lat", 0);
        toLng = intent.getDoubleExtra("store_lng", 0);


        // AppTool matches the service by this name, so the string must stay in step with
        // RepairOrderSocketService's package and class name.
        boolean isRun = AppTool.isServiceRunning(this, "com.lormevio.xiucheche.RepairOrderSocketService");
        if (isRun) {
            toast("修理端服务正在运行");
            Intent stopIntent = new Intent(this, RepairOrderSocketService.class);
            stopService(stopIntent);
        }

    }

    private void initView() {
        item_time = (LinearLayout) findViewById(R.id.item_time);
        item_time.setOnClickListener(this);
        check_penqi = (CheckBox) findViewById(R.id.check_penqi);
        item_penqi = (LinearLayout) findViewById(R.id.item_penqi);
        item_penqi.setOnClickListener(this);
        check_banjin = (CheckBox) findViewById(R.id.check_banjin);
        item_banjin = (LinearLayout) findViewById(R.id.item_banjin);
        item_banjin.setOnClickListener(this);
        check_luntai = (CheckBox) findViewById(R.id.check_luntai);
        item_luntai = (LinearLayout) findViewById(R.id.item_luntai);
        item_luntai.setOnClickListener(this);
        check_gaizhuang = (CheckBox) findViewById(R.id.check_gaizhuang);
        item_gaizhuang = (LinearLayout) findViewById(R.id.item_gaizhuang);
        item_gaizhuang.setOnClickListener(this);
        check_other = (CheckBox) findViewById(R.id.check_other);
        item_other = (LinearLayout) findViewById(R.id.item_other);
        item_other.setOnClickListener(this);
        edit_info = (EditText) findViewById(R.id.edit_info);
        addpicview = (AddPicView) findViewById(R.id.addpicview);

        text_cartype = (TextView) findViewById(R.id.text_cartype);
        layout_car_select = (LinearLayout) findViewById(R.id.layout_car_select);
        layout_car_select.setOnClickListener(this);
        btn_post = (Button) findViewById(R.id.btn_post);
        btn_post.setOnClickListener(this);

        text_time = (TextView) findViewById(R.id.text_time);

        layout_select_technician = (LinearLayout) findViewById(R.id.layout_select_technician);
        text_technician_name = (TextView) findViewById(R.id.text_technician_name);
        img_technician_avatar = (CircleImageView) findViewById(R.id.img_technician_avatar);
        layout_select_technician.setOnClickListener(this);

        // The five service boxes are handed to CheckListUtil. Taps on their rows are routed
        // through setCheckBox in onClick rather than toggling the boxes directly.
        final ArrayList<CheckBox> list = new ArrayList<>();
        list.add(check_penqi);
        list.add(check_banjin);
        list.add(check_luntai);
        list.add(check_gaizhuang);
        list.add(check_other);
        checkListUtil = new CheckListUtil(list);

        addpicview.setCustomClickCallBack(new CustomClickCallBack() {
            @Override
            public void customAddClick() {
                // One photo at a time with cropping off. The result comes back through the
                // PhotoPicker.REQUEST_CODE branch of onActivityResult under KEY_SELECTED_PHOTOS.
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
     * Shows a non-cancelable dialog: the positive button starts navigation to the store from the
     * intent, and the negative button closes the screen.
     */
    private void showDialogAndExit(String body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DestoryActivity.this);
        builder.setTitle("提示").setMessage(body).setCancelable(false).setPositiveButton("导航", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                navigationDialog(toLocation, toLan, toLng);
            }
        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Two network steps in a fixed order: upload the photos first, then post the booking with the
     * image list from the upload callback. A failed upload only shows a toast and sends no
     * booking.
     */
    private void sendDestory(final String ahead_time, final String project_name, final String detail, final int gid) {
        PostImageHelper helper = new PostImageHelper();
        helper.setOnPostTextListener(new PostImageHelper.OnPostTextListener() {
            @Override
            public void onPostText(ArrayList<String> list) {

                // Closes the upload's progress dialog before the booking request opens its own at
                // the end of this callback.
                dismissDialog();


                XConnect orderConnect = new XConnect("http://api.autorepair.example/api/v2/aheadOrder", new XConnect.PostGetInfoListener() {
                    @Override
                    public void onPostGetText(String text) {
                        dismissDialog();
                        // The button is re-enabled on any reply, including error messages, so the
                        // user can retry.
                        btn_post.setEnabled(true);
                        parseJson(text, new OnParseJSON() {
                            @Override
                            public void onParseSuccess(JSONObject jsonObject, String data) {
                                // The dialog is non-cancelable, so the screen only closes through
                                // the confirm button.
                                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                        .setTitle("提示")
                                        .setMessage(data)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                finish();

                                            }
                                        })
                                        .setCancelable(false)
                                        .create();
                                dialog.show();

                            }

                            @Override
                            public void onMessageError(String text) {
                                toast(text);
                            }

                            @Override
                            public void onJSONParseError(JSONException e) {
                                toast(e.toString());
                            }
                        });
                    }
                });
                // Joins the uploaded image entries with commas and no trailing comma. For example,
                // ["a","b","c"] becomes "a,b,c", and an empty list becomes an empty string.
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < list.size(); i++) {
                    sb.append(list.get(i));
                    if (i != list.size() - 1) {
                        sb.append(",");
                    }
                }
                orderConnect.addPostParmeter("ahead_time", ahead_time);
                orderConnect.addPostParmeter("project_name", project_name);
                orderConnect.addPostParmeter("detail", detail);
                orderConnect.addPostParmeter("gid", gid);
                orderConnect.addPostParmeter("sid", id);

                // A technician id of 0 means none was picked, and in that case the "aid" parameter
                // is omitted.
                if (aid != 0) {
                    orderConnect.addPostParmeter("aid", aid);
                }
                orderConnect.addPostParmeter("imgs", sb.toString());
                orderConnect.start();
                showProgressDialog("请稍候。。。");
                // Disabled while the booking request runs so a second tap cannot send a duplicate.
                // The reply callback enables it again.
                btn_post.setEnabled(false);
            }

            @Override
            public void onPostError(String text) {
                dismissDialog();
                toast(text);
            }
        });
        // Starts the upload. Everything else in this method continues from the listener above.
        helper.post(addpicview.getFileList(), "http://api.autorepair.example/api/v1/orderImg");
        showProgressDialog("请稍候。。。");
    }


    /**
     * -1 means no car has been picked yet. onClick refuses to submit while it holds this value.
     */
    private int gid = -1;
    private int id = 0;

    private double toLan;
    private double toLng;
    private String toLocation;
    private int aid = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //  选择图片
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Result of request code 1: the returned content Uri is added to the picture grid as
            // is.
            Uri uri = data.getData();
            Log.e("yzy", "onActivityResult: " + uri);
            addpicview.addPicture(uri);
        }

        //  选择车型
        if (requestCode == RESULT_SELECT_CAR && resultCode == RESULT_OK) {
            // The chosen car id becomes gid, and the car's number is shown as the selection.
            final int carid = data.getIntExtra("carid", 0);
            final String carnum = data.getStringExtra("carnum");
            gid = carid;
            text_cartype.setText(carnum);
        }
        //  选择图片
        if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == RESULT_OK) {
            Log.i(TAG, "onActivityResult: " + data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS));
            // Each picked path is shrunk by ImageUtil.zoomImageFile, and the resulting file, not
            // the original, is added to the grid and later uploaded.
            ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            for (String path : photos) {
                File file = new File(path);
                String output = ImageUtil.zoomImageFile(getActivity(), path);
                File file_zoom = new File(output);
                Log.i(TAG, "onActivityResult: 添加图片" + file_zoom.getPath() + " " + file_zoom.length());
                addpicview.addPicture(Uri.fromFile(file_zoom));
            }
        }

        //  选择技师
        if (requestCode == RESULT_SELECT_ARTISANS && resultCode == RESULT_OK) {
            // An absent "aid" gives 0, which sendDestory treats as no technician.
            aid = data.getIntExtra("aid", 0);
            String username = data.getStringExtra("username");
            String avatar = data.getStringExtra("avatar");
            // The avatar is only loaded if the activity is not finishing. If the load fails, the
            // default avatar drawable is shown.
            if (!getActivity().isFinishing())
                Glide.with(getActivity()).load(avatar).error(R.drawable.avatar).into(img_technician_avatar);
            text_technician_name.setText(username);
        }

    }


    /**
     * Uses the current location from BaseConfig as the start point of the route.
     */
    public void navigationDialog(String toLocation, double toLan, double toLng) {
        navigationDialog(BaseConfig.addressName, BaseConfig.latitude, BaseConfig.longitude, toLocation, toLan, toLng);
    }


    /***
     *
     *
     * Activity销毁后保存当前位置
     * 再次创建活动时获取位置信息
     *
     * */
    private String startName;
    private Double start_lng;
    private Double start_lat;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("start_address", startName);
        outState.putDouble("start_lng", start_lng);
        outState.putDouble("start_lat", start_lat);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored start point is written back into BaseConfig, so navigation after the
        // activity is recreated starts from the saved location.
        start_lng = savedInstanceState.getDouble("start_lng");
        start_lat = savedInstanceState.getDouble("start_lat");
        startName = savedInstanceState.getString("start_address");
        BaseConfig.addressName = startName;
        BaseConfig.latitude = start_lat;
        BaseConfig.longitude = start_lng;

    }


    private void showDialogDate() {


        // The selectable window runs from now to four days ahead: 1000*60*60*24*4 = 345,600,000
        // ms, which still fits in an int.
        String now = DateFormatUtils.long2Str(System.currentTimeMillis(), true);
        String afterTime = DateFormatUtils.long2Str(System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 4, true);
        CustomDatePicker customDatePicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {


                // The visible text gets ":00" appended, while the tag holds the bare formatted
                // time. The tag being non-null is how onClick knows a time was chosen.
                text_time.setText(DateFormatUtils.long2Str(timestamp, true) + ":00");
                text_time.setTag(DateFormatUtils.long2Str(timestamp, true));
            }
        }, now, afterTime);
        customDatePicker.setCancelable(true);
        customDatePicker.setCanShowPreciseTime(true);
        customDatePicker.setScrollLoop(true);
        customDatePicker.setCanShowAnim(true);
        customDatePicker.show(now);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_time:
                showDialogDate();
                break;
            case R.id.item_penqi:
                checkListUtil.setCheckBox(check_penqi);
                break;
            case R.id.item_banjin:
                checkListUtil.setCheckBox(check_banjin);
                break;
            case R.id.item_luntai:
                checkListUtil.setCheckBox(check_luntai);
                break;
            case R.id.item_gaizhuang:
                checkListUtil.setCheckBox(check_gaizhuang);
                break;
            case R.id.item_other:
                checkListUtil.setCheckBox(check_other);
                break;
            case R.id.layout_car_select:
                startActivityForResult(new Intent(this, PostSelectCarActivity.class), RESULT_SELECT_CAR);
                break;
            case R.id.btn_post:
                // Later checks overwrite earlier ones, so if several boxes are checked the last
                // one in this order wins. For example, the painting and tyre boxes together give
                // the tyre label. With none checked, the default label is kept.
                String type = "其它";
                if (check_penqi.isChecked()) {
                    type = "喷漆";
                }
                if (check_banjin.isChecked()) {
                    type = "钣金";
                }
                if (check_luntai.isChecked()) {
                    type = "轮胎";
                }
                if (check_gaizhuang.isChecked()) {
                    type = "改装";
                }
                if (check_other.isChecked()) {
                    type = "其它修理";
                }

                // Validation order is time, then description, then car. Only the first missing
                // item is reported.
                if (text_time.getTag() == null) {
                    toast("请选择到店时间");
                    return;
                }
                if (edit_info.length() == 0) {
                    toast("请输入需求服务");
                    return;
                }
                if (gid == -1) {
                    toast("请选择损坏车型");
                    return;
                }
                // Sends the displayed time text, including the appended ":00", not the tag value.
                sendDestory(text_time.getText().toString(), type, edit_info.getText().toString(), gid);
                break;
            case R.id.layout_select_technician:

                Intent intent = new Intent(this, ArtisansaActivity.class);
                // The store id is passed on so the technician list can be limited to this store.
                intent.putExtra("repair_id", id);
                startActivityForResult(intent, RESULT_SELECT_ARTISANS);
                break;
        }


    }
}
