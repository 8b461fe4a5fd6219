/*
 * Tracks the device position and hands a chosen destination to an external map app. The
 * LocationClient is set up with gcj02 coordinates and high accuracy, and it calls
 * MyLocationListener.onReceiveLocation for each result. The isFirstLocation flag links the two
 * halves: it stays true until the first GPS, network or offline fix, and navigationDialog refuses
 * to open until then. The dialog's buttons lead back to onClick, which launches the chosen app
 * with the stored start point and destination.
 */
package com.lormevio.xiucheche.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.lormevio.xiucheche.BaseConfig;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.ToolbarActivity;
import com.lormevio.xiucheche.utils.MapUtil;
import com.xl.game.tool.SharedPreferencesUtil;

import java.util.List;

/**
 * Starts location updates on create (stopped on destroy) and stores each fix in BaseConfig and in
 * the start point. It offers navigation to a destination through the Baidu, Amap or Tencent map apps.
 */
public class LocationActivity extends ToolbarActivity implements View.OnClickListener {
    private int DIALOG_GPS = 1001;
    private static final String TAG = "LocationActivity";

    LocationClient locationClient;
    private Dialog dialog_ni;
    /**
     * Stays true until the first successful fix and is reset in onCreate. While it is true, the
     * next successful fix sets BaseConfig.addressName, and navigationDialog will not open.
     */
    private boolean isFirstLocation = true;
    /**
     * start_lat and start_lng hold the latest valid fix. lat and lng hold the destination that
     * navigationDialog stores and onClick reads.
     */
    private double start_lat, start_lng, lat, lng;
    /**
     * startName is set only on a GPS fix; endName is set by navigationDialog.
     */
    private String startName, endName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the client starts, so the first successful callback is treated as the first
        // fix.
        isFirstLocation = true;
        initLocationOption();
    }


    private void initLocationOption() {
        // 定位初始化
        locationClient = new LocationClient(getApplicationContext());

        // 设置定位参数
        LocationClientOption option = new LocationClientOption();
        // The listener is registered before setLocOption and start, so it receives the very first
        // result.
        MyLocationListener mMyLocationListener = new MyLocationListener();
        locationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度
        option.setCoorType("gcj02");// 国内坐标系
        option.setScanSpan(1000);// 定位请求间隔
        option.setIsNeedAddress(true);// 获取详细地址信息
        option.setIsNeedLocationDescribe(true);// 获取位置描述
        option.setNeedDeviceDirect(true);// 方向
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.SetIgnoreCacheException(false);
        option.setOpenGps(true); // 打开gps
        option.setIsNeedAltitude(false);// 不获取高度信息
        option.setOpenAutoNotifyMode();
        option.setOpenAutoNotifyMode(3000, 1, 1);
        locationClient.setLocOption(option);
        // 开始定位
        locationClient.start();
    }

    @Override
    protected void onDestroy() {
        // 停止定位，不再回调已销毁的界面
        locationClient.stop();
        super.onDestroy();
    }

    // 百度地图定位监听函数
    public class MyLocationListener extends BDAbstractLocationListener {

        /**
         * Every result, successful or not, updates the radius, coordinate type and error code in
         * BaseConfig and is written to the log. Only a GPS, network or offline result touches the
         * coordinates and the address.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // BaseConfig coordinates and the start point update only for a GPS, network or offline
            // fix; a failure result keeps the last valid ones.
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation) {
                BaseConfig.latitude = location.getLatitude();
                BaseConfig.longitude = location.getLongitude();
                start_lat = location.getLatitude();
                start_lng = location.getLongitude();
            }
            //	信息获取成功
            Log.i(TAG, "onReceiveLocation: 经纬度获取成功" + location.getLocType());
            // Set for every result. After a failed attempt, BaseConfig.errorCode holds the failure
            // type while the latitude and longitude still hold the last valid fix.
            BaseConfig.radius = location.getRadius();
            BaseConfig.coorType = location.getCoorType();
            BaseConfig.errorCode = location.getLocType();
            // sb only feeds the log line below.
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
            if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
                // Only the first successful fix sets the address. Later GPS fixes keep it and save
                // it to SharedPreferences under addressName again.
                if (isFirstLocation) {
                    isFirstLocation = false;
                    BaseConfig.addressName = location.getAddrStr();
                }
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());// 速度 单位：km/h
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
                String addr = location.getAddrStr();
                SharedPreferencesUtil util = new SharedPreferencesUtil(getActivity());
                util.setString("addressName", BaseConfig.addressName);

                // startName is assigned only in this GPS branch. A network or offline fix leaves
                // the navigation start label as it was, which is null before any GPS fix.
                startName = BaseConfig.addressName;
                sb.append("\nheight : ");
                sb.append(location.getAltitude());// 单位：米
                sb.append("\ndirection : ");
                sb.append(location.getDirection());// 单位度
                sb.append("\naddr : ");
                sb.append(addr);
                sb.append("\ndescribe : ");
                sb.append("gps定位成功");
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                if (isFirstLocation) {
                    isFirstLocation = false;
                    BaseConfig.addressName = location.getAddrStr();
                }

                sb.append("\naddr : ");
                String addr = location.getAddrStr();
                sb.append(addr);
                // 运营商信息
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");
                // Saves BaseConfig.addressName on every network fix, not only the first. This
                // listener sets that value only on the first fix.
                SharedPreferencesUtil util = new SharedPreferencesUtil(getActivity());
                util.setString("addressName", BaseConfig.addressName);

            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
                if (isFirstLocation) {
                    isFirstLocation = false;
                    // A null offline address leaves BaseConfig.addressName unchanged. Because
                    // isFirstLocation is already false by then, a later fix will not fill the
                    // address in.
                    if (location.getAddrStr() != null) {
                        BaseConfig.addressName = location.getAddrStr();
                        SharedPreferencesUtil util = new SharedPreferencesUtil(getActivity());
                        util.setString("addressName", BaseConfig.addressName);
                    }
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
            sb.append(location.getLocationDescribe());// 位置语义化信息
            List<Poi> list = location.getPoiList();// POI数据
            // The POI list is requested in the options but can still be null, so it is logged only
            // when present.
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

            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
        }
    }

    /**
     * Stores the destination before the readiness check, so onClick always reads these values. If
     * no fix has arrived yet, it shows a toast and returns without a dialog.
     */
    private void navigationDialog(double lat, double lng, String name) {
        this.lat = lat;
        this.lng = lng;
        this.endName = name;

        if (isFirstLocation) {
            toast("定位未完成");
            return;
        }

        LayoutInflater layoutInflater = getLayoutInflater();
        final View dlg_activity = layoutInflater.inflate(
                R.layout.dlg_nagivation_select, null);
        Button dlg_item_baidu = (Button) dlg_activity
                .findViewById(R.id.dlg_item_baidu);
        Button dlg_item_gaode = (Button) dlg_activity
                .findViewById(R.id.dlg_item_gaode);
        Button dlg_item_tencent = (Button) dlg_activity
                .findViewById(R.id.dlg_item_tencent);
        Button dlg_item_cancel = (Button) dlg_activity
                .findViewById(R.id.dlg_item_cancel);
        // The Dialog is created once and reused. Each call sets a newly inflated content view, so
        // the listeners below attach to the buttons currently shown.
        if (dialog_ni == null) {
            dialog_ni = new Dialog(LocationActivity.this,
                    R.style.transparentFrameWindowStyle);
        }
        dialog_ni.setContentView(dlg_activity, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        Window window = dialog_ni.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        // The offset and full-width size are written into the window's attributes and applied
        // through onWindowAttributesChanged below. The y offset equals the display height.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 设置显示位置
        dialog_ni.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog_ni.setCanceledOnTouchOutside(true);
        dialog_ni.show();
        // All four buttons point at this activity, whose onClick tells them apart by view id.
        dlg_item_baidu.setOnClickListener(LocationActivity.this);
        dlg_item_gaode.setOnClickListener(LocationActivity.this);
        dlg_item_tencent.setOnClickListener(LocationActivity.this);
        dlg_item_cancel.setOnClickListener(LocationActivity.this);

    }


    @Override
    public void onClick(View v) {

        // Each navigation branch cancels the dialog first and then starts the map app. A missing
        // app surfaces as ActivityNotFoundException and becomes a toast asking the user to install
        // that app.
        switch (v.getId()) {

            case R.id.dlg_item_baidu:
                dialog_ni.cancel();
                LatLng startBaiduLatLng = new LatLng(start_lat, start_lng);
                LatLng endBaiduLatlng = new LatLng(this.lat, this.lng);
                //在百度地图内使用百度地图的途径的话,不需要转化
                MapUtil.GCJ02ToBD09(startBaiduLatLng);
                MapUtil.GCJ02ToBD09(endBaiduLatlng);
                MapUtil.bdToGaoDe(start_lat, start_lng);
                MapUtil.bdToGaoDe(this.lat, this.lng);
                try {
                    MapUtil.startBaiDuNaviNew(this, start_lat, start_lng, startName, this.lat, this.lng, endName);
                } catch (ActivityNotFoundException e) {
                    toast("调用导航失败，请安装百度地图");
                }
                break;
            case R.id.dlg_item_gaode:
                dialog_ni.cancel();
                double[] Gaode_start_pos = {start_lat, start_lng};
                double[] Gaode_end_pos = {this.lat, this.lng};
                try {
                    MapUtil.openGaoDeNavi(this, Gaode_start_pos[0], Gaode_start_pos[1], startName, Gaode_end_pos[0], Gaode_end_pos[1], endName);
                } catch (ActivityNotFoundException e) {
                    toast("调用导航失败，请安装高德地图");
                }
                break;
            case R.id.dlg_item_tencent:
                dialog_ni.cancel();
                // 腾讯地图传入GCJ-02或百度坐标系
                MapUtil.bdToGaoDe(start_lat,
                        start_lng);
                MapUtil.bdToGaoDe(this.lat, this.lng);
                try {
                    MapUtil.openTencentMap(this, start_lat, start_lng,
                            startName, this.lat, this.lng, endName);
                } catch (ActivityNotFoundException e) {
                    toast("调用导航失败，请安装腾讯地图");
                }
                break;
            case R.id.dlg_item_cancel:
                // Cancel only dismisses the dialog. The stored destination stays until the next
                // navigationDialog call.
                dialog_ni.cancel();
                break;
        }
    }
}
