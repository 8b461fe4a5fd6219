/*
 * Lets the user publish a roadside rescue request by filling in a car plate, picking a nearby
 * place and attaching photos before sending the order. On create it lays out the views, caches the
 * plate-category list in shared preferences, starts periodic location updates and fetches the
 * user's cars to preselect the one marked in use. Location callbacks write coordinates and an
 * address into the shared BaseConfig fields and collect nearby place names for the pick dialog.
 * The first place name found tags the location button, and posting requires that tag. Images
 * upload first through PostImageHelper, and only its success callback sends the order.
 */
package com.lormevio.xiucheche;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.map.MyLocationData;
import com.example.addpicview.AddPicView;
import com.example.addpicview.CustomClickCallBack;
import com.lormevio.xiucheche.ui.LocationListDialog;
import com.lormevio.xiucheche.utils.ImageUtil;
import com.lormevio.xiucheche.utils.PostImageHelper;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for the toolbar, car, post and location views, dispatching
 * on view id in onClick.
 */
public class PostRescueActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PostRescueActivity";
    private EditText edit_info;
    private AddPicView addpicview;
    private TextView text_cartype,mToolbarText;
    private Button btn_post, btn_location, toolbar_back;
    private ImageView toolbar_close;
    private LinearLayout layout_cardtype, mToolbar;
    /**
     * Stays true until the first GPS, network or offline fix, so only that fix can change
     * BaseConfig.addressName; later fixes leave the address untouched.
     */
    private boolean isFirstLocation = true;
    /**
     * Stays true until the first callback that yields place names; that callback puts the first
     * name on the location button and sets the tag that posting checks.
     */
    boolean isFirstSet = true;

    /**
     * Holds place names from every callback in arrival order with duplicates skipped; it only
     * grows while the activity lives and backs the location dialog.
     */
    ArrayList<String> list_location = new ArrayList<>();
    //百度定位客户端
    LocationClient locationClient;
    /**
     * Dialog of nearby place names; its list is replaced from list_location on each location
     * callback that carries places.
     */
    LocationListDialog dialog_locationlist;
    /**
     * Id of the chosen car as text, set from the in-use car on load or from the selection screen's
     * result; it stays empty until either arrives.
     */
    String car_id = "";
    public static final int RESULT_SELECT_CAR = 1001;
    /**
     * Plate field, filled from either car source but still editable by hand; its length gates
     * posting.
     */
    EditText text_carnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_rescue);

        // Views and the location client must exist before the requests below, whose callbacks
        // write into text_cartype and text_carnum.
        initView();

        getAllCards();
        setTitle("发布救援任务");
        //获取用户默认车牌号及信息
        XConnect xConnect = new XConnect("https://www.carservice.example/api/v1/user_cats", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String result) {
                // An empty reply is treated as the request failing.
                if (result.length() == 0) {
                    toast("获取常用车失败");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    JSONArray array = jsonObject.getJSONArray("data");
                    // Takes the first car whose is_use equals 1, copying its plate into both plate
                    // views and its gid into car_id. If no car is marked, the fields keep whatever
                    // they held.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        int is_use = obj.getInt("is_use");
                        if (is_use == 1) {
                            String caroutnum = obj.getString("cart_plate");
                            int car_id = obj.getInt("gid");
                            text_cartype.setText(caroutnum);
                            text_carnum.setText(caroutnum);
                            PostRescueActivity.this.car_id = car_id + "";
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(e.toString());
                }
            }
        });
        // Cars are looked up by the phone number held in BaseConfig, and the GET parameter has to
        // be added before start().
        xConnect.addGetParmeter("mobile", BaseConfig.phone);
        xConnect.start();
    }

    private void initView() {
        // A pick here only changes the button text; the tag set by the location listener stays, so
        // picking neither sets nor clears the posting check.
        dialog_locationlist = new LocationListDialog(this);
        dialog_locationlist.setOnGetItem(new LocationListDialog.OnGetItemListener() {
            @Override
            public void onGetItem(String selectText) {
                //更新文字
                btn_location.setText(selectText);
            }
        });
        btn_location = (Button) findViewById(R.id.btn_location);
        btn_location.setOnClickListener(this);

        toolbar_close = (ImageView) findViewById(R.id.toolbar_close);
        toolbar_close.setOnClickListener(this);

        mToolbarText = (TextView) findViewById(R.id.toolbar_text);

        toolbar_back = (Button) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(this);

        mToolbar = (LinearLayout) findViewById(R.id.toolbar);

        edit_info = (EditText) findViewById(R.id.edit_info);
        edit_info.setOnClickListener(this);
        addpicview = (AddPicView) findViewById(R.id.addpicview);
        text_cartype = (TextView) findViewById(R.id.text_cartype);
        text_cartype.setOnClickListener(this);
        btn_post = (Button) findViewById(R.id.btn_post);
        btn_post.setOnClickListener(this);
        layout_cardtype = (LinearLayout) findViewById(R.id.layout_cardtype);
        layout_cardtype.setOnClickListener(this);
        text_carnum = (EditText) findViewById(R.id.text_carnum);
        addpicview.setCustomClickCallBack(new CustomClickCallBack() {
            @Override
            public void customAddClick() {
                // Picks one photo at a time with preview and cropping off; the result returns to
                // onActivityResult under PhotoPicker.REQUEST_CODE, where each file is shrunk
                // before it is shown.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setPreviewEnabled(false)
                        .setCrop(false)
                        .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
                        .start(getActivity());
            }
        });
        // Runs last so that btn_location and the dialog, which the location listener writes to,
        // are already assigned.
        initLocationOption();
    }

    //发布成功
    public void onPostSuccess() {
        // Switches on the check in SocketService, starts that service and reports RESULT_OK to
        // whichever activity started this one for a result.
        SocketService.startCheck();
        Intent intent = new Intent(this,SocketService.class);
        startService(intent);
        setResult(RESULT_OK);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the periodic location updates started in initLocationOption.
        locationClient.stop();
    }

    //百度定位初始化
    private void initLocationOption() {
        //定位服务的客户端
        locationClient = new LocationClient(getApplicationContext());
        //声明LocationClient类实例并配置定位参数
        LocationClientOption locationOption = new LocationClientOption();
        MyLocationListener myLocationListener = new MyLocationListener();
        //注册监听函数
        locationClient.registerLocationListener(myLocationListener);
        //设置定位模式为高精度
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //设置返回经纬度坐标类型：gcj02 国测局坐标
        locationOption.setCoorType("gcj02");

        locationOption.setIsNeedAddress(true);
        locationOption.setIsNeedLocationDescribe(true);
        locationOption.setNeedDeviceDirect(true);
        //表示定位周期性定位，停止定位需要stop(...);
        locationOption.setLocationNotify(true);
        locationOption.setIgnoreKillProcess(true);
        locationOption.setIsNeedLocationDescribe(true);
        // Nearby places are requested so that getPoiList can feed list_location, and the button
        // tag that posting requires is only set from that list.
        locationOption.setIsNeedLocationPoiList(true);
        locationOption.SetIgnoreCacheException(false);
        //设置是否打开gps进行定位
        locationOption.setOpenGps(true);
        locationOption.setIsNeedAltitude(false);
        locationOption.setOpenAutoNotifyMode();
        //间隔3000ms，距离1米，高灵敏度
        locationOption.setOpenAutoNotifyMode(3000, 1, 1);

        //设置位置参数
        locationClient.setLocOption(locationOption);
        //启动百度定位服务
        locationClient.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.text_cartype:
            case R.id.layout_cardtype:
                // Both the plate label and its row open the car picker, which replies under
                // RESULT_SELECT_CAR.
                Intent intent = new Intent(this, PostSelectCarActivity.class);
                startActivityForResult(intent, RESULT_SELECT_CAR);
                break;
            case R.id.btn_post:
                // The checks run in order and stop at the first failure: an empty plate, a plate
                // under 5 characters, then no location tag. For example, a 4-character plate shows
                // the incomplete-plate toast and nothing is sent.
                if (text_carnum.length() == 0) {
                    toast("请输入车牌号");
                    break;
                }
                if (text_carnum.length() < 5) {
                    toast("车牌号未输入完整");
                    break;
                }
                // The tag is set only after a location callback has produced at least one place
                // name.
                if (btn_location.getTag() == null) {
                    toast("定位未完成");
                    break;
                }
                // An empty description is replaced by a placeholder before upload, so detail is
                // never sent empty; the placeholder also stays visible in the field.
                if (edit_info.length() == 0) {
                    edit_info.setText("空");
                }
                // Disabled to block a second submission, then re-enabled when the order reply
                // arrives or the image upload reports an error.
                btn_post.setEnabled(false);
                //发布任务：先上传图片，再上传订单信息
                PostImageHelper helper = new PostImageHelper();
                helper.setOnPostTextListener(new PostImageHelper.OnPostTextListener() {
                    @Override
                    public void onPostText(ArrayList<String> list_url) {
                        toast("开始上传");
                        //上传订单信息
                        XConnect xConnect = new XConnect("https://www.carservice.example/api/v1/helpOrder", new XConnect.PostGetInfoListener() {
                            @Override
                            public void onPostGetText(String result) {
                                // Re-enabled before the reply is checked, so every outcome,
                                // including an empty or malformed reply, allows another try.
                                btn_post.setEnabled(true);
                                if (result.length() == 0) {
                                    toast("上传失败");
                                    return;
                                }
                                try {
                                    JSONObject obj = new JSONObject(result);
                                    int code = obj.getInt("code");
                                    String msg = obj.getString("msg");
                                    // Only code 200 counts as success; any other code shows the
                                    // server's msg and leaves the screen open.
                                    if (code == 200) {
                                        //成功
                                        toast("发布成功");
                                        showInfoDialog("提示","发布成功");
                                        // The result is set before finish so the calling activity
                                        // receives RESULT_OK.
                                        onPostSuccess();
                                        finish();
                                    } else {
                                        toast(msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    toast(e.toString());
                                }
                            }
                        });
                        // The location parameter is "latitude,longitude" as last written by the
                        // listener, for example 31.2 and 121.5 become "31.2,121.5". The address
                        // parameter joins the first-fix address and the button's place name with a
                        // space.
                        xConnect.addPostParmeter("location", BaseConfig.latitude + "," + BaseConfig.longitude);
                        xConnect.addPostParmeter("address", BaseConfig.addressName + " " + PostRescueActivity.this.btn_location.getText());
                        xConnect.addPostParmeter("detail", edit_info.getText().toString());
                        // Joins the uploaded image URLs with commas and no trailing comma, so [a,
                        // b, c] becomes "a,b,c"; an empty list yields an empty string.
                        StringBuffer stringBuffer = new StringBuffer();
                        for (int i = 0; i < list_url.size(); i++) {
                            stringBuffer.append(list_url.get(i));
                            if (i != list_url.size() - 1) {
                                stringBuffer.append(",");
                            }
                        }
                        xConnect.addPostParmeter("imgs", stringBuffer.toString());
                        xConnect.addPostParmeter("car_plate", text_carnum.getText().toString());
                        xConnect.start();
                    }

                    @Override
                    public void onPostError(String error) {
                        btn_post.setEnabled(true);
                        toast(error);
                    }
                });
                // Uploads every file currently in the picture view; the order request above is
                // built only inside onPostText.
                helper.post(addpicview.getFileList(), "https://www.carservice.example/api/v1/orderImg");
                break;
            case R.id.btn_location:
                // Shows the place names gathered so far; the list may still be empty if no
                // callback has carried places yet.
                dialog_locationlist.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each selected path is replaced by the shrunk copy from ImageUtil, and only that copy is
        // added to the picture view.
        if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == RESULT_OK) {
            Log.i(TAG, "onActivityResult: " + data.getStringArrayListExtra("SELECTED_PHOTOS"));
            for (String filePath : data.getStringArrayListExtra("SELECTED_PHOTOS")) {
                File file = new File(filePath);
                String newFilePath = ImageUtil.zoomImageFile(getActivity(), filePath);
                file = new File(newFilePath);
                Log.i(TAG, "onActivityResult: 添加图片" + file.getPath() + " " + file.length());
                addpicview.addPicture(Uri.fromFile(file));
            }
        }
        // Request code 1 adds the returned content URI to the picture view as is, without
        // shrinking it.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Log.e("yzy", "onActivityResult: " + uri);
            addpicview.addPicture(uri);
        }
        // The selection screen returns carid (0 if absent) and carnum, which overwrite car_id and
        // both plate views, replacing the in-use car loaded at start.
        if (requestCode == RESULT_SELECT_CAR && resultCode == RESULT_OK) {
            int carid = data.getIntExtra("carid", 0);
            String carnum = data.getStringExtra("carnum");
            car_id = carid + "";
            text_cartype.setText(carnum);
            text_carnum.setText(carnum);
        }
    }

    //获取车牌类型
    private void getAllCards() {
        // Caches the raw response body under json_cars only when it is non-empty, so a failed
        // fetch keeps any copy stored earlier.
        XConnect xConnect = new XConnect("http://www.carservice.example/api/v1/cats", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String result) {
                if (result.length() != 0) {
                    SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getBaseContext());
                    sharedPreferencesUtil.setString("json_cars", result);
                }
            }
        });
        xConnect.start();
    }

    /**
     * Runs for each location update from the client. Besides updating BaseConfig and the place
     * list, it builds a text report that is only written to the log.
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Coordinates are copied only for GPS, network and offline fixes, so on error types
            // BaseConfig keeps the previous coordinates. Radius, coordinate type and errorCode are
            // overwritten on every callback.
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation) {
                BaseConfig.latitude = location.getLatitude();
                BaseConfig.longitude = location.getLongitude();
            }
            Log.i(TAG, "onReceiveLocation: 经纬度获取成功" + location.getLocType());
            BaseConfig.radius = location.getRadius();
            BaseConfig.coorType = location.getCoorType();
            BaseConfig.errorCode = location.getLocType();

            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());
            // The GPS and network branches save BaseConfig.addressName to preferences on every
            // such fix but change it only on the first. The offline branch saves it only on the
            // first fix and only when an address string is present.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                if (isFirstLocation) {
                    isFirstLocation = false;
                    BaseConfig.addressName = location.getAddrStr();
                }

                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
                SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(PostRescueActivity.this);
                sharedPreferencesUtil.setString("addressName", BaseConfig.addressName);

                sb.append("\nheight : ");
                sb.append(location.getAltitude());
                sb.append("\ndirection : ");
                sb.append(location.getDirection());
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append("\ndescribe : ");
                sb.append("gps定位成功");

            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                if (isFirstLocation) {
                    isFirstLocation = false;
                    BaseConfig.addressName = location.getAddrStr();
                }
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                //运营商信息
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");
                SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(PostRescueActivity.this);
                sharedPreferencesUtil.setString("addressName", BaseConfig.addressName);
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                if (isFirstLocation) {
                    if (location.getAddrStr() != null) {
                        BaseConfig.addressName = location.getAddrStr();
                        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(PostRescueActivity.this);
                        sharedPreferencesUtil.setString("addressName", BaseConfig.addressName);
                    }
                    isFirstLocation = false;
                }
                sb.append("\ndescribe : ");
                sb.append("离线定位成功，离线定位结果也是有效的");
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                sb.append("\ndescribe : ");
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                sb.append("\ndescribe : ");
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                sb.append("\ndescribe : ");
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }
            sb.append("\nlocationdescribe : ");
            sb.append(location.getLocationDescribe());
            // A name is added only if it is not already listed, so a place seen in several
            // callbacks appears once; the whole list is handed to the dialog each time.
            List<Poi> list = location.getPoiList();
            if (list != null) {
                sb.append("\npoilist size = : ");
                sb.append(list.size());
                for (Poi p : list) {
                    sb.append("\npoi= : ");
                    if (!list_location.contains(p.getName())) {
                        list_location.add(p.getName());
                    }
                    sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
                }
                dialog_locationlist.setListString(list_location);
                // Only the first callback with a non-empty list chooses the button text; later
                // updates leave the button alone, so a choice made in the dialog is kept.
                if (list_location.size() > 0 && isFirstSet) {
                    isFirstSet = false;
                    btn_location.setText(list_location.get(0));
                    btn_location.setTag("isset");
                }
            }
            Log.i(TAG, "onReceiveLocation: " + sb.toString());
            if (location == null) {
                Log.i(TAG, "onReceiveLocation: location is null");
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection()).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
        }
    }
}
