/*
 * Runs the user's home screen for finding repair stores and sending repair or rescue requests. It
 * shows a map centred on the device position, store markers filtered by car type, a store detail
 * card, a side drawer with balance, coupons, points and menu entries, a pull-down forum panel, and
 * order cards driven by local broadcasts. Location results re-centre the map. When a map move
 * finishes and checkMapCenter returns true, refreshOrderList fetches stores around the new centre
 * and passes them to MakerManager, whose markers lead back to gotoStore on tap. BaseConfig static
 * fields hold the shared state (coordinates, address, phone, balance), which this screen both
 * reads and writes. onCreate must run initView before building makerManager, which needs baiduMap;
 * onResume restarts location and reloads menu, forum and option data each time the screen returns.
 */
package com.lormevio.xiucheche;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.lormevio.xiucheche.map.StoreMaker;
import com.lormevio.xiucheche.map.XMapStatus;
import com.lormevio.xiucheche.obj.CarType;
import com.lormevio.xiucheche.ui.CardOrderSuccessHelper;
import com.lormevio.xiucheche.ui.CardOrderingHelper;
import com.lormevio.xiucheche.ui.RedNumImageButton;
import com.lormevio.xiucheche.ui.RedNumLayout;
import com.lormevio.xiucheche.utils.CarTypes;
import com.lormevio.xiucheche.utils.GpsHelper;
import com.lormevio.xiucheche.utils.ImageUtil;
import com.lormevio.xiucheche.utils.MakerManager;
import com.lormevio.xiucheche.utils.MapStoreBitmapHelper;
import com.lormevio.xiucheche.utils.XConnect;
import com.lormevio.xiucheche.view.CircleImageView;
import com.lormevio.xiucheche.view.PlateLayout;
import com.xl.game.math.Str;
import com.xl.game.tool.AppTool;
import com.xl.game.tool.DisplayUtil;
import com.xl.game.tool.SharedPreferencesUtil;
import com.xl.game.tool.ViewTool;
import com.xl.game.tool.XL;

import huimeitimes.com.draglayoutdemo.DragLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for every view that registers this activity in initView. It also
 * implements XConnect.PostGetInfoListener for the user summary request sent in onResume, whose
 * reply arrives in onPostGetText.
 */
public class MainMenuUserActivity extends BaseActivity implements View.OnClickListener, XConnect.PostGetInfoListener {
    private static final String TAG = "MainMenuUserActivity";
    /**
     * Request codes for startActivityForResult. The repair button uses 2 and the rescue button
     * uses 3, and onActivityResult maps them to order types 0 and 1 on the success card.
     */
    private static final int RESULT_CRDINARY = 2;
    private static final int RESULT_RESCUE = 3;
    private TextView mTextUser;
    private ImageView mImgUser;
    private ImageView mImgRight;
    private RelativeLayout mLayoutMenuHead;
    private TextView mTextBalance;
    private TextView mTextCoupon;
    private TextView mTextPoint;
    private RedNumLayout mMenuDingdan; //我的订单
    private LinearLayout mMenuRepairRecord;//维修记录
    private LinearLayout mMenuShare;
    private LinearLayout mMenuCarManagment;//车辆管理
    private LinearLayout mMenuKefu;
    private LinearLayout mMenuSetting;
    private ImageView mToolbarLeft;
    private TextView mToolbarText;
    private RedNumImageButton mToolbarMassage;
    private LinearLayout mToolbar;
    private LinearLayout mLayoutMain;
    private DrawerLayout mLayoutDrawer;
    private LinearLayout mLayout_menu;
    private Button btn_rescue;
    private Button btn_repair;
    TabLayout tabLayout;
    private LinearLayout item_balance;
    private LinearLayout item_coupon;
    private LinearLayout item_point;
    PlateLayout plateLayout;
    MapView mapView;//地图的使用
    BaiduMap baiduMap;//地图的组件
    /**
     * Set true in initView, on map load, when GPS turns on and when onResume finds GPS off. The
     * next usable location result then re-centres the map, reloads stores and clears the flag.
     * Network and offline results reload stores only while it is true; GPS results always do.
     */
    boolean isFirstLocation;//是否是第一次定位
    /**
     * Guards requestPermission so the permission prompt appears at most once per activity
     * instance, even though onResume calls it on every return.
     */
    private boolean isAskPermission;
    DragLayout dragLayout;//下拉控件
    LinearLayout layout_drag;//下拉布局
    LinearLayout layout_handle;//控制器
    ImageView img_drag;//右上角下拉栏图标
    TextView text_forum;//论坛的布局
    ImageButton btn_post;//转到发帖子
    LinearLayout layout_btn_store_list;//附近店面的布局
    LocationClient locationClient;//百度地图的一些对象
    LinearLayout layout_right_info;//右上角那个人的布局
    ImageView img_right;//右上角的人
    ImageView img_location;//中心的位置
    MapStoreBitmapHelper mapbitmaphelper;
    FrameLayout layout_card;//加覆盖物正在派单的一个图层.等
    CardOrderingHelper cardOrderingHelper;
    CardOrderSuccessHelper cardOrderSuccessHelper;
    /**
     * Compares each finished map status with the earlier one, so a store refresh runs only when
     * checkMapCenter returns true.
     */
    XMapStatus checkStatus;//检测地图中心和缩放的变化

    /**
     * Time of the previous tap on the toolbar title. It is used with click_size to detect a run of
     * quick taps.
     */
    long updata_time;//点击时间

    /**
     * Car type id sent with each store query. It stays "1" until a tab carrying a CarType is
     * selected, then holds that type's id as a string.
     */
    String car_type = "1";//车的类型

    Handler handler = new Handler();
    JSONArray forumlistData;
    /**
     * Set to true by any usable location result or by a manual virtual position, and never set
     * back to false in this class. The nearby-store button refuses to open the store list until it
     * is true.
     */
    boolean locationComplete;//显示有没有定位完成
    //本地广播
    BroadcastReceiver localBroadcastReceiver;
    /**
     * Marker icon loaded from assets in onCreate and scaled down on narrow screens. The same
     * bitmap goes to MakerManager and to addMaker for every store marker.
     */
    private Bitmap bitmap_logo;

    /**
     * Dialog id handled in onCreateDialog. With showDialog, the activity builds the GPS prompt on
     * first use and reuses that managed dialog afterwards.
     */
    private int DIALOG_GPS = 1000;

