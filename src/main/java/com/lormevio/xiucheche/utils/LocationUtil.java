/*
 * Wraps a Baidu LocationClient and a navigation-app picker for one BaseActivity. init builds the
 * client, its options and the inner listener; start, stop and restart only work after init,
 * because locationClient stays null until then. Each location report copies coordinates, accuracy
 * and error code into BaseConfig statics and stores the address under the "addressName"
 * preference. A GPS, network or offline fix also sets the start point and the locationSuccess
 * flag, and the report is passed to the optional OnLocationListener. navigationDialog keeps the
 * destination and, once a fix has arrived, shows a bottom dialog whose buttons onClick turns into
 * MapUtil calls for Baidu, Gaode or Tencent navigation.
 */
package com.lormevio.xiucheche.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.lormevio.xiucheche.BaseActivity;
import com.lormevio.xiucheche.BaseConfig;
import com.lormevio.xiucheche.R;
import com.xl.game.tool.SharedPreferencesUtil;
import com.xl.game.tool.ViewTool;

import java.util.List;

public class LocationUtil implements View.OnClickListener{
    /**
     * Tag used by every Log.i call in this class.
     */
    private static final String TAG = "LocationActivity";
   //定位相关
    LocationClient locationClient;
    /**
     * startName is assigned only on a GPS fix, so after network or offline fixes alone it is still
     * null when passed to the navigation apps.
     */
    private String startName,endName;//起始位置，目的地
    /**
     * Origin for navigation, taken from the last GPS, network or offline fix; both are 0.0 until
     * the first such fix arrives.
     */
    private double start_lat,start_lng;
    private double lat,lng;//目的地坐标
    private int DIALOG_GPS = 1001;//GPS定位
    BaseActivity activity;
    private Dialog dialog_ni;
    /**
     * Set to true by any of the three fix types and never set back to false, so a later failed
     * report does not stop navigationDialog.
     */
    private boolean  locationSuccess;
    /**
     * Stays null when init() is called without a listener; every callback site checks for null
     * first.
     */
    private OnLocationListener listener;
    public interface  OnLocationListener{
        /**
         * The listener receives the same address string as both location and address.
         */
        void locationSuccess(String location,String address,double latitude,double longitude);//address:具体到门牌号
        void locationError(Exception e);
    }
    public LocationUtil(BaseActivity activity){
        this.activity=activity;
    }

    public void init() {
        initLocationOption();
    }
    /**
     * The listener is stored before the client is built; reports read the field each time, so it
     * can also be swapped later.
     */
    public void init(OnLocationListener listener){
        this.listener=listener;
        init();
    }
    //重新定位
    public void restart() {
        locationClient.restart();
    }

    /**
     * Each call creates a new LocationClient with its own listener; an earlier client is not
     * stopped here.
     */
    private void initLocationOption() {
        //定位初始化
        locationClient = new LocationClient(activity.getApplicationContext());//定位客户端，注册监听器
        LocationClientOption option = new LocationClientOption();//定位相关设置
        MyLocationListener myListener = new MyLocationListener();//定位监听器
        locationClient.registerLocationListener(myListener);
        //高精度定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //返回国测局坐标
        option.setCoorType("gcj02");
        //定位请求的间隔，单位ms
        option.setScanSpan(1000);
        // Address and description are requested so getAddrStr and getLocationDescribe have content
        // in the listener.
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);

        option.setNeedDeviceDirect(true);
        //可选，设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setLocationNotify(false);
        //可选，设置是否在stop的时候杀死定位进程
        option.setIgnoreKillProcess(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        //可选，设置是否收集Crash信息
        option.SetIgnoreCacheException(false);
        //可选，设置是否开启Gps定位
        option.setOpenGps(true);
        //设置定位优先级
        option.setPriority(1);
        option.setIsNeedAltitude(false);
        //开启自动回调位置模式
        option.setOpenAutoNotifyMode();
        option.setOpenAutoNotifyMode(3000, 1, 1);
        locationClient.setLocOption(option);
    }

