/*
 * Lists the rescue orders fetched from the server, each row showing the vehicle and a small fixed
 * map at the order's coordinates, and lets the user take an order and hand its destination to an
 * external navigation app. onCreate loads the list through refreshInfo and starts a LocationClient
 * whose callback keeps the device's latest fix in start_lat and start_lng and in BaseConfig. Row
 * buttons and map taps copy the chosen order's coordinates and address into the shared lat, lng
 * and endName fields, which navigationDialog and the dialog's onClick then read, so the chooser
 * acts on whichever order last wrote them. Navigation is offered only after the first successful
 * fix has cleared isFirstLocation.
 */
package com.lormevio.xiucheche;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.lormevio.xiucheche.ui.BaseOrderActivityRepairActivity;
import com.lormevio.xiucheche.utils.MapUtil;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.math.Str;
import com.xl.game.tool.SharedPreferencesUtil;
import com.xl.game.tool.ViewTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the four buttons of the navigation dialog all route to the
 * single onClick switch further down.
 */
public class OrderRescueActivity extends BaseOrderActivityRepairActivity implements View.OnClickListener {

    private static final String TAG = "OrderRescueActivity";
    /**
     * Created in initLocationOption during onCreate and stopped in onDestroy, so onDestroy relies
     * on onCreate having reached that call.
     */
    LocationClient locationClient;
    /**
     * Replaced by a new adapter on each successful refreshInfo; onDestroy asks it to release the
     * map views it inflated.
     */
    ItemAdapter adapter;
    ListView listView;
    TextView text_no_order;
    /**
     * Created on the first navigationDialog call and reused afterwards with a fresh content view
     * each time; onClick cancels it before launching any app.
     */
    private Dialog dialog_ni;
    /**
     * lat and lng hold the destination as parsed from the last order clicked; start_lat and
     * start_lng hold the device's latest fix, requested as gcj02. Both pairs stay at 0.0 until
     * first written.
     */
    private double lat, lng, start_lat, start_lng;
    /**
     * endName labels the destination with the order's address; startName is assigned only from
     * GPS-type fixes in MyLocationListener and stays null until one arrives.
     */
    private String endName, startName;

    /**
     * Id passed to showDialog; onCreateDialog matches on it to build the GPS prompt.
     */
    private int DIALOG_GPS = 1001;
    //标记是否更新定位
    private boolean isFirstLocation = true;