    GpsHelper gpsHelper;
    /**
     * Running text log of location events, shown by showGPSInfo. It starts with the app version in
     * onCreate and grows on each location callback and each call to setUserMapCenter.
     */
    String buffer_gps;//用来记录用的返回给用户的提示信息
    /**
     * Builds a new LocationClient with a new MyLocationListener and applies the options, but does
     * not start it, so every caller follows with locationClient.start(). Each call replaces the
     * field, so the stop in onDestroy acts on the most recent client.
     */
    private void initLocationOption() {
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();

        MyLocationListener myLocationListener = new MyLocationListener();
        //注册监听函数
        locationClient.registerLocationListener(myLocationListener);
        //可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setCoorType("gcj02");

        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效
        option.setScanSpan(2000);

        // Address and location description are requested so that getAddrStr has a value for the
        // toolbar title and the saved addressName.
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true); //可选，设置是否需要地址描述
        option.setNeedDeviceDirect(true);  //可选，设置是否需要设备方向
        option.setLocationNotify(true);   //可选，设置是否当GPS有效时按照1S1次频率输出GPS结果，默认false
        option.setIgnoreKillProcess(true);  //可选，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程
        option.setIsNeedLocationDescribe(true);  //可选，是否需要位置描述信息，默认不需要，即参数为false
        option.setIsNeedLocationPoiList(true);   //可选，是否需要周边poi信息，默认不需要，即参数为false
        option.SetIgnoreCacheException(false);   //可选，设置是否收集Crash信息，默认收集，即参数为false
        option.setOpenGps(true);   //可选，默认false,设置是否开启Gps定位
        option.setIsNeedAltitude(false);   //可选，默认false，设置定位时是否需要海拔信息，默认不需要，除基础定位版本都可用
        option.setOpenAutoNotifyMode();
        option.setOpenAutoNotifyMode(3000, 1, 1);