    public void start() {
        locationClient.start();//启动定位
    }

    public void stop() {
        locationClient.stop();//停止定位
    }

    /**
     * The destination is stored before the locationSuccess check, so it is kept even when the
     * toast path returns early.
     */
    public void navigationDialog(double lat, double lng,String endName){
        this.lat = lat;
        this.lng = lng;
        this.endName=endName;
        if (!locationSuccess){
            activity.toast("定位未完成");
            return;
        }
        View view= ViewTool.getView(activity,R.layout.dlg_nagivation_select);
        Button baidu = view.findViewById(R.id.dlg_item_baidu);
        Button gaode = view.findViewById(R.id.dlg_item_gaode);
        Button tencent = view.findViewById(R.id.dlg_item_tencent);
        Button cancel = view.findViewById(R.id.dlg_item_cancel);
        // The Dialog is created once and reused; its content view is replaced with a freshly
        // inflated layout on each call.
        if (dialog_ni==null){
            dialog_ni = new Dialog(activity,R.style.transparentFrameWindowStyle);
        }
        dialog_ni.setContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog_ni.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // y is offset by the full display height, and width is set to MATCH_PARENT, so the picker
        // shows as a full-width panel at the bottom.
        wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog_ni.onWindowAttributesChanged(wl);
        dialog_ni.setCanceledOnTouchOutside(true);
        dialog_ni.show();
        // Clicks are routed to onClick through the button ids.
        baidu.setOnClickListener(this);
        gaode.setOnClickListener(this);
        tencent.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every handled branch cancels the dialog before launching; an id not listed here does
        // nothing.
        switch (v.getId()){
            case R.id.dlg_item_baidu:
                dialog_ni.cancel();
                // The route that is launched uses start_lat/start_lng and lat/lng as they are
                // stored, in GCJ-02.
                LatLng point = new LatLng(start_lat,start_lng);
                LatLng point2 = new LatLng(lat,lng);
                MapUtil.GCJ02ToBD09(point);
                MapUtil.GCJ02ToBD09(point2);
                //百度坐标转高德坐标

                MapUtil.bdToGaoDe(start_lat,start_lng);
                MapUtil.bdToGaoDe(lat,lng);
                // ActivityNotFoundException means the map app is not installed, so the user gets a
                // toast instead of a crash.
                try {
                    MapUtil.startBaiDuNaviNew(activity, start_lat, start_lng,startName,
                            lat, lng,endName);
                } catch (ActivityNotFoundException e) {
                    activity.toast( "调用导航失败，请安装百度地图");
                }
                break;
            case R.id.dlg_item_cancel:
                dialog_ni.cancel();
                break;
            case R.id.dlg_item_gaode:
                dialog_ni.cancel();


                // Gaode receives the stored GCJ-02 start and destination directly.
                double [] p3 = {start_lat,start_lng};
                double [] p4 = {lat,lng};
                try {
                    MapUtil.openGaoDeNavi(activity,p3[0],p3[1],startName, p4[0],p4[1],endName);
                } catch (ActivityNotFoundException e) {
                    activity.toast( "调用导航失败，请安装高德地图");
                }
                break;
            case R.id.dlg_item_tencent:
                dialog_ni.cancel();
                MapUtil.bdToGaoDe(start_lat,start_lng);
                MapUtil.bdToGaoDe(lat,lng);
                // Tencent is launched with the same stored coordinates and names as the other
                // apps.
                try {
                    MapUtil.openTencentMap(activity, start_lat,start_lng,startName, lat,lng,endName);
                } catch (ActivityNotFoundException e) {
                    activity.toast( "调用导航失败，请安装腾讯地图");
                }
                break;
        }
    }

    /**
     * 实现定位回调监听
     */