    /**
     * The empty view makes text_no_order visible while no adapter is set or the adapter has zero
     * orders. The order fetch and the location start run independently, so the list can appear
     * before any fix exists.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_order_rescue);
        listView = (ListView) findViewById(R.id.list);
        text_no_order = (TextView) findViewById(R.id.text_no_order);
        listView.setEmptyView(text_no_order);
        setTitle("救援订单");
        refreshInfo();
        initLocationOption();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so coming back from the settings screen with GPS still off brings
        // the prompt back; showDialog reuses the dialog built once in onCreateDialog.
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        //判断GPS模块是否开启，如果没有则提示开启
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showDialog(DIALOG_GPS);
        }
    }

    @Override
    protected void onDestroy() {
        // adapter stays null when no fetch has succeeded, so the guard skips it; the row maps are
        // released before the location client and the activity itself are torn down.
        if (adapter != null) {
            adapter.destory();
        }
        locationClient.stop();
        super.onDestroy();
    }

    /**
     * Registers the activity-level MyLocationListener, not the one nested in ItemAdapter, since
     * only this one has a no-argument constructor. The options are applied before start, so the
     * first request already uses them.
     */
    private void initLocationOption() {
        locationClient = new LocationClient(this.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        MyLocationListener listener = new MyLocationListener();
        locationClient.registerLocationListener(listener);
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
        option.setScanSpan(1000);
//可选，设置是否需要地址信息
        option.setIsNeedAddress(true);
//可选，设置是否需要位置描述
        option.setIsNeedLocationDescribe(true);

//可选，设置是否需要设备方向
        option.setNeedDeviceDirect(true);

//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setLocationNotify(true);

//可选，设置是否在stop的时候不杀死定位服务进程
        option.setIgnoreKillProcess(true);

//可选，设置定位同时是否需要返回位置描述
        option.setIsNeedLocationDescribe(true);

//可选，设置是否需要返回位置POI信息，可以在BDLocation.getPoiList()中得到数据
        option.setIsNeedLocationPoiList(true);

//可选，默认false，设置是否收集CRASH信息，默认收集
        option.SetIgnoreCacheException(false);

//可选，设置是否使用gps
        option.setOpenGps(true);
        option.setIsNeedAltitude(false);

        option.setOpenAutoNotifyMode();//设置自动定位
        option.setOpenAutoNotifyMode(3000, 1, 1);//设置自动回调的最短时间间隔3000毫秒
        locationClient.setLocOption(option);//设置option
        locationClient.start();//定位开始
    }


    /**
     * Starts an asynchronous request and shows a progress dialog right after start; the callback
     * dismisses it. On success the whole "data" array becomes a new ItemAdapter, so each call
     * replaces the rows rather than merging them. A server message error, bad JSON or a missing
     * "data" key only shows a toast and leaves the current list in place.
     */
    public void refreshInfo() {
        XConnect connect = new XConnect("http://www.carservice.example/api/v1/rescue_orders", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String msg) {
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            adapter = new ItemAdapter(OrderRescueActivity.this, jsonArray);
                            listView.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String msg) {
                        toast(msg);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        connect.start();
        showProgressDialog("加载中。。。");
    }

    /**
     * Maps an order type to its detail screen: 1 to rescue, 2 to repair, 3 to appointment. The oid
     * travels as a string extra, so 42 is sent as "42".
     */
    public void lookInfo(int type, int oid) {
        Intent intent = null;
        if (type == 1) {
            intent = new Intent(this, OrderRescueActivityInfo.class);
        }
        if (type == 3) {
            intent = new Intent(this, OrderAppintmentActivityInfo.class);
        }
        if (type == 2) {
            intent = new Intent(this, OrderRepairActivityInfo.class);
        }
        intent.putExtra("oid", oid + "");
        startActivity(intent);

    }

    /**
     * Gson target for one element of the "data" array; field names must match the JSON keys, so a
     * car_plate key fills car_plate. Coordinates arrive as strings and are parsed in getView, so a
     * missing or non-numeric value surfaces there rather than during deserialisation.
     */
    class OrderRescue {
        private int oid;
        private int car_type;
        private String address, car_type_name, car_vehicle, car_brand, car_plate, user_nickname, lat, lng, create_time;
        private int type;
        private String type_name;
    }

    /**
     * Looks up every row widget on construction; getView and destory build a fresh holder per call
     * instead of caching one in the row's tag.
     */
    class ViewHolder {
        TextView text_carnum, text_cartype, text_car_pinpai, time, text_id, text_location;
        TextureMapView map;
        Button btn_ok, btn_lookinfo, btn_right_type;
        View view;

        ViewHolder(View view) {
            this.view = view;
            text_carnum = (TextView) view.findViewById(R.id.text_carnum);
            text_cartype = (TextView) view.findViewById(R.id.text_cartype);
            text_car_pinpai = (TextView) view.findViewById(R.id.text_car_pinpai);
            btn_right_type = (Button) view.findViewById(R.id.btn_right_type);
            time = (TextView) view.findViewById(R.id.time);
            text_id = (TextView) view.findViewById(R.id.text_id);
            text_location = (TextView) view.findViewById(R.id.text_location);
            map = (TextureMapView) view.findViewById(R.id.map);
            btn_ok = (Button) view.findViewById(R.id.btn_ok);
            btn_lookinfo = (Button) view.findViewById(R.id.btn_lookinfo);

            // Zoom buttons are hidden because the row map is a fixed preview; its gestures are
            // also switched off in getView.
            map.showZoomControls(false);
        }
    }

    /**
     * Adapts the raw JSONArray directly, deserialising one element per getView call, and keeps
     * each row it inflates in list_view so their map views can be destroyed later.
     */
    public class ItemAdapter extends BaseAdapter {
        Context context;
        JSONArray array_list;//声明JSons数组

        public ItemAdapter(Context context, JSONArray array_list) {
            this.context = context;
            this.array_list = array_list;
            list_view = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return array_list.length();
        }

        /**
         * For an out-of-range index or a non-object element this shows a toast and returns null.
         */
        @Override
        public JSONObject getItem(int position) {
            try {
                return array_list.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
                toast(e.toString());
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position doubles as the id.
            return position;
        }

        /**
         * Receives a row only when it is inflated and never drops one, so its size counts rows
         * created, not orders shown.
         */
        private ArrayList<View> list_view;

        /**
         * The tag set at inflation is the row itself, so a recycled convertView yields that same
         * row. Text, button tags and button listeners are rebound on each call before the
         * coordinate parse, so those always match the current position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View itemView;
            if (convertView != null) {
                itemView = (View) convertView.getTag();
            } else {
                itemView = ViewTool.getView(context, R.layout.list_item_order_rescue);
                itemView.setTag(itemView);
                // Adding the row only here, at inflation, keeps destory from reaching the same map
                // twice.
                list_view.add(itemView);
            }
            final ViewHolder viewHolder = new ViewHolder(itemView);
            JSONObject jsonObject = getItem(position);
            // Goes through the JSON text so Gson can fill the package-private fields of
            // OrderRescue.
            OrderRescue order = new Gson().fromJson(jsonObject.toString(), OrderRescue.class);

            viewHolder.text_carnum.setText(order.car_plate);
            viewHolder.text_cartype.setText(order.car_type_name);
            viewHolder.text_car_pinpai.setText(order.car_brand + " " + order.car_vehicle);
            viewHolder.btn_right_type.setText(order.type_name);
            viewHolder.time.setText(order.create_time);
            viewHolder.text_id.setText(order.user_nickname);
            viewHolder.text_location.setText(order.address);

            // The oid is kept as a string tag; both click handlers read it back from the clicked
            // view.
            viewHolder.btn_lookinfo.setTag(order.oid + "");
            viewHolder.btn_ok.setTag(order.oid + "");
            viewHolder.btn_lookinfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String oid = (String) v.getTag();
                    Intent intent = new Intent(OrderRescueActivity.this, OrderRescueActivityInfo.class);
                    intent.putExtra("oid", oid);
                    startActivity(intent);
                }
            });
            // The button is made unclickable before the request so repeat taps cannot send the
            // order twice; takeOrder disables it again and no code in this file sets it clickable
            // again.
            viewHolder.btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.btn_ok.setClickable(false);
                    try {
                        // If parsing fails or a value is missing, lat and lng keep the values
                        // from the previously clicked order.
                        lat = new Double(order.lat);
                        lng = new Double(order.lng);
                    } catch (NumberFormatException | NullPointerException e) {
                        e.printStackTrace();
                    }
                    // The destination passed on is the pair of activity fields just written;
                    // takeOrder captures them as finals for its success dialog's navigate button.
                    takeOrder(viewHolder.btn_ok, (String) v.getTag(), order.address, lat, lng);
                }
            });
            LatLng point;
            // Parsing throws NumberFormatException for text such as "abc" and NullPointerException
            // when the key was absent; either way the row is returned with its text and buttons
            // bound but none of the map setup below applied.
            try {
                point = new LatLng(new Double(order.lat), new Double(order.lng));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                toast("经纬度转换失败：" + e.toString());
                return itemView;
            } catch (NullPointerException e) {
                e.printStackTrace();
                toast("空指针异常：" + e.toString());
                return itemView;
            }
            // The map's my-location layer is reused to draw the order's position rather than the
            // device's; the MyLocationData set at the end of this method supplies the order
            // coordinates.
            viewHolder.map.getMap().setMyLocationEnabled(true);
            MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).build());
            viewHolder.map.getMap().setMapStatus(status);

            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.location_light);
            // NORMAL mode leaves the camera where setMapStatus put it, false hides the direction
            // arrow, and the two ints are the accuracy circle's fill and stroke colours.
            MyLocationConfiguration configuration
                    = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, bitmap, 0xAAFFFF88, 0xAA00FF00);
            viewHolder.map.getMap().setMyLocationConfiguration(configuration);

            final BaiduMap map = viewHolder.map.getMap();

            // Arguments are maximum then minimum, so the preview is held between levels 16 and 18.
            viewHolder.map.getMap().setMaxAndMinZoomLevel(18, 16);

            map.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
                @Override
                public void onMapDoubleClick(LatLng latLng) {
                    map.getMaxZoomLevel();
                    map.getMinZoomLevel();
                }
            });

            // A tap anywhere on the preview loads this row's order into the shared destination
            // fields and opens the navigation chooser; a failed number parse leaves the previous
            // lat and lng in place.
            map.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    endName = order.address;
                    try {
                        lat = new Double(order.lat);
                        lng = new Double(order.lng);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    navigationDialog(lat, lng, endName);
                }

                @Override
                public boolean onMapPoiClick(MapPoi mapPoi) {
                    return false;
                }
            });

            // With all gestures off the map cannot be panned, zoomed or tilted, which keeps it
            // centred on the order; taps still reach the click listener above.
            UiSettings settings = viewHolder.map.getMap().getUiSettings();
            settings.setScrollGesturesEnabled(false);
            settings.setZoomGesturesEnabled(false);
            settings.setOverlookingGesturesEnabled(false);
            settings.setAllGesturesEnabled(false);

            // Accuracy 0.01 keeps the accuracy circle tiny and direction is fixed at 0, so the
            // icon sits on the order's coordinates.
            MyLocationData data = new MyLocationData.Builder()
                    .accuracy(0.01f)
                    .latitude(Str.atodouble(order.lat))
                    .longitude(Str.atodouble(order.lng))
                    .direction(0).build();
            viewHolder.map.getMap().setMyLocationData(data);

            return itemView;
        }

        /**
         * Visits each row ever inflated, reaches its TextureMapView through a new holder and calls
         * onDestroy so the map is released with the activity.
         */
        public void destory() {
            for (int i = 0; i < list_view.size(); i++) {
                View view = list_view.get(i);
                ViewHolder viewHolder = new ViewHolder(view);
                viewHolder.map.onDestroy();
            }
        }

        public class MyLocationListener extends BDAbstractLocationListener {
            BaiduMap mBaiduMap;

            public MyLocationListener(BaiduMap mBaiduMap) {


            }

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Returns without changes when either the fix or the target map is null.
                if (bdLocation == null || mBaiduMap == null) {
                    return;
                }
                MyLocationData data = new MyLocationData.Builder()
                        .accuracy(bdLocation.getRadius())
                        .direction(bdLocation.getDirection()).latitude(bdLocation.getLatitude())
                        .longitude(bdLocation.getLongitude()).build();
                mBaiduMap.setMyLocationData(data);
            }
        }
    }


    /**
     * Stores the destination first, so onClick later reads these values even when the dialog is
     * refused here. While isFirstLocation is still true there is no start point yet, so only a
     * toast is shown.
     */
    private void navigationDialog(double lat, double lng, String endName) {
        this.lat = lat;
        this.lng = lng;
        this.endName = endName;
        if (isFirstLocation) {
            toast("定位未完成");
            return;
        }
        // The layout is inflated anew on each call and set as the reused dialog's content, so the
        // listeners attached at the end bind to the fresh buttons.
        View v = getLayoutInflater().inflate(R.layout.dlg_nagivation_select, null);
        Button btnBaidu = (Button) v.findViewById(R.id.dlg_item_baidu);
        Button btnGaode = (Button) v.findViewById(R.id.dlg_item_gaode);
        Button btnTencent = (Button) v.findViewById(R.id.dlg_item_tencent);
        Button btnCancel = (Button) v.findViewById(R.id.dlg_item_cancel);

        if (dialog_ni == null) {
            dialog_ni = new Dialog(this, R.style.transparentFrameWindowStyle);
        }
        dialog_ni.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Window window = dialog_ni.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // y is set to the display height and width to match parent, so the chooser spans the
        // screen width and is pushed toward the bottom edge; onWindowAttributesChanged applies
        // these attributes.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = LinearLayout.LayoutParams.MATCH_PARENT;
        wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialog_ni.onWindowAttributesChanged(wl);
        dialog_ni.setCanceledOnTouchOutside(true);
        dialog_ni.show();
        btnBaidu.setOnClickListener(this);
        btnGaode.setOnClickListener(this);
        btnTencent.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Called through showDialog; for DIALOG_GPS it builds the prompt whose positive button opens
     * the system location settings with request code 1200, while the negative button only closes
     * it. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_GPS) {
            Dialog dialog;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dialog = builder
                    .setTitle("提示")
                    .setMessage("GPS功能未开启，请先开启GPS")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 1200);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onClick(View v) {
        // Each map-app button cancels the dialog and starts navigation from the device fix
        // (start_lat, start_lng, startName) to the stored destination (lat, lng, endName). When
        // the target app is absent, startActivity throws ActivityNotFoundException, which is
        // caught and turned into a toast.
        switch (v.getId()) {
            case R.id.dlg_item_baidu:
                dialog_ni.cancel();
                LatLng sLatLng = new LatLng(start_lat, start_lng);
                LatLng latLng = new LatLng(lat, lng);

                LatLng p1  = MapUtil.GCJ02ToBD09(sLatLng);//百度地图
                LatLng p2  = MapUtil.GCJ02ToBD09(latLng);


                double[] p3 = MapUtil.bdToGaoDe(start_lat,start_lng);//高德地图
                double[] p4 = MapUtil.bdToGaoDe(lat,lng);

                try {
                    MapUtil.startBaiDuNaviNew(this,start_lat,start_lng,startName,lat, lng, endName);
                } catch (ActivityNotFoundException e) {
                    toast("调用导航失败，请安装百度地图");
                }
                break;
            case R.id.dlg_item_gaode:
                dialog_ni.cancel();
                double p5[] = {start_lat,start_lng};
                double p6[] = {lat,lng};
                try {

                    MapUtil.openGaoDeNavi(this,p5[0],p5[1],startName,p6[0],p6[1],endName);
                } catch (ActivityNotFoundException e) {
                    toast("调用导航失败，请安装高德地图");
                }
                break;
            case R.id.dlg_item_tencent:
                dialog_ni.cancel();
                // This branch alone passes coordinates converted by MapUtil.bdToGaoDe; the other
                // two branches pass the stored values unchanged.
                double p7[] = MapUtil.bdToGaoDe(start_lat,start_lng);
                double p8[] = MapUtil.bdToGaoDe(lat,lng);
                double p9[] = {start_lat,start_lng};
                double p0[] = {lat,lng};
                try {

                    MapUtil.openTencentMap(this,p7[0],p7[1],startName,p8[0],p8[1],endName);
                } catch (ActivityNotFoundException e) {
                    toast("调用导航失败，请安装腾讯地图");
                }
                break;
            case R.id.dlg_item_cancel:
                dialog_ni.cancel();
                break;
        }
    }

    /**
     * Sends oid as a GET parameter and makes the button unclickable both when the request starts
     * and when the reply arrives. On code 200 a dialog shows the server message: confirming or
     * cancelling it refreshes the list, while its navigate button opens the chooser for this
     * order. 401 goes to enterError, 503 reports missing rescue qualification, and any other code
     * shows nothing.
     */
    public void takeOrder(final Button button, String oid, final String toLocartion, final double lat, final double lng) {
        XConnect connect = new XConnect("http://www.carservice.example/api/v1/take_order", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                button.setClickable(false);
                // An empty reply counts as a failed request and is rejected before any JSON
                // parsing.
                if (text.length() == 0) {
                    toast("获取数据失败");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        Dialog dialog = new AlertDialog.Builder(getActivity())
                                .setTitle("提示").setMessage(msg)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        refreshInfo();
                                    }
                                }).setNegativeButton("导航", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        navigationDialog(lat, lng, toLocartion);
                                    }
                                }).create();
                        // Back-key or outside-tap cancellation also refreshes, so only the
                        // navigate button leaves the dialog without reloading the orders.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                refreshInfo();
                            }
                        });
                        dialog.show();
                    } else if (code == 401) {
                        enterError();
                    } else if (code == 503) {
                        showInfoDialog("提示", "你还没有救援资质");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(e.toString());
                }
            }
        });
        connect.addGetParmeter("oid", oid);
        connect.start();
        showProgressDialog("请稍候。。。");
        button.setClickable(false);
    }


    /**
     * 实现定位回调监听
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        /**
         * Called by the LocationClient at the configured intervals. The first GPS, network or
         * offline result clears isFirstLocation, which unlocks navigationDialog, and
         * BaseConfig.addressName is taken from that first fix only.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only GPS, network and offline results carry a position, so failed callbacks leave
            // BaseConfig and the start fields at the last fix.
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation) {
                BaseConfig.latitude = location.getLatitude(); // 获取纬度信息
                BaseConfig.longitude = location.getLongitude(); // 获取经度信息
                start_lat = location.getLatitude();
                start_lng = location.getLongitude();
            }
            Log.i(TAG, "onReceiveLocation: 经纬度获取成功" + location.getLocType());
            // Radius, coordinate type and error code are copied on each callback, so after a
            // failure BaseConfig reports the failing code alongside the last good coordinates.
            BaseConfig.radius = location.getRadius(); // 获取定位精准度
            BaseConfig.coorType = location.getCoorType();
            // 定位结果
            BaseConfig.errorCode = location.getLocType();

            // The buffer feeds only the log line below.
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
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                // GPS定位结果
                if (isFirstLocation) {
                    isFirstLocation = false;
                    BaseConfig.addressName = location.getAddrStr();    //获取详细地址信息

                }

                sb.append("\nspeed : ");
                sb.append(location.getSpeed()); // 单位：公里每小时
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
                // Each GPS callback re-saves addressName and copies it into startName, but
                // addressName itself changes only on the first fix, so later GPS results write the
                // same address. Network results save the preference without setting startName.
                SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(getActivity());
                preferencesUtil.setString("addressName", BaseConfig.addressName);
                startName = BaseConfig.addressName;
                sb.append("\nheight : ");
                sb.append(location.getAltitude()); // 单位：米
                sb.append("\ndirection : ");
                sb.append(location.getDirection()); // 单位度
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append("\ndescribe : ");
                sb.append("gps定位成功");

            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                // 网络定位结果
                if (isFirstLocation) {
                    isFirstLocation = false;
                    BaseConfig.addressName = location.getAddrStr();    //获取详细地址信息

                }
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                //运营商信息
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");
                SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(getActivity());
                preferencesUtil.setString("addressName", BaseConfig.addressName);


            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                // 离线定位结果
                if (isFirstLocation) {
                    // An offline fix may lack an address; a null one leaves BaseConfig.addressName
                    // and the stored preference unchanged, though the first-fix flag is still
                    // cleared.
                    if (location.getAddrStr() != null) {
                        BaseConfig.addressName = location.getAddrStr();
                        SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(getActivity());
                        preferencesUtil.setString("addressName", BaseConfig.addressName);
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
            sb.append(location.getLocationDescribe()); // 位置语义化信息
            // The POI list is requested through setIsNeedLocationPoiList; each entry is logged
            // with its id, name and rank.
            List<Poi> list = location.getPoiList(); // POI数据
            if (list != null) {
                sb.append("\npoilist size = : ");
                sb.append(list.size());
                for (Poi p : list) {
                    sb.append("\npoi= : ");
                    sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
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
