/*
 * A debug screen that runs the Baidu location client and prints each fix it reports. The client is
 * configured and started in onCreate, and each result replaces the text. The button restarts the
 * client for a new fix, and onDestroy stops it.
 */
package com.lormevio.xiucheche.debug;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.ToolbarActivity;

/**
 * 定位调试 (LoadActivity opens it when BaseConfig.isDebug): shows the fix the location client reports.
 */
public class DebugLocationActivity extends ToolbarActivity {

    private TextView text_info;
    private LocationClient locationClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_debug_location);
        setTitle("定位调试");
        text_info = (TextView) findViewById(R.id.text_info);
        // The click handler uses locationClient, which is assigned further down; clicks arrive
        // only after onCreate returns, so the client is set by then.
        Button btn_location = (Button) findViewById(R.id.btn_location);
        btn_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text_info.setText("定位中。。。");
                locationClient.restart();
            }
        });

        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        // Coordinates are requested in gcj02, and address lookup is turned on so that getAddrStr
        // is filled in.
        option.setCoorType("gcj02");
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Each callback overwrites the whole text with the location type code,
                // coordinates, radius, coordinate type, time and address, printed as the SDK
                // returns them.
                text_info.setText("error code : " + location.getLocType()
                        + "\nlatitude : " + location.getLatitude()
                        + "\nlontitude : " + location.getLongitude()
                        + "\nradius : " + location.getRadius()
                        + "\ncoorType : " + location.getCoorType()
                        + "\ntime : " + location.getTime()
                        + "\naddr : " + location.getAddrStr());
            }
        });
        locationClient.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the client ends location updates once the screen is gone.
        locationClient.stop();
    }
}