        locationClient.setLocOption(option);

    }

    /**
     * Setup order matters. Window features and system bar flags come before setContentView,
     * initView creates baiduMap and the cards before the receiver can use them, and makerManager
     * is created last from that map.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resets the diagnostic log and stamps it with the version name, so the hidden GPS info
        // dialog shows which build produced it.
        buffer_gps = "";
        buffer_gps += "定位信息" + AppTool.getVersionName(getContext()) + "\n";


        // requestFeature must come before setContentView; Android throws if it is called after
        // content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // On API 21 and later, content is drawn behind a transparent status bar. To keep the
            // drag layout and its handle from sitting under it, initView pads them by the status
            // bar height.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility
                    (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.main_menu_coor);

        // GpsHelper reports GPS on/off changes. It is started in onStart and stopped in onStop, so
        // changes are seen only while the screen is visible.
        gpsHelper = new GpsHelper(this);
        gpsHelper.setOnGpsChangeListener(new GpsHelper.OnGpsChangeListener() {
            @Override
            public void onGpsChange(boolean isOpenGps) {
                // Turning GPS on starts a fresh client and marks the next result as first. Then
                // even a network or offline result re-centres the map and reloads stores.
                if (isOpenGps) {
                    isFirstLocation = true;
                    initLocationOption();
                    locationClient.start();
                }
            }
        });

        // Receives messages relayed under the local "SocketService" action. The intent's action
        // extra picks the case: onMessage carries a text or JSON payload, while onError and
        // onClose only show a toast.
        localBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 从接收到的intent中取出消息
                String action = intent.getStringExtra("action");
                if (action.equals("onMessage")) {
                    String message = intent.getStringExtra("message");
                    if (message.length() != 0) {
                        // Any message that contains a brace is treated as JSON, and plain text is
                        // shown as a toast. An empty message is ignored. Among JSON messages only
                        // type 3 is acted on; other types are parsed and dropped, and a malformed
                        // body shows the exception text.
                        if (message.indexOf("{") >= 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(message);
                                int type = jsonObject.getInt("type");
                                // Type 3 moves the order flow from the waiting card to the success
                                // card. The waiting card is dismissed first, then the success card
                                // is filled from the same JSON and shown, and a sound plays.
                                if (type == 3) {
                                    //通知已接单成功
                                    cardOrderingHelper.dimissDialog();
                                    cardOrderSuccessHelper.parseRepairInfo(jsonObject);
                                    cardOrderSuccessHelper.showDialog();
                                    MediaPlayer.create(getContext(), R.raw.water3).start();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                toast(e.toString());
                            }
                        }else {
                            toast(message);
                        }
                    }
                }
                if (action.equals("onError")) {
                    toast("连接失败");
                }
                if (action.equals("onClose")) {
                    toast("已断开连接");
                }
            }
        };
        //注册本地广播监听，监听来自Service的消息
        LocalBroadcastManager.getInstance(this).registerReceiver(localBroadcastReceiver, new IntentFilter("SocketService"));
        // initView creates baiduMap, the order cards and the views the network callbacks below
        // write into, so it must run before these requests start.
        initView();
        getShareUrl();
        getAdv();
        checkUpdate(false);
        //加载图标
        bitmap_logo = XL.getImageFromAssetsFile(getContext(), "icon_new_cir.png");
        // Screens 720 pixels wide or less get the logo passed through ImageUtil.zoomImage with 80
        // by 80. For example, a 720-pixel-wide phone uses the scaled icon and a 1080-pixel one
        // keeps the asset as loaded.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(
                dm);
        int screenWidth = dm.widthPixels;
        int screenHeighth = dm.heightPixels;
        if (screenWidth <= 720) {
            bitmap_logo = ImageUtil.zoomImage(bitmap_logo, 80.0, 80.0);
        }

        // Created only after initView because it needs baiduMap. Marker taps, gotoStore and
        // refreshMarkers all go through this instance.
        makerManager = new MakerManager(getContext(), baiduMap, bitmap_logo);

    }

    /**
     * Finds and wires every view, configures the map and its listeners, loads car types into tabs
     * and sets up the hidden toolbar gestures. Called once from onCreate after setContentView.
     */
    private void initView() {
        ViewTool.setStatusBarLightMode(this);
        isFirstLocation = true;
        //订单加载的布局的一个设置
        cardOrderingHelper = new CardOrderingHelper(this);
         cardOrderSuccessHelper = new CardOrderSuccessHelper(MainMenuUserActivity.this);
        // Both cards are stacked inside frame_card, and their helpers decide which one is visible.
        addCardDialog(cardOrderingHelper.getView());
        addCardDialog(cardOrderSuccessHelper.getView());

        layout_card = (FrameLayout) findViewById(R.id.frame_card);
        mapbitmaphelper = new MapStoreBitmapHelper(this);
        dragLayout = (DragLayout) findViewById(R.id.dragLayout);
        // The handle top and the layout padding both use the status bar height, matching the
        // transparent status bar set in onCreate.
        dragLayout.setHandleTop(ViewTool.getStatusBarHeight(this));
        layout_drag = (LinearLayout) findViewById(R.id.layout_drag);
        img_drag = (ImageView) findViewById(R.id.img_drag);
        btn_post = (ImageButton) findViewById(R.id.img_post);
        layout_handle = (LinearLayout) findViewById(R.id.handle);
        layout_btn_store_list = (LinearLayout) findViewById(R.id.layout_btn_mendian);
        layout_btn_store_list.setOnClickListener(this);
        layout_drag.setOnClickListener(this);
        btn_post.setOnClickListener(this);
        mImgUser = (ImageView) findViewById(R.id.img_user);
        mImgUser.setOnClickListener(this);
        mTextUser = (TextView) findViewById(R.id.text_user);

        mImgRight = (ImageView) findViewById(R.id.img_right);

        mLayoutMenuHead = (RelativeLayout) findViewById(R.id.layout_menu_head);
        mTextBalance = (TextView) findViewById(R.id.text_balance);
        mTextCoupon = (TextView) findViewById(R.id.text_coupon);
        mTextPoint = (TextView) findViewById(R.id.text_point);
        //我的订单
        mMenuDingdan = (RedNumLayout) findViewById(R.id.menu_dingdan);
        // Order badge text is 12dp converted to pixels and drawn in a bold asset font. The count
        // itself comes later from onPostGetText.
        int textSize = DisplayUtil.dip2px(getContext(), 12);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "font/DroidSans-Bold.ttf");
        mMenuDingdan.setDrawNum(true);
        mMenuDingdan.setIsShow(true);
        mMenuDingdan.setHighLightOrizonal(2);
        mMenuDingdan.setHighLightSize(textSize);
        mMenuDingdan.setHighLightTypeface(typeface);

        mMenuRepairRecord = (LinearLayout) findViewById(R.id.menu_repair_record);
        mMenuCarManagment = (LinearLayout) findViewById(R.id.menu_car_managment);
        mMenuShare = (LinearLayout) findViewById(R.id.menu_share);
        mMenuKefu = (LinearLayout) findViewById(R.id.menu_kefu);
        mMenuSetting = (LinearLayout) findViewById(R.id.menu_setting);

        layout_right_info = (LinearLayout) findViewById(R.id.layout_right_info);
        img_location = (ImageView) findViewById(R.id.img_location);
        img_location.setOnClickListener(this);
        img_right = (ImageView) findViewById(R.id.img_right);
        layout_right_info.setOnClickListener(this);
        img_right.setOnClickListener(this);

        setRipple(mMenuDingdan);
        setRipple(mMenuKefu);
        setRipple(mMenuRepairRecord);
        setRipple(mMenuShare);
        setRipple(mMenuSetting);
        setRipple(mMenuCarManagment);
        mMenuDingdan.setOnClickListener(this);
        mMenuRepairRecord.setOnClickListener(this);
        mMenuShare.setOnClickListener(this);
        mMenuCarManagment.setOnClickListener(this);
        mMenuKefu.setOnClickListener(this);
        mMenuSetting.setOnClickListener(this);

        mToolbarLeft = (ImageView) findViewById(R.id.toolbar_left);
        mToolbarLeft.setOnClickListener(this);
        mToolbarText = (TextView) findViewById(R.id.toolbar_text);
        text_options = (TextView) findViewById(R.id.text_options);
        mToolbarMassage = (RedNumImageButton) findViewById(R.id.toolbar_massage);
        mToolbarMassage.setOnClickListener(this);
        //消息的未读数
        mToolbarMassage = (RedNumImageButton) findViewById(R.id.toolbar_massage);
        // Styles the unread-message badge with its highlight text hidden. onPostGetText later
        // passes news_num as that highlight text.
        mToolbarMassage.setHighlightColor(0xffe00000);
        mToolbarMassage.setHighLightSize(DisplayUtil.dip2px(this, 8));
        mToolbarMassage.setHighLightOrizonal(2);
        mToolbarMassage.setPaddingLight(45);
        mToolbarMassage.setHighLightTextIsShow(false);
        mToolbarMassage.setOnClickListener(this);

        mToolbar = (LinearLayout) findViewById(R.id.toolbar);
        mLayoutMain = (LinearLayout) findViewById(R.id.layout_main);
        mLayoutDrawer = (DrawerLayout) findViewById(R.id.layout_drawer);
        text_forum = (TextView) findViewById(R.id.forun_text);
        //论坛
        text_forum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mLayout_menu = (LinearLayout) findViewById(R.id.layout_menu);
        // An empty click listener makes the drawer panel clickable, so taps on its blank areas are
        // consumed by the panel instead of reaching the views behind it.
        mLayout_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The map is set up below in order: status listener, zoom controls and logo, location
        // layer, zoom range and start zoom, then the marker, load and location callbacks.
        mapView = (MapView) findViewById(R.id.mapView);
        baiduMap = mapView.getMap();

        checkStatus = new XMapStatus();
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Only a finished move or zoom does work. If checkMapCenter returns true and
                // BaseConfig.isRefreshMap is on, stores are queried again around the new centre.
                // checkMapZoom is called after every finished move.
                if (checkStatus.checkMapCenter(mapStatus)) {
                    if (BaseConfig.isRefreshMap) {
                        refreshOrderList();
                    }
                }
                checkStatus.checkMapZoom(mapStatus);
            }
        });
        mapView.showZoomControls(false);

        mapView.setLogoPosition(LogoPosition.logoPostionleftTop);
        //开启定位图层
        baiduMap.setMyLocationEnabled(true);
        // Zoom is limited to 13 through 18 and starts at 15. refreshOrderList's store cap depends
        // on this zoom: for example, 15 gives 80 and 17 gives 30.
        baiduMap.setMaxAndMinZoomLevel(18, 13);
        //放大比例
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
        // Shows the device position with the location_light icon in NORMAL mode, so the layer
        // marks the position without moving the map. Moving the map is left to setUserMapCenter.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.location_light);
        MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, bitmapDescriptor, 0xAAFFFF88, 0xAA00FF00);
        baiduMap.setMyLocationConfiguration(configuration);


        // Looks up the tapped overlay in MakerManager, and a store marker opens the store card.
        // Returning true consumes the tap either way, so the map skips its default marker
        // handling.
        BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                StoreMaker maker = makerManager.findMaker(marker);
                if (maker != null) {
                    gotoStore(maker);
                }
                return true;
            }
        };

        BaiduMap.OnMapLoadedCallback loadedCallback = new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // A finished map load marks the next location result as first. That result then
                // re-centres the map and reloads stores even when it is a network or offline
                // result.
                isFirstLocation = true;
                Log.i(TAG, "onMapLoaded: 地图加载完成");
            }
        };
        baiduMap.setOnMapLoadedCallback(loadedCallback);
        BaiduMap.SnapshotReadyCallback readyCallback = new BaiduMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {

            }
        };
        baiduMap.snapshot(readyCallback);
        baiduMap.setOnMarkerClickListener(markerClickListener);
        // Returning false leaves taps on the location icon to the map's default handling.
        BaiduMap.OnMyLocationClickListener locationClickListener = new BaiduMap.OnMyLocationClickListener() {
            @Override
            public boolean onMyLocationClick() {
                return false;
            }
        };
        baiduMap.setOnMyLocationClickListener(locationClickListener);
        // Only configures a client here. Starting it is left to onResume, the GPS listener, the
        // permission callback and the location button.
        initLocationOption();
        btn_repair = (Button) findViewById(R.id.btn_repair);
        btn_rescue = (Button) findViewById(R.id.btn_rescue);
        btn_rescue.setOnClickListener(this);
        btn_repair.setOnClickListener(this);

        item_balance = (LinearLayout) findViewById(R.id.item_balance);
        item_coupon = (LinearLayout) findViewById(R.id.item_coupon);
        item_point = (LinearLayout) findViewById(R.id.item_point);

        item_balance.setOnClickListener(this);
        item_coupon.setOnClickListener(this);
        item_point.setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);

        plateLayout = (PlateLayout) findViewById(R.id.content);

        // Fetches car types and adds one tab per type. Each tab is tagged with its CarType so the
        // selection listener can read the id.
        new CarTypes(this, new CarTypes.OnGetCarTypesListener() {
            @Override
            public void onGetCarTypes(ArrayList<CarType> list_carTypes) {
                for (int i = 0; i < list_carTypes.size(); i++) {
                    CarType carType = list_carTypes.get(i);
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setTag(carType);
                    tab.setText(carType.name);
                    tabLayout.addTab(tab);
                }
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                CarType carType = (CarType) tab.getTag();
                if (carType != null) {
                    // Tabs without a CarType tag are ignored. A tagged tab switches car_type to
                    // its id, so id 2 becomes "2", and reloads stores around the current map
                    // centre.
                    car_type = "" + carType.id;
                    refreshOrderList();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.circle_yellow));


        setBackX();
        // Shows the phone number until updateMenuInfo in onResume replaces it with the nickname.
        mTextUser.setText(BaseConfig.phone);
        dragLayout.setPadding(0, ViewTool.getStatusBarHeight(this), 0, 0);

        // Keeps the drag arrow in step with the panel when it is opened or closed by dragging. The
        // layout_drag click path in onClick sets the same icons.
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void onDrag(int percent) {

            }

            @Override
            public void onOpened() {
                img_drag.setImageDrawable(ViewTool.getDrawable(MainMenuUserActivity.this, R.drawable.small_down));
            }

            @Override
            public void onClosed() {
                img_drag.setImageDrawable(ViewTool.getDrawable(MainMenuUserActivity.this, R.drawable.small_up));
            }
        });

        ArrayList<StoreMaker> makers = new ArrayList<>();
        ArrayList<Marker> overlays = new ArrayList<>();
        // Created before any store query can run. refreshOrderList clears and refills it on each
        // successful reply.
        list_store_maker = new Vector<>();

        mToolbarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden diagnostic: ten taps on the title, each within 1600 ms of the one before,
                // open the GPS log. The first tap after a pause sets click_size to 0 and each
                // quick tap adds one, so the ninth increment shows the dialog. Any slow tap starts
                // the count again.
                if (System.currentTimeMillis() - updata_time < 1600) {
                    click_size++;
                    if (click_size == 9) {
                        showGPSInfo();
                    }
                } else {
                    click_size = 0;
                }
                updata_time = System.currentTimeMillis();
            }
        });

        mToolbarText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // A long press offers a manual position only when
                // BaseConfig.isOpenVirtualPositioning is set. Otherwise it does nothing, but it
                // still consumes the press.
                if (BaseConfig.isOpenVirtualPositioning) {
                    //虚拟定位：手动输入经纬度
                    final EditText editText = new EditText(getActivity());
                    editText.setHint("输入经纬度（用,分隔）");
                    new AlertDialog.Builder(getActivity()).setTitle("虚拟定位").setView(editText).setPositiveButton(
                            R.string.accept, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Splits on a space or a comma, latitude first: "31.2,121.5"
                                    // gives latitude 31.2 and longitude 121.5. Fewer than two
                                    // parts shows an error toast. A part that is not a number
                                    // throws NumberFormatException, which is caught and ends the
                                    // handler before the map is re-centred.
                                    String[] arr = editText.getText().toString().split(" |,");
                                    if (arr.length < 2) {
                                        toast("输入有误");
                                        return;
                                    }
                                    try {
                                        BaseConfig.latitude = new Double(arr[0]);
                                        BaseConfig.longitude = new Double(arr[1]);
                                        // The typed text itself becomes the address name, so the
                                        // toolbar title shows the entered coordinates after
                                        // setUserMapCenter.
                                        BaseConfig.addressName = editText.getText().toString();
                                        // Re-centring moves the map, which can trigger a store
                                        // refresh through the status listener. locationComplete is
                                        // set so the store list button works with the manual
                                        // position.
                                        setUserMapCenter(BaseConfig.latitude, BaseConfig.longitude);
                                        locationComplete = true;
                                        toast("定位成功");
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }).setCancelable(true).create().show();
                }

                return true;
            }
        });
    }

    /**
     * Counts quick successive taps on the toolbar title. A slow tap and showGPSInfo both reset it.
     */
    int click_size = 0;

    /**
     * Shows the accumulated buffer_gps text in a dialog that closes only through its button. It
     * also resets the tap count, so another full run of taps is needed.
     */
    private void showGPSInfo() {
        click_size = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("定位结果").setMessage(buffer_gps.toString()).setPositiveButton(
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false).create().show();

    }

    public void openListenerDialog() {
    }

    //dialog窗口，显示附近门店
    public void showMoreStoreList(final ArrayList<StoreMaker> list_store) {
        // Lists the grouped stores by name. The chosen index maps to the same position in
        // list_store, and that store's card then opens through gotoStore.
        ArrayList<String> list_maker_name = new ArrayList<>();
        for (int i = 0; i < list_store.size(); i++) {
            list_maker_name.add(list_store.get(i).name);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("附近门店").setItems(Str.ArrayListToArray(list_maker_name), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                StoreMaker maker = list_store.get(i);
                gotoStore(maker);
            }
        });
        builder.create().show();


    }


    //发起获取adv
    private void getAdv() {
        // Loads adverts for display position 2 and passes the data array to the plate layout's
        // advert area. Server errors and parse failures show as toasts.
        XConnect xConnect = new XConnect("http://www.repairapp.example/api/v1/adverts", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(final String result) {
                parseJson(result, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String msg) {
                        try {

                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            addAdvLayout(plateLayout.getAdvLayout(), jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }

                    }

                    @Override
                    public void onMessageError(String errorMessage) {
                        toast(errorMessage);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        xConnect.addGetParmeter("display_position", 2);
        xConnect.start();


    }

    //添加dialog窗口
    public void addCardDialog(View view) {
        // Appends the card view to frame_card. The frame is looked up here because initView calls
        // this method before it assigns layout_card.
        layout_card = (FrameLayout) findViewById(R.id.frame_card);
        layout_card.addView(view);

    }

    /**
     * Handles every location callback from the SDK. It records accuracy data in BaseConfig,
     * branches on the result type to re-centre the map, reload stores and persist coordinates,
     * logs a detail string, and finally feeds the position to the map's location layer.
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            Log.i(TAG, "onReceiveLocation: 经纬度获取成功");
            // Radius, coordinate type and result code are stored on every callback, including
            // failed ones.
            BaseConfig.radius = location.getRadius();
            BaseConfig.coorType = location.getCoorType();
            BaseConfig.errorCode = location.getLocType();

            // sb is written only to the debug log at the end; buffer_gps collects the text the
            // user can see.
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

            // GPS results always re-centre and reload stores, and they save the address and
            // coordinates to shared preferences.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
                buffer_gps += "GPS定位成功：" + location.getLatitude() + ", " + location.getLongitude() + "\n";
                BaseConfig.addressName = location.getAddrStr();
                setUserMapCenter(location.getLatitude(), location.getLongitude());

                // Unlike network and offline results, a GPS result reloads stores on every
                // callback, not just the first one.
                refreshOrderList();
                isFirstLocation = false;
                locationComplete = true;
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());// 单位：公里每小时
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
                // Stores addressName, latitude and longitude under those keys. The double
                // coordinates are narrowed to float for storage.
                SharedPreferencesUtil spu = new SharedPreferencesUtil(MainMenuUserActivity.this);
                spu.setString("addressName", BaseConfig.addressName);
                sb.append("\nheight : ");
                sb.append(location.getAltitude());// 单位：米
                sb.append("\ndirection : ");
                sb.append(location.getDirection());// 单位度
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append("\ndescribe : ");
                sb.append("gps定位成功");
                BaseConfig.latitude = location.getLatitude();
                BaseConfig.longitude = location.getLongitude();
                spu.setFloat("latitude", (float) BaseConfig.latitude);
                spu.setFloat("longitude", (float) BaseConfig.longitude);

            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                buffer_gps += "网络定位成功：" + location.getLatitude() + ", " + location.getLongitude() + "\n";
                BaseConfig.addressName = location.getAddrStr();

                setUserMapCenter(location.getLatitude(), location.getLongitude());
                // Network results always re-centre the map and store the coordinates, but reload
                // stores only while isFirstLocation is true. After that, a reload happens only if
                // the map move itself passes the centre check.
                if (isFirstLocation) {
                    refreshOrderList();
                }

                isFirstLocation = false;
                locationComplete = true;
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                //运营商信息
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");
                SharedPreferencesUtil spu = new SharedPreferencesUtil(MainMenuUserActivity.this);
                spu.setString("addressName", BaseConfig.addressName);
                BaseConfig.latitude = location.getLatitude();
                BaseConfig.longitude = location.getLongitude();
                spu.setFloat("latitude", (float) BaseConfig.latitude);
                spu.setFloat("longitude", (float) BaseConfig.longitude);
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
                buffer_gps += "离线定位成功：" + location.getLatitude() + ", " + location.getLongitude() + "\n";
                // Offline results are used only while isFirstLocation is true. Later offline
                // results are logged and otherwise ignored, so they do not move a map that a GPS
                // or network result already placed.
                if (isFirstLocation) {
                    BaseConfig.addressName = location.getAddrStr();
                    setUserMapCenter(location.getLatitude(), location.getLongitude());
                    if (isFirstLocation) {
                        refreshOrderList();
                    }
                    // Preferences are written only when the offline result has an address. In
                    // either case, setUserMapCenter has already set the BaseConfig coordinates
                    // unless both were 0.
                    if (location.getAddrStr() != null) {
                        SharedPreferencesUtil spu = new SharedPreferencesUtil(MainMenuUserActivity.this);
                        spu.setString("addressName", BaseConfig.addressName);
                        BaseConfig.latitude = location.getLatitude();
                        BaseConfig.longitude = location.getLongitude();
                        spu.setString("addressName", BaseConfig.addressName);
                        spu.setFloat("latitude", (float) BaseConfig.latitude);
                        spu.setFloat("longitude", (float) BaseConfig.longitude);
                    }

                    isFirstLocation = false;
                    locationComplete = true;
                }
                sb.append("\ndescribe : ");
                sb.append("离线定位成功，离线定位结果也是有效的");
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                buffer_gps += "服务端定位失败\n";
                sb.append("\ndescribe : ");
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                buffer_gps += "网络定位失败";
                sb.append("\ndescribe : ");
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                buffer_gps += "无法获取有效定位结果";
                sb.append("\ndescribe : ");
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            } else {
                buffer_gps += "定位失败：" + location.getLocType();
            }
            // The location description and the POI ids, names and ranks are logged for every
            // result type. A null POI list is skipped.
            sb.append("\nlocationdescribe : ");
            sb.append(location.getLocationDescribe());// 位置语义化信息
            List<Poi> list = location.getPoiList();// POI数据
            if (list != null) {
                sb.append("\npoilist size = : ");
                sb.append(list.size());
                for (Poi p : list) {
                    sb.append("\npoi= : ");
                    sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
                }
            }

            Log.i(TAG, "onReceiveLocation: " + sb.toString());

            // onDestroy sets mapView to null, so a callback arriving after that skips the location
            // layer instead of touching a destroyed map.
            if (location != null && mapView != null) {
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(location.getDirection())
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                // Accuracy, heading and position are fed to the layer for every result type,
                // including failed ones. The return skips the null-location log below.
                baiduMap.setMyLocationData(locData);
                return;
            }
            Log.i(TAG, "onReceiveLocation: location is null");

        }

    }

    /**
     * Holds the deduplicated stores from the latest query, which refreshMarkers passes to
     * MakerManager. Being a Vector, its methods are synchronized.
     */
    Vector<StoreMaker> list_store_maker;

    /**
     * Scans linearly using StoreMaker.equals. A duplicate is skipped and false is returned;
     * otherwise the store is appended. With n stores already held, each add costs up to n
     * comparisons.
     */
    private boolean addStoreMaker(StoreMaker maker) {
        for (int i = 0; i < list_store_maker.size(); i++) {
            StoreMaker mker_temp = list_store_maker.get(i);
            if (mker_temp.equals(maker)) {
                return false;
            }
        }
        list_store_maker.add(maker);
        return true;
    }

    /**
     * 刷新门店列表
     */
    private void refreshOrderList() {
        // Queries stores near the map centre for the current car type and phone, then rebuilds
        // list_store_maker and redraws the markers. It is triggered by tab selection, by location
        // results, and by finished map moves that change the centre.
        Log.i(TAG, "refreshOrderList: 刷新门店列表");
        XConnect xConnect = new XConnect("http://www.repairapp.example/api/v1/getNearRepair", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String str) {
                parseJson(str, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String msg) {
                        // num caps how many stores are kept. It stays 120 when
                        // BaseConfig.isRefreshMap is off. Otherwise zoom decides: above 16 gives
                        // 30, above 15 gives 40, above 14 gives 80, and the rest of the 13 to 18
                        // range gives 100. For example, zoom 15.5 passes the checks for 14 and 15
                        // but not 16, so num is 40.
                        int num = 120;
                        try {
                            float zoom = baiduMap.getMapStatus().zoom;
                            Log.i(TAG, "onParseSuccess: zoom= " + zoom);
                            if (BaseConfig.isRefreshMap) {
                                if (zoom > 10) {
                                    num = 100;
                                }
                                if (zoom > 11) {
                                    num = 100;
                                }
                                if (zoom > 12) {
                                    num = 100;
                                }
                                if (zoom > 13) {
                                    num = 100;
                                }
                                if (zoom > 14) {
                                    num = 80;
                                }
                                if (zoom > 15) {
                                    num = 40;
                                }
                                if (zoom > 16) {
                                    num = 30;
                                }
                            }

                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Cleared only after the reply parsed as a success, so a failed
                            // request keeps the earlier stores and markers.
                            list_store_maker.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject_item = jsonArray.getJSONObject(i);
                                // Each listed key is required, because the JSON getters throw when
                                // one is missing. One incomplete item therefore ends the loop in
                                // the catch, which shows a toast and skips refreshMarkers, leaving
                                // only the stores before that item in the list.
                                final StoreMaker maker = new StoreMaker(jsonObject_item.getString("first_img"), jsonObject_item.getInt("id"), jsonObject_item.getString("name"), jsonObject_item.getDouble("lat"), jsonObject_item.getDouble("lng"));
                                maker.img_url = jsonObject_item.getString("first_img");
                                maker.scoring = jsonObject_item.getString("scoring");
                                maker.total_order = "" + jsonObject_item.getInt("total_order");
                                // has_rescue becomes true only for exactly 1, while is_three_auth
                                // is true for any non-zero value. For example, a value of 2 sets
                                // the three-auth badge but would not set rescue.
                                int has_rescue = jsonObject_item.getInt("has_rescue");
                                int is_three_auth = jsonObject_item.getInt("is_three_auth");
                                if (has_rescue == 1) {
                                    maker.has_rescue = true;
                                } else {
                                    maker.has_rescue = false;
                                }
                                if (is_three_auth != 0) {
                                    maker.is_three_auth = true;
                                } else {
                                    maker.is_three_auth = false;
                                }
                                maker.address = jsonObject_item.getString("address");
                                // Distance is the server's string with "km" appended, so "1.3"
                                // becomes "1.3km".
                                maker.distance = jsonObject_item.getString("distance") + "km";

                                maker.list_brand = new ArrayList<>();
                                JSONArray jsonArray_vehicle = jsonObject_item.getJSONArray("vehicle");
                                for (int j = 0; j < jsonArray_vehicle.length(); j++) {
                                    maker.list_brand.add(jsonArray_vehicle.getString(j));
                                }
                                Log.i(TAG, "onParseSuccess: 添加门店 " + maker.getName());
                                JSONArray jsonArray_server_type = jsonObject_item.getJSONArray("serve_type");

                                // Service types are appended, each followed by a space, to
                                // whatever server_type the StoreMaker starts with. For example,
                                // types A and B add "A B ".
                                for (int j = 0; j < jsonArray_server_type.length(); j++) {
                                    maker.server_type = maker.server_type + jsonArray_server_type.getString(j) + " ";
                                }
                                // The cap is checked after an item is built but before it is
                                // added, so indices 0 through num are kept. With num 40 that is at
                                // most 41 stores, fewer if some are duplicates.
                                if (i > num) {
                                    break;
                                }
                                addStoreMaker(maker);
                            }
                            // Markers are redrawn only after the whole list has been rebuilt.
                            refreshMarkers();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }

                    }

                    @Override
                    public void onMessageError(String errorMessage) {
                        toast(errorMessage);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        // The query uses the map centre, not the last location result, so panning searches around
        // the visible area. The location is sent as "lat,lng".
        xConnect.addGetParmeter("car_type", car_type);
        LatLng center = getMapCenter();
        xConnect.addGetParmeter("location", center.latitude + "," + center.longitude);
        xConnect.addGetParmeter("mobile", BaseConfig.phone);
        xConnect.start();
    }

    private boolean paramMenuInfo(String response) throws JSONException {
        return true;
    }

    /**
     * Holds the store markers on the map. It is built in onCreate with the shared logo, filled by
     * refreshMarkers, and searched by marker clicks and gotoStore.
     */
    MakerManager makerManager;

    /**
     * @param bitmap_brand 车品牌
     */
    private void addMaker(StoreMaker maker, Bitmap bitmap_brand) {

        // Adds up to two overlays at the store's position: the brand icon when one is given, then
        // the logo marker titled with the store id.
        float zoom = baiduMap.getMapStatus().zoom;
        LatLng latLng = new LatLng(maker.latitude, maker.longitude);
        if (bitmap_brand != null) {
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap_brand);
            MarkerOptions markerOptions_brand = new MarkerOptions().position(latLng).title("").icon(descriptor);
            baiduMap.addOverlay(markerOptions_brand);
        }
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap_logo);
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).title("" + maker.getId()).icon(descriptor);
        baiduMap.addOverlay(markerOptions);
        Log.i(TAG, "添加maker" + maker.getName());
    }

    /**
     * 刷新地图上的标记
     */

    private void refreshMarkers() {
        // Passes the deduplicated list to MakerManager, which draws the markers.
        makerManager.addStoreListThread(list_store_maker);
    }

    /**
     * Left empty without calling super, so no saved view state is restored here. The screen fills
     * its contents through onCreate and onResume instead.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {

    }

    /**
     * The map SDK needs the MapView to receive pause and resume together with the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    private void requestPermission() {
        // 每个界面只询问一次，用户拒绝后回到这里不再弹出
        if (isAskPermission)
            return;
        isAskPermission = true;
        // Asks for coarse and fine location, external storage read and write, and phone state
        // together. On grant, the client starts only if no usable result has arrived yet and it is
        // not already running. Denial does nothing here.
        PermissionsUtil.requestPermission(getApplication(), new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                if (isFirstLocation) {
                    if (locationClient.isStarted() == false) {
                        locationClient.start();
                    }


                }
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {

            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Builds the GPS prompt for DIALOG_GPS. Confirming opens the system location settings with
     * request code 1200, which has no case in onActivityResult's switch, and cancelling just
     * closes the dialog. Other ids go to the default handler.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_GPS) {
            return new AlertDialog.Builder(this).setTitle("提示").setMessage("GPS功能未开启，请先开启GPS").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //跳转GPS设置界面
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 1200);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Below API 23 no runtime permission is needed, so location starts directly. On newer
        // versions the start here waits for the permission callback, but the unconditional start
        // further down also runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission();
        } else {
            initLocationOption();
            locationClient.start();
        }

        // The waiting card is shown only when the success card is not already up, so a confirmed
        // order is not covered by the waiting state.
        if(SocketService.isIsHaveOrder()){
            Intent intent= new Intent(this,SocketService.class);
            if(!cardOrderSuccessHelper.isShow()){
                cardOrderingHelper.showDialog();
            }

        }
        mapView.onResume();

        // If the GPS provider is off, this shows the prompt and marks the next result as first.
        // Whichever result type then arrives first still centres the map and reloads stores.
        LocationManager alm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (!alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showDialog(DIALOG_GPS);
            isFirstLocation = true;
        }

        // A new client is built and started on every resume, whatever the permission branch above
        // did.
        initLocationOption();
        locationClient.start();

        // This request is answered by the activity's own onPostGetText, which updates balance,
        // coupons, points and badges.
        XConnect connect = new XConnect("http://www.repairapp.example/api/v1/left/" + BaseConfig.id_user, this);
        connect.addGetParmeter("mobile", BaseConfig.phone);
        connect.start();

        // Shows the cached BaseConfig values at once, before the summary reply arrives.
        updateMenuInfo();
        // Forum sections and the notice are fetched separately, and each reply goes straight into
        // plateLayout.
        new XConnect("http://www.repairapp.example/api/v1/bbs/type", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(final String content) {
                parseJson(content, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String msg) {
                        plateLayout.setData(jsonObject);
                    }

                    @Override
                    public void onMessageError(String errorMessage) {
                        toast("加载板块失败：" + errorMessage);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        }).start();

        new XConnect("http://www.repairapp.example/api/v1/bbs_notice", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String content) {
                parseJson(content, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String msg) {
                        plateLayout.setGongGao(jsonObject);
                    }

                    @Override
                    public void onMessageError(String errorMessage) {
                        toast(errorMessage);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        }).start();
        getOptions();
    }

    /**
     * Fetches the option count and shows it formatted with %d, so options 12 gives "期权：12". A
     * missing field is only logged.
     */
    private void getOptions() {
        XConnect xConnect = new XConnect("http://www.repairapp.example/api/v2/options", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String content) {
                parseJson(content, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String msg) {
                        try {
                            JSONObject data = jsonObject.getJSONObject("data");
                            int options = data.getInt("options");
                            text_options.setText(String.format("期权：%d", options));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onMessageError(String errorMessage) {
                        toast(errorMessage);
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

    /**
     * Option count label, found in initView and filled by getOptions.
     */
    private TextView text_options;

    /**
     * 更新菜单信息
     */
    private void updateMenuInfo() {
        // Fills balance, points and name from BaseConfig and loads the avatar, falling back to the
        // default drawable on error. The Glide load is skipped while the activity is finishing,
        // because Glide rejects loads for a destroyed activity.
        mTextBalance.setText(BaseConfig.money);
        mTextPoint.setText(BaseConfig.score);
        mTextUser.setText(BaseConfig.nickName);
        if (!isFinishing()) {
            Glide.with(this).load(BaseConfig.avatar_url).error(R.drawable.avatar).into(mImgUser);
        }

    }

    /**
     * 获取地图中心点
     */
    LatLng getMapCenter() {
        // Reads the current target of the map status, which is the point at the screen centre. It
        // changes with panning and with setUserMapCenter.
        MapStatus mapStatus = mapView.getMap().getMapStatus();
        LatLng latLng = mapStatus.target;
        Log.i(TAG, "getMapCenter: " + latLng.latitude + " " + latLng.longitude);
        return latLng;
    }

    /**
     * 只有定位完成时才起作用
     */
    @SuppressLint("DefaultLocale")
    private void setUserMapCenter(double latitude, double longitude) {
        // Every call is written to buffer_gps, and shown as a toast when BaseConfig.showToastLog
        // is on, before the zero check runs.
        Log.i(TAG, "setUserMapCenter : lat : " + latitude + " lon : " + longitude);
        buffer_gps += "设置地图中心：" + latitude + "," + longitude + "\n";
        if (BaseConfig.showToastLog) {
            toast("设置地图中心：" + latitude + "," + longitude);
        }

        // Both coordinates exactly 0 count as no location: a toast is shown and nothing else
        // changes. A single zero coordinate, such as 0,121.5, is accepted.
        if (latitude == 0 && longitude == 0) {
            toast("定位未完成");
            return;
        }
        // The title, the BaseConfig coordinates and the map target all come from the same values.
        // The map move then finishes and can trigger a store refresh through the status listener.
        mToolbarText.setText(BaseConfig.addressName);
        BaseConfig.latitude = latitude;
        BaseConfig.longitude = longitude;


        LatLng latLng = new LatLng(latitude, longitude);
        MapStatusUpdate mapUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).build());
        baiduMap.setMapStatus(mapUpdate);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Only request codes 2 and 3 are handled. An OK result sets order type 0 for ordinary
        // repair or 1 for rescue on the success card; other codes or results leave it unchanged.
        switch (requestCode) {
            //普通报修
            case RESULT_CRDINARY:
                if (resultCode == RESULT_OK) {
                    cardOrderSuccessHelper.setOrderType(0);
                    Log.i(TAG, "onActivityResult: 显示导航");
                }
                break;
            case RESULT_RESCUE:
                if (resultCode == RESULT_OK) {
                    cardOrderSuccessHelper.setOrderType(1);
                    Log.i(TAG, "onActivityResult: 显示电话");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * GpsHelper watches GPS state only between onStart and onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gpsHelper.start();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gpsHelper.stop();
    }

    /**
     * Teardown order: the receiver is unregistered first so no message reaches the cards, then
     * location stops, the layer is disabled and the map destroyed. Last, mapView is set to null so
     * late location callbacks skip the map.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcastReceiver);
        locationClient.stop();
        //关闭定位图层
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();

        mapView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Back closes the drawer first, then the pulled-down panel, and leaves the screen only when
     * both are closed.
     */
    @Override
    public void onBackPressed() {
        if (mLayoutDrawer.isDrawerOpen(mLayout_menu)) {
            mLayoutDrawer.closeDrawer(mLayout_menu);
        } else if (dragLayout.getIsOpened()) {
            dragLayout.animateClose();
        } else
            super.onBackPressed();
    }

    /**
     * Consuming the menu key on key down leaves it to onKeyUp, which toggles the drawer.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mLayoutDrawer.isDrawerOpen(mLayout_menu)) {
                mLayoutDrawer.closeDrawer(mLayout_menu);
            } else {
                mLayoutDrawer.openDrawer(mLayout_menu);
            }

            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Opens the posting screen with a section name and id. The post button passes an empty name
     * and 0.
     */
    private void gotoPostActivity(String bbsname, int tid) {
        Intent intent = new Intent(this, PostActivity.class);
        intent.putExtra("bbsname", bbsname);
        intent.putExtra("tid", tid);
        startActivity(intent);
    }

    /**
     * Handles the reply to the user summary request sent from onResume. All five fields are read
     * before any view changes, so a missing field leaves every label as it was. Balance and score
     * are also cached in BaseConfig.
     */
    @Override
    public void onPostGetText(String str) {
        parseJson(str, new OnParseJSON() {
            @Override
            public void onParseSuccess(JSONObject jsonObject, String msg) {
                try {
                    jsonObject.getInt("code");
                    JSONObject object = jsonObject.getJSONObject("data");
                    String money = object.getString("money");
                    int score = object.getInt("score");
                    int order_num = object.getInt("order_num");
                    int coupon_num = object.getInt("coupon_num");
                    int news_num = object.getInt("news_num");

                    // news_num becomes the message badge text, and order_num the order badge
                    // count.
                    mToolbarMassage.setHighLightText(news_num + "");
                    BaseConfig.score = score + "";
                    BaseConfig.money = money + "";
                    mTextBalance.setText(BaseConfig.money);
                    mTextCoupon.setText(coupon_num + "");
                    mTextPoint.setText(BaseConfig.score);
                    mTextUser.setText(BaseConfig.nickName);
                    mMenuDingdan.setNum(order_num);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onMessageError(String errorMessage) {
                toast(errorMessage);
            }

            @Override
            public void onJSONParseError(JSONException e) {
                toast(e.toString());
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Single click handler for every view that registered this activity. It dispatches on view id
     * to menu screens, the drawer toggle, relocation, posting, the drag panel, the store list and
     * the repair and rescue requests.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_dingdan:
                gotoActivity(MyOrderActivity.class);
                break;
            case R.id.menu_repair_record:
                gotoActivity(RepairRecordActivity.class);
                break;
            case R.id.menu_share:
                gotoActivity(ShareActivity.class);
                break;
            case R.id.menu_car_managment:
                gotoActivity(CarManagmentActivity.class);
                break;
            case R.id.menu_kefu:
                gotoActivity(KefuActivity.class);
                break;
            case R.id.toolbar_left:
                if (mLayoutDrawer.isDrawerOpen(mLayout_menu)) {
                    mLayoutDrawer.closeDrawer(mLayout_menu);
                } else {
                    mLayoutDrawer.openDrawer(mLayout_menu);
                }
                break;
            case R.id.toolbar_massage:
                gotoActivity(MessageActivity.class);
                break;
            case R.id.menu_setting:
                gotoActivity(SettingActivity.class);
                break;
            // Relocation builds and starts a new client but leaves isFirstLocation unchanged. A
            // GPS result then re-centres and reloads, a network result only re-centres, and an
            // offline result is ignored unless no usable result has arrived yet.
            case R.id.img_location:
                initLocationOption();
                locationClient.start();
                break;
            case R.id.img_post:
                gotoPostActivity("", 0);
                break;
            case R.id.layout_drag:
                // The icon is chosen right after animateToggle, from whatever getIsOpened reports
                // at that moment. The drag listener's onOpened and onClosed also set it.
                dragLayout.animateToggle();
                if (dragLayout.getIsOpened()) {
                    img_drag.setImageDrawable(ViewTool.getDrawable(this, R.drawable.small_down));
                } else {
                    img_drag.setImageDrawable(ViewTool.getDrawable(this, R.drawable.small_up));
                }
                break;
            case R.id.layout_right_info:
                gotoActivity(InformationActivity.class);
                break;
            // The store list opens only after a location result or a manual position has set
            // locationComplete. Before that, a toast says location is not done.
            case R.id.layout_btn_mendian:
                if (locationComplete) {
                    gotoActivity(StoreListActivity.class);
                } else {
                    toast("定位未完成");
                }
                break;
            case R.id.img_right:
                gotoActivity(InformationActivity.class);
                break;
            case R.id.img_user:
                gotoActivity(InformationActivity.class);
                break;
            case R.id.item_balance:
                gotoActivity(BalanceActivity.class);
                break;
            case R.id.item_coupon:
                gotoActivity(CouponActivity.class);
                break;
            //救援按钮
            case R.id.btn_rescue:
                // Repair and rescue are started for a result with codes RESULT_CRDINARY and
                // RESULT_RESCUE, so onActivityResult knows which order type to set on the success
                // card.
                startActivityForResult(new Intent(MainMenuUserActivity.this, PostRescueActivity.class), RESULT_RESCUE);
                break;
            //维修按钮
            case R.id.btn_repair:
                startActivityForResult(new Intent(MainMenuUserActivity.this, PostRescueCrdinaryActivity.class), RESULT_CRDINARY);
                break;

        }
    }

    /**
     * Looks up stores that share this store's position through MakerManager. With two, the banner
     * names the other store and tapping it opens that store; with more, the banner opens a picker;
     * with one, the banner is hidden. The tapped store's card opens in every case.
     */
    public void gotoStore(StoreMaker maker) {
        final ArrayList<StoreMaker> list_moreStore = makerManager.findMakerList(maker.latitude, maker.longitude);

        LinearLayout layout_very_much_store = (LinearLayout) findViewById(R.id.layout_store_more);
        TextView text_much_store = (TextView) findViewById(R.id.text_store_more_info);
        if (list_moreStore.size() > 1) {
            layout_very_much_store.setVisibility(View.VISIBLE);

            if (list_moreStore.size() == 2) {
                // remove drops the tapped store so that index 0 is its neighbour. For example,
                // stores A and B with A tapped leave B.
                list_moreStore.remove(maker);
                final StoreMaker storeMaker = list_moreStore.get(0);
                //附近有两家店面的显示
                text_much_store.setText(storeMaker.name + "（点击查看）");
                layout_very_much_store.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The nested gotoStore may show the banner again for the neighbour's
                        // group, so hiding it has to come after that call.
                        gotoStore(storeMaker);
                        LinearLayout layout_very_much_store = (LinearLayout) findViewById(R.id.layout_store_more);
                        layout_very_much_store.setVisibility(View.GONE);
                    }
                });
            } else {
                //附近有两家以上店面的显示
                text_much_store.setText("附近有多家门店（点击查看）");
                layout_very_much_store.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMoreStoreList(list_moreStore);
                    }
                });
            }
        } else {
            layout_very_much_store.setVisibility(View.GONE);
        }
        gotoStoreInfo(maker);
    }

    /**
     * Fills the store card with the badge row, name, score, order count, distance, address,
     * service types and image, then shows it. Tapping the card hides it, and the join button opens
     * store details with the store id. Listeners are replaced on each call, so they always refer
     * to the last store shown.
     */
    public void gotoStoreInfo(StoreMaker maker) {
        final StoreMaker item = maker;
        RelativeLayout layout_join = (RelativeLayout) findViewById(R.id.layout_join);
        TextView text_store_name = (TextView) findViewById(R.id.text_store_name);
        TextView text_score = (TextView) findViewById(R.id.text_score);
        TextView text_order_size = (TextView) findViewById(R.id.text_order_size);
        TextView text_distance = (TextView) findViewById(R.id.text_distance);
        ImageView img_icon = (ImageView) findViewById(R.id.img_icon);
        TextView text_location = (TextView) findViewById(R.id.text_location);
        TextView text_service_type = (TextView) findViewById(R.id.text_service_type);

        LinearLayout layout_vehicle = (LinearLayout) findViewById(R.id.layout_vehicle);
        // The badge row is cleared first because the same row is reused for every store.
        layout_vehicle.removeAllViews();
        // Rescue and three-auth badges are added only inside this check, so a store without a
        // brand list shows no badges at all.
        if (item.list_brand != null) {

            // Badges are 24dp squares. With s pixels, the border is s/20 and the left and right
            // margins are s/10, using integer division; for example, s = 72 gives a 3-pixel border
            // and 7-pixel margins.
            int size = DisplayUtil.dip2px(getActivity(), 24);
            if (item.has_rescue) {
                CircleImageView im = new CircleImageView(getActivity());
                im.setBorderWidth(size / 20);
                im.setBorderColor(getResources().getColor(R.color.brand_frame));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.leftMargin = params.rightMargin = size / 10;
                layout_vehicle.addView(im, params);
                if (!isFinishing()) {
                    Glide.with(getActivity()).load(R.drawable.store_resume).into(im);
                }
            }
            if (item.is_three_auth) {
                CircleImageView im = new CircleImageView(getActivity());
                im.setBorderWidth(size / 20);
                im.setBorderColor(getResources().getColor(R.color.brand_frame));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.leftMargin = params.rightMargin = size / 10;
                layout_vehicle.addView(im, params);
                if (!isFinishing()) {
                    Glide.with(getActivity()).load(R.drawable.store_three).into(im);
                }
            }

            // Adds one circular image per brand URL, in server order, after the two status badges.
            for (int i = 0; i < item.list_brand.size(); i++) {
                CircleImageView im = new CircleImageView(getActivity());
                im.setBorderWidth(size / 20);
                im.setBorderColor(getResources().getColor(R.color.brand_frame));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.leftMargin = params.rightMargin = size / 10;
                layout_vehicle.addView(im, params);
                if (!isFinishing()) {
                    Glide.with(getActivity()).load(item.list_brand.get(i)).into(im);
                }
            }
        }
        text_store_name.setText(item.name);
        text_score.setText(item.scoring);
        text_order_size.setText(item.total_order);
        text_distance.setText(getDistance(item.latitude, item.longitude));
        text_location.setText(item.address);
        text_service_type.setText(item.server_type);
        Button btn_join = (Button) findViewById(R.id.btn_join);
        if (!isFinishing()) {
            // The store image falls back to map_store if loading fails.
            Glide.with(this).load(item.img_url).error(R.drawable.map_store).into(img_icon);


        }
        layout_join.setVisibility(View.VISIBLE);

        layout_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.layout_join).setVisibility(View.GONE);
            }
        });

        btn_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainMenuUserActivity.this, StoreListDetailActivity.class);
                intent.putExtra("id", item.getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Returns the activity itself as a Context for onCreate and the helpers it builds.
     */
    private Context getContext() {
        return this;
    }

}