    public class MyLocationListener extends BDAbstractLocationListener {
        /**
         * Runs for every report, including failures. Only a fix of type 61, 161 or 66 replaces
         * the coordinates in BaseConfig and start_lat/start_lng.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
//Receive Location
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation) {
                // BaseConfig coordinates are shared app-wide, so any reader sees the latest fix;
                // failed reports leave the previous values in place.
                BaseConfig.latitude=location.getLatitude();
                BaseConfig.longitude=location.getLongitude();
                start_lat=location.getLatitude();
                start_lng=location.getLongitude();
            }
            // Logged for every report, whatever its type.
            Log.i(TAG, "onReceiveLocation: 经纬度获取成功"+location.getLocType());
            // Radius, coordinate type and error code are copied from every report, failures
            // included, so BaseConfig.errorCode always holds the latest loc type.
            BaseConfig.radius=location.getRadius();
            BaseConfig.coorType=location.getCoorType();
//获取定位类型、定位错误返回码
            BaseConfig.errorCode=location.getLocType();
            // The buffer only builds a diagnostic text that is logged at the end of this method.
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
                // A GPS fix is the only branch that also updates startName, after saving the
                // address to BaseConfig and the preferences.
                locationSuccess=true;
                BaseConfig.addressName=location.getAddrStr();
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
                new SharedPreferencesUtil(activity).setString("addressName",BaseConfig.addressName);
                startName=BaseConfig.addressName;
                sb.append("\nheight : ");
                sb.append(location.getAltitude());
                sb.append("\ndirection : ");
                sb.append(location.getDirection());
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append("\ndescribe : ");
                sb.append("gps定位成功");
                if (listener!=null){
                    listener.locationSuccess(location.getAddrStr(),location.getAddrStr(),
                            location.getLatitude(),location.getLongitude());
                }
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
//网络定位
                locationSuccess=true;
                // A network fix saves the address but leaves startName unchanged.
                BaseConfig.addressName=location.getAddrStr();
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
//运营商信息
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");
                new SharedPreferencesUtil(activity).setString("addressName",BaseConfig.addressName);
                if (listener!=null){
                    listener.locationSuccess(location.getAddrStr(),location.getAddrStr(),
                            location.getLatitude(),location.getLongitude());
                }
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                locationSuccess=true;
                // On an offline fix the stored address is only replaced when one is present; the
                // listener is still called, possibly with a null address.
                if (location.getAddrStr()!=null){
                    BaseConfig.addressName=location.getAddrStr();
                    new SharedPreferencesUtil(activity).setString("addressName",BaseConfig.addressName);
                }

                sb.append("\ndescribe : ");
                sb.append("离线定位成功，离线定位结果也是有效的");
                if (listener!=null){
                    listener.locationSuccess(location.getAddrStr(),location.getAddrStr(),
                            location.getLatitude(),location.getLongitude());
                }

            } else if (location.getLocType() == BDLocation.TypeServerError) {
                sb.append("\ndescribe : ");
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                // On error types only the listener is told; the stored coordinates,
                // locationSuccess and the address stay as they were, and other loc types get no
                // callback at all.
                if (listener!=null){
                    listener.locationError(new Exception("服务端定位失败"));
                }
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                sb.append("\ndescribe : ");
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
                if (listener!=null){
                    listener.locationError(new Exception("网络定位失败"));
                }
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                sb.append("\ndescribe : ");
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                if (listener!=null){
                    listener.locationError(new Exception("无法获取有效的定位依据"));
                }
            }
            sb.append("\nlocationdescribe : ");
            sb.append(location.getLocationDescribe());
            // The POI list can be null; each entry is logged as id, name and rank.
            List<Poi> list = location.getPoiList();
// POI数据
            if (list != null) {
                sb.append("\npoilist size = : ");
                sb.append(list.size());
                for (Poi p : list) {
                    sb.append("\npoi= : ");
                    sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
                }
            }
            Log.i(TAG, "onReceiveLocation: "+sb.toString());
            if (location != null) {
//构造定位数据
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .direction(location.getDirection())
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
            } else {
                Log.i(TAG, "onReceiveLocation: location is null");
            }
        }
    }
}
