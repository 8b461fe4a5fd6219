/*
 * Shows a map so the user can pick a latitude and longitude, then returns them to the caller.
 * onCreate sets up the location layer and starts LocationUtil, which recenters the map and marks
 * the device position on each fix. It also starts GpsHelper, which restarts LocationUtil when GPS
 * turns on. Map movements copy the map center into location_lat and location_lng and into the
 * coordinate text, so the returned point is whatever was set last, by a fix or by a drag. The
 * toolbar_massage button returns those values as "lat" and "lng" with RESULT_OK, and back finishes
 * without setting a result.
 */
package com.lormevio.xiucheche.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lormevio.xiucheche.BaseActivity;
import com.lormevio.xiucheche.BaseConfig;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.utils.GpsHelper;
import com.lormevio.xiucheche.utils.LocationUtil;

public class MapLocationActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MapLocationActivity";

    private MapView mapView;
    TextView text_latlng;
    private Button toolbar_massage;
    private TextView toolbar_text;
    private LinearLayout toolbar;
    private ImageView toolbar_back;
    /**
     * Selected point. It stays 0,0 until a location fix or a map movement sets it, so confirming
     * before either happens returns 0,0.
     */
    double location_lat,location_lng;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initView();
        // initLoc must run after initView, because it reads mapView.
        initLoc();
        toolbar_text.setText("设置经纬度");

        // Created here because onResume, which runs after onCreate, calls locationUtil.start() and
        // needs this field set.
        locationUtil = new LocationUtil(this);
        locationUtil.init(new LocationUtil.OnLocationListener() {
            @Override
            public void locationSuccess(String address, String city, double lat, double lng) {
                // Each fix recenters the map, draws the location dot, and also writes the fix into
                // the fields. A 0,0 fix is not centered but still overwrites the fields with 0,0.
                setUserMapCenter(lat, lng);
                setMapLocation(lat, lng);
                location_lat = lat;
                location_lng = lng;
            }

            @Override
            public void locationError(Exception e) {
                toast("地图定位出错");
            }
        });
        //监视GPS
        gpsHelper = new GpsHelper(this);
        gpsHelper.setOnGpsChangeListener(new GpsHelper.OnGpsChangeListener() {
            @Override
            public void onGpsChange(boolean isOPen) {
                // Only a change to on restarts location. Turning GPS off leaves the location
                // client as it is.
                if(isOPen)
                    locationUtil.start();
            }
        });
        gpsHelper.start();

        // baiduMap is assigned only here. setMapLocation and setUserMapCenter both use it, so
        // location callbacks rely on onCreate having reached this line.
        baiduMap = mapView.getMap();
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            /**
             * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
             * @param mapStatus 地图状态改变开始时的地图状态
             */
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            /**
             * 地图状态变化中
             * @param mapStatus 当前的地图状态
             */
            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                // While the map moves, its center becomes the selected point and is shown with six
                // decimals; for example, 31.2304161 prints as 31.230416.
                LatLng latLng = mapStatus.target;
                location_lat = latLng.latitude;
                location_lng = latLng.longitude;
                text_latlng.setText(String.format("%.6f, %.6f", latLng.latitude, latLng.longitude));
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

            }

            /**
             * 地图状态改变结束
             * @param mapStatus 地图状态改变结束后的地图状态
             */
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // The final center is stored again, so the returned point matches where the map
                // came to rest.
                LatLng latLng = mapStatus.target;
                location_lat = latLng.latitude;
                location_lng = latLng.longitude;
                text_latlng.setText(String.format("%.6f, %.6f", latLng.latitude, latLng.longitude));
            }
        });
    }

    private void initView() {
        mapView = (MapView) findViewById(R.id.mapView);
        text_latlng = (TextView) findViewById(R.id.text_latlng);
        toolbar_massage = (Button) findViewById(R.id.toolbar_massage);
        toolbar_massage.setOnClickListener(this);
        toolbar_text = (TextView) findViewById(R.id.toolbar_text);
        toolbar = (LinearLayout) findViewById(R.id.toolbar);
        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(this);
    }

    BaiduMap baiduMap;
    LocationUtil locationUtil;
    GpsHelper gpsHelper;
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Location restarts on every resume. onPause pauses only the map view, and the location
        // client is stopped only in onDestroy.
        locationUtil.start();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
    /**
     * @return 返回地图中心点经纬度
     */
    LatLng getMapCenter() {
        // Reads the center directly from the map, independent of location_lat and location_lng.
        return mapView.getMap().getMapStatus().target;
    }

    /**
     * 在地图上显示当前位置
     */
    private void setMapLocation(double latitude, double longitude) {
        // Accuracy 0.01 gives the dot an almost zero accuracy radius, and direction 0 gives it a
        // fixed heading.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(0.01f)
                .latitude(latitude)
                .longitude(longitude)
                .direction(0).build();
        baiduMap.setMyLocationData(locData);
    }
    /**
     * 设置地图中心
     */
    private void setUserMapCenter(double latitude, double longitude) {
        Log.i(TAG, "setUserMapCenter : lat : " + latitude + " lon : " + longitude);
        //当定位失败时 经纬度定位为0
        if (latitude == 0 && longitude == 0) {
            // The fix is skipped only when both coordinates are exactly 0. A point with only one
            // zero coordinate is still centered.
            toast("定位未完成");
            return;
        }
        // Only non-zero fixes are written to the shared BaseConfig latitude and longitude.
        BaseConfig.latitude = latitude;
        BaseConfig.longitude = longitude;
        LatLng latLng = new LatLng(latitude, longitude);
        MapStatusUpdate update = MapStatusUpdateFactory
                .newMapStatus(new MapStatus.Builder().target(latLng).build());
        baiduMap.setMapStatus(update);
    }

    /**
     * 设置定位图标方式
     */
    private void initLoc() {
        mapView.getMap().setMyLocationEnabled(true);
        // 设置定位图层配置信息，只有先允许定位图层后设置定位图层配置信息才会生效
        try {
            BaiduMap baiduMap = mapView.getMap();
            baiduMap.setMyLocationEnabled(true);
            BitmapDescriptor icon = BitmapDescriptorFactory
                    .fromResource(R.drawable.location_light);
            baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL,// 普通模式
                    false, // 是否跟随方向
                    icon, // 定位图标
                    0xAAFFFF88, // 精度圈填充颜色
                    0xAA00FF00 // 精度圈边框颜色
            ));


            UiSettings settings = baiduMap.getUiSettings();
            settings.setScrollGesturesEnabled(true);
            settings.setZoomGesturesEnabled(true);
            settings.setOverlookingGesturesEnabled(false);
            settings.setAllGesturesEnabled(true);

        } catch (NumberFormatException e) {
            e.printStackTrace();
            toast(e.toString());
        }
        LocationClientOption option = new LocationClientOption();//也可直接使用new LocationClientOption或者LocationClientOption.getDefaultOption()，默认值详见下方
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("gcj02");//可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
        option.setScanSpan(1000);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setLocationNotify(true);//可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops the GPS watcher and the location client that onCreate and onResume started.
        gpsHelper.stop();
        locationUtil.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.toolbar_massage:
                Intent intent = new Intent();
                // Returns the last stored point, from the latest fix or the latest map movement,
                // whichever came last.
                intent.putExtra("lat", location_lat);
                intent.putExtra("lng", location_lng);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
