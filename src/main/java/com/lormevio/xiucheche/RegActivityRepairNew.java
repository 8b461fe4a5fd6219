/*
 * Full repair-shop registration form: personal and business details, a verification code, a shop
 * location picked on a separate screen and three image sets (shop photos, business licence,
 * hand-held ID photo). Each image view opens a photo picker, and onActivityResult adds the chosen
 * files back into the matching AddPicView; it also receives zone, address and coordinates from the
 * location screen. Pressing register validates the form, then starts three uploads through
 * PostImageHelper; each success stores its returned paths in a field and calls onPostImage, which
 * runs reg only once all three lists are non-null. A successful registration saves phone and
 * password in shared preferences and shows a dialog that closes the activity.
 */
package com.lormevio.xiucheche;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.example.addpicview.AddPicView;
import com.example.addpicview.CustomClickCallBack;
import com.lormevio.xiucheche.reg.RegActivitySelectLocationRepairInput;
import com.lormevio.xiucheche.ui.VerificationButton;
import com.lormevio.xiucheche.utils.ContentUriUtil;
import com.lormevio.xiucheche.utils.ImageUtil;
import com.lormevio.xiucheche.utils.PostImageHelper;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivityRepairNew extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "RegActivityRepairNew";

    private static final int SELECT_LOCXATION = 1000;
    EditText edit;
    EditText edit_name;//姓名
    EditText edit_phone;//手机号码
    private EditText edit_id_card;//身份证号码
    private EditText edit_license;//营业执照号
    private EditText address;//地址
    private EditText edit_yanshengma;
    private VerificationButton btn_send;
    private FrameLayout layout_re;
    private LinearLayout layout_yanzheng;
    private LinearLayout layout_phone;
    private EditText edit_password;//密码
    private Button btn_reg;//注册
    LinearLayout layout_select_location;//选择区域
    /**
     * Server paths returned by the three uploads; null means that upload has not succeeded yet,
     * which is the readiness test onPostImage relies on.
     */
    ArrayList<String> list_photo;
    ArrayList<String> list_id_card;
    ArrayList<String> list_cou;
    /**
     * Set only from the location screen's result; onClick refuses to register while it is null.
     */
    private String zone;//地区
    private String location;//店铺地址
    /**
     * Boxed and set to 0 in onCreate so reg can call toString even when no location was picked,
     * sending "0.0".
     */
    Double latitude;//纬度
    Double longitude;//经度
    private AddPicView addpicview_photo;
    private AddPicView addpicview_shenfenzheng;
    private AddPicView addpicview_bus;
    private CheckBox check_rescue;//是否有救援车
    EditText text_service;//救援车费用

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered_repair_new);
        initView();
        latitude = 0D;
        longitude = 0D;
    }

    private void initView() {
        edit_name = (EditText) findViewById(R.id.edit_name);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_id_card = (EditText) findViewById(R.id.edit_id_card);
        edit_license = (EditText) findViewById(R.id.edit_license);
        address = (EditText) findViewById(R.id.address);
        // Returning true consumes every touch, so the address field's own touch handling never
        // runs; lifting the finger opens the location picker instead.
        address.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_UP:
                        toLocation();
                        break;


                }
                return true;
            }
        });
        layout_phone = (LinearLayout)
                findViewById(R.id.layout_phone);
        edit_yanshengma = (EditText)
                findViewById(R.id.edit_yanshengma);
        btn_send = (VerificationButton)
                findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        layout_re = (FrameLayout)
                findViewById(R.id.layout_re);
        layout_yanzheng = (LinearLayout)
                findViewById(R.id.layout_yanzheng);
        edit_password = (EditText) findViewById(R.id.edit_password);
        btn_reg = (Button) findViewById(R.id.btn_reg);
        btn_reg.setOnClickListener(this);
        layout_select_location = (LinearLayout) findViewById(R.id.layout_select_location);
        layout_select_location.setOnClickListener(this);
        addpicview_bus = (AddPicView) findViewById(R.id.addpicview_bus);
        addpicview_shenfenzheng = (AddPicView) findViewById(R.id.addpicview_shenfenzheng);
        layout_select_location = (LinearLayout) findViewById(R.id.layout_select_location);
        addpicview_photo = (AddPicView) findViewById(R.id.addpicview);
        check_rescue = (CheckBox) findViewById(R.id.check_rescue);
        text_service = (EditText) findViewById(R.id.text_service);
        text_service.setOnClickListener(this);
        // Each picker launch asks for one photo without cropping; the request code tells
        // onActivityResult which view receives the result.
        addpicview_photo.setCustomClickCallBack(new CustomClickCallBack() {


            @Override
            public void customAddClick() {
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setPreviewEnabled(false)
                        .setCrop(false)
                        .setCropXY(1, 1)
                        .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
                        .start(getActivity(), RESCUE_PHOTO);
            }
        });
        addpicview_bus.setCustomClickCallBack(new CustomClickCallBack() {
            @Override
            public void customAddClick() {
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setPreviewEnabled(false)
                        .setCrop(false)
                        .setCropXY(1, 1)
                        .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
                        .start(getActivity(), RESCUE_BUS);
            }
        });
        addpicview_shenfenzheng.setCustomClickCallBack(new CustomClickCallBack() {
            @Override
            public void customAddClick() {
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setPreviewEnabled(false)
                        .setCrop(false)
                        .setCropXY(1, 1)
                        .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
                        .start(getActivity(), RESCUE_CAR);
            }
        });
        // The licence and ID views are limited to one picture; no limit is set here for the
        // shop-photo view, whose paths reg joins with commas.
        addpicview_shenfenzheng.setMaxCounts(1);
        addpicview_bus.setMaxCounts(1);
    }

    private void getLocations() {
        XConnect connect = new XConnect("http://www.repairapp.example/api/v1/citys", new XConnect.PostGetInfoListener() {

            @Override
            public void onPostGetText(String text) {
                new SharedPreferencesUtil(getActivity()).setString("citys", text);
            }
        });
        connect.start();
    }

    private void showDialog(String message) {
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage(message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }

    /**
     * 商户注册
     *
     * @param phone     手机号码
     * @param password  密码
     * @param signCode  验证码
     * @param name      真实姓名
     * @param idCard    身份证号码
     * @param businessNo 营业执照号
     * @param zone       地区
     * @param address   详细地址
     * @param list      门店照片
     */
    private void reg(final String phone, final String password, String signCode, String name, String idCard, String businessNo, String zone, String address, final ArrayList<String> list) {
        XConnect connect = new XConnect("https://www.repairapp.example/api/v1/rr_register", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                // Cleared as soon as any response arrives, success or not, so the next register
                // click starts from three empty upload results.
                list_cou = null;
                list_id_card = null;
                list_photo = null;
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject data, String time) {
                        //注册成功
                        SharedPreferencesUtil sharedpreferences = new SharedPreferencesUtil(getActivity());
                        // Phone and password are stored only after the server accepts the
                        // registration.
                        sharedpreferences.setString("repair_phone", phone);//保存电话
                        sharedpreferences.setString("repair_password", password);
                        showDialog("注册成功！");
                    }

                    @Override
                    public void onMessageError(String message) {
                        // The server's message is shown and the form stays open, so the user can
                        // correct it and submit again.
                        showInfoDialog("注册失败", message);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                        showInfoDialog("发生异常", e.toString());
                    }
                });
            }
        });
        // Joins the shop-photo paths with commas and no trailing comma: [a, b, c] becomes "a,b,c",
        // and an empty list gives an empty string.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            buffer.append(list.get(i));
            if (list.size() != (i + 1)) {
                buffer.append(",");
            }
        }
        connect.addPostParmeter("mobile", phone);
        connect.addPostParmeter("password", password);
        connect.addPostParmeter("signCode", signCode);
        connect.addPostParmeter("name", name);
        connect.addPostParmeter("id_card", idCard);
        connect.addPostParmeter("business_no", businessNo);
        connect.addPostParmeter("zone", zone);
        connect.addPostParmeter("address", address);
        connect.addPostParmeter("repair_images", buffer.toString());
        // Only the first returned path of the ID and licence uploads is sent; both lists are
        // non-null here because onPostImage checks them before calling reg.
        connect.addPostParmeter("id_card_hand", list_id_card.get(0));
        connect.addPostParmeter("business_no_img", list_cou.get(0));
        // The rescue-vehicle checkbox is sent as 1 or 0.
        connect.addPostParmeter("has_rescue", (check_rescue.isChecked()) ? 1 : 0);
        // Coordinates stay 0.0 unless the location screen returned lat and lng.
        connect.addPostParmeter("lat", latitude.toString());
        connect.addPostParmeter("lng", longitude.toString());
        connect.start();
        showProgressDialog("请稍候。。。");
    }

    /**
     * Requests a verification code for phone through a GET parameter; on success passes 60 to
     * btn_send.setClickTime, and otherwise toasts the server message or the parse exception.
     */
    private void send_vef(String phone) {
        XConnect connect = new XConnect("http://www.repairapp.example/api/v1/rr_sign_validate", new XConnect.PostGetInfoListener() {

            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                parseJson(text, new OnParseJSON() {

                    @Override
                    public void onParseSuccess(JSONObject data, String time) {
                        btn_send.setClickTime(60);
                    }

                    @Override
                    public void onMessageError(String message) {
                        toast("" + message);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        connect.addGetParmeter("mobile", phone);
        connect.start();
        showProgressDialog("请稍候。。。");
    }

    /**
     * Resolves a picked content Uri to a file-system path through ContentUriUtil, so the gallery
     * branches can wrap it in a File Uri.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private String getUriPath(Uri uri) {
        //调用ContentUriUtil.java
        String picPath = ContentUriUtil.getPath(getActivity(), uri);
        return picPath;
    }


    //从相册选择图片
    private static final int ADD_PHOTO = 4;//门头
    /**
     * Codes 2 to 4 handle gallery results that carry a content Uri, and codes 200 to 202 handle
     * PhotoPicker results that carry a path list; each code in the first group has a partner in
     * the second that feeds the same AddPicView.
     */
    private static final int ADD_ID_CAR = 2;//身份证
    private static final int ADD_COU = 3;//营业执照
    private static final int RESCUE_PHOTO = 200;//门店照片
    private static final int RESCUE_BUS = 201;//营业执照
    private static final int RESCUE_CAR = 202;//手持身份证照片

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 adds the returned Uri as it is, without resolving it to a file.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri uri = intent.getData();
            Log.e("yzy", "onActivityResult: " + uri);
            addpicview_photo.addPicture(uri);
        }

        // These are separate ifs, not else-if, but each request code matches at most one of them,
        // so only one branch runs.
        if (requestCode == ADD_PHOTO && resultCode == RESULT_OK) {
            //如果是直接从相册获取
            String uriPath = getUriPath(intent.getData());
            File file = new File(uriPath);
            addpicview_photo.addPicture(Uri.fromFile(file));
            Log.i(TAG, "onActivityResult: 添加图片：" + uriPath);
        }
        if (requestCode == ADD_COU && resultCode == RESULT_OK) {
            String uriPath = getUriPath(intent.getData());
            File file = new File(uriPath);
            addpicview_bus.addPicture(Uri.fromFile(file));
            Log.i(TAG, "onActivityResult: 添加图片：" + uriPath);
        }

        if (requestCode == ADD_ID_CAR && resultCode == RESULT_OK) {
            String uriPath = getUriPath(intent.getData());
            File file = new File(uriPath);
            addpicview_shenfenzheng.addPicture(Uri.fromFile(file));
            Log.i(TAG, "onActivityResult: 添加图片：" + uriPath);
        }
        if (requestCode == RESCUE_PHOTO && resultCode == RESULT_OK) {
            //用户图片连续添加
            ArrayList<String> photos = intent.getStringArrayListExtra("SELECTED_PHOTOS");
            for (String s : photos) {
                File file = new File(s);
                file = ImageUtil.zoomImageFile(getActivity(), file);
                addpicview_photo.addPicture(Uri.fromFile(file));
            }
        }
        if (requestCode == RESCUE_BUS && resultCode == RESULT_OK) {
            //用户图片连续添加
            ArrayList<String> photos = intent.getStringArrayListExtra("SELECTED_PHOTOS");
            for (String s : photos) {
                File file = new File(s);
                file = ImageUtil.zoomImageFile(getActivity(), file);
                addpicview_bus.addPicture(Uri.fromFile(file));
            }
        }
        if (requestCode == RESCUE_CAR && resultCode == RESULT_OK) {
            //用户图片连续添加
            ArrayList<String> photos = intent.getStringArrayListExtra("SELECTED_PHOTOS");
            for (String s : photos) {
                File file = new File(s);
                file = ImageUtil.zoomImageFile(getActivity(), file);
                addpicview_shenfenzheng.addPicture(Uri.fromFile(file));
            }
        }
        //选择区域
        if (requestCode == SELECT_LOCXATION && resultCode == RESULT_OK) {
            // Zone and location are kept for reg and for reopening the picker; the field shows
            // them run together, e.g. zone "North" and location "5 Main St" give "North5 Main St".
            zone = intent.getStringExtra("zone");
            location = intent.getStringExtra("location");
            // getDoubleExtra falls back to 0 when the result has no coordinate.
            latitude = intent.getDoubleExtra("lat", 0);
            longitude = intent.getDoubleExtra("lng", 0);
            address.setText(zone + location);

            Log.i(TAG, "经纬度：" + latitude + " " + longitude);
        }
    }

    //去选择地图
    private void toLocation() {
        // Passes the current zone and location, both null before the first pick, so the picker
        // receives the previous choice.
        Intent intent = new Intent(RegActivityRepairNew.this, RegActivitySelectLocationRepairInput.class);
        intent.putExtra("zone", zone);
        intent.putExtra("location", location);
        startActivityForResult(intent, SELECT_LOCXATION);
    }

    //三类图片都上传完成后提交注册
    private void onPostImage() {
        // Each upload's success callback calls this, and the uploads may finish in any order, so a
        // call submits only when it sees all three lists set; a failed upload leaves its list
        // null, so nothing is submitted.
        if (list_cou != null && list_id_card != null && list_photo != null) {
            // Form fields are read again at submit time, so edits made while the uploads run are
            // what gets sent.
            reg(edit_phone.getText().toString(), edit_password.getText().toString(), edit_yanshengma.getText().toString(), edit_name.getText().toString(), edit_id_card.getText().toString(), edit_license.getText().toString(), zone, address.getText().toString(), list_photo);

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reg://注册
                ArrayList<String> photos = addpicview_photo.getFileList();
                // Checks run in this order and stop at the first failure, with one toast: name,
                // phone, ID number, licence number, code, password, licence image, ID image, shop
                // photos, then zone.
                if (edit_name.length() == 0) {
                    toast("请输入姓名");
                } else if (edit_phone.length() == 0) {
                    toast("请输入手机号");
                } else if (edit_id_card.length() == 0) {
                    toast("请输入身份证号码");
                } else if (edit_license.length() == 0) {
                    toast("请输入营业执照号码");
                } else if (edit_yanshengma.length() == 0) {
                    toast("请输入验证码");
                } else if (edit_password.length() == 0) {
                    toast("请输入密码");
                } else if (addpicview_bus.getFileList().size() == 0) {
                    toast("请上传营业执照");
                } else if (addpicview_shenfenzheng.getFileList().size() == 0) {
                    toast("请上传手持身份证照片");
                } else if (photos.size() == 0) {
                    toast("请上传门店照片");
                } else if (zone == null) {
                    toast("请选择地区");
                } else {


                    //先上传图片
                    showProgressDialog("请稍候。。。");
                    PostImageHelper photo = new PostImageHelper();
                    PostImageHelper cou = new PostImageHelper();
                    PostImageHelper id_card = new PostImageHelper();
                    // Reset before posting so results from an earlier attempt cannot make
                    // onPostImage submit early.
                    list_photo = null;
                    list_cou = null;
                    list_id_card = null;

                    photo.setOnPostTextListener(new PostImageHelper.OnPostTextListener() {
                        @Override
                        public void onPostText(ArrayList<String> path) {
                            list_photo = path;
                            onPostImage();
                        }

                        @Override
                        public void onPostError(String text) {
                            // On failure this list stays null, so onPostImage won't submit even if
                            // the other uploads succeed; pressing register again uploads all three
                            // sets anew.
                            showInfoDialog("提示", "上传门店照片失败，请重试");
                            dismissDialog();
                        }
                    });
                    // The three uploads go to the same endpoint, and only the listener each one
                    // carries decides which list its paths fill.
                    photo.post(addpicview_photo.getFileList(), "https://www.repairapp.example/api/v1/rr_img");

                    cou.setOnPostTextListener(new PostImageHelper.OnPostTextListener() {
                        @Override
                        public void onPostText(ArrayList<String> path) {
                            list_cou = path;
                            onPostImage();
                        }

                        @Override
                        public void onPostError(String text) {
                            showInfoDialog("提示", "上传营业执照失败，请重试");
                            dismissDialog();
                        }
                    });
                    cou.post(addpicview_bus.getFileList(), "https://www.repairapp.example/api/v1/rr_img");

                    id_card.setOnPostTextListener(new PostImageHelper.OnPostTextListener() {
                        @Override
                        public void onPostText(ArrayList<String> path) {
                            list_id_card = path;
                            onPostImage();
                        }

                        @Override
                        public void onPostError(String text) {
                            showInfoDialog("提示", "上传身份证失败，请重试");
                            dismissDialog();
                        }
                    });

                    id_card.post(addpicview_shenfenzheng.getFileList(), "https://www.repairapp.example/api/v1/rr_img");


                }
                break;
            case R.id.btn_send:
                // Only a minimal length check: "12" is rejected and "123" is sent.
                if (edit_phone.getText().length() < 3) {
                    toast("请输入正确的手机号");
                } else {
                    send_vef(edit_phone.getText().toString());
                }
                break;
            // Opens the same location picker as tapping the address field.
            case R.id.layout_select_location:
                //选择地区
                toLocation();
                break;

            default:
                break;
        }
    }
}
