/*
 * Screen where a user enters an address made of three parts: a region chosen on the list screen, a
 * typed street address, and a coordinate picked on a map screen. The region and coordinate come
 * back through onActivityResult, keyed by SELECT_LOCATION and RESULT_MAP. Save returns location,
 * zone, lat and lng with RESULT_OK, but only when all three parts are set. Tapping the title
 * quickly nine times shows the global BaseConfig coordinates, which are also carried across state
 * save and restore.
 */
package com.lormevio.xiucheche.reg;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.lormevio.xiucheche.BaseActivity;
import com.lormevio.xiucheche.BaseConfig;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.map.MapLocationActivity;
import com.lormevio.xiucheche.utils.LocationUtil;
import com.lormevio.xiucheche.utils.XConnect;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivitySelectLocationRepairInput extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the two child screens; onActivityResult tells their replies apart by
     * these.
     */
    public static final int SELECT_LOCATION = 100;
    private LinearLayout toolbar;
    private ImageView toolbar_back;
    private ImageView toolbar_close;
    private TextView toolbar_text;
    private Button toolbar_save;
    private EditText edit_location;
    String zone;
    private LinearLayout layout_select;
    private TextView text_zone;
    private static final String TAG = "RegActivitySelectLocati";
    private TextView text_setlocation;
    public static final int RESULT_MAP = 1001;
    private double location_lat;
    private double location_lng;
    /**
     * Counter and last tap time for the hidden title gesture.
     */
    int click_size = 0;
    long updata_time;
    /**
     * Set only when the map screen returns a coordinate. Save refuses until then, since
     * location_lat and location_lng default to 0.
     */
    private boolean isLoadLocation;
    private boolean isAskPermission;
    LocationUtil locationUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered_repair_select_location_input);
        locationUtil = new LocationUtil(this);
        locationUtil.init();
        initView();
        // Both extras are optional. A null one leaves its field blank, and a null zone keeps save
        // blocked until a region is picked.
        Intent intent = getIntent();
        zone = intent.getStringExtra("zone");
        String location = intent.getStringExtra("location");
        if (location != null) {
            edit_location.setText(location);
        }
        if (zone != null) {
            text_zone.setText(zone);
        }
    }

    /**
     * Back, save, the region row and the coordinate label all share this activity's onClick; the
     * title gets its own listener.
     */
    private void initView() {
        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(this);
        text_zone = (TextView) findViewById(R.id.text_zone);
        toolbar_close = (ImageView) findViewById(R.id.toolbar_close);
        toolbar_text = (TextView) findViewById(R.id.toolbar_text);
        toolbar_save = (Button) findViewById(R.id.toolbar_save);
        toolbar_save.setOnClickListener(this);
        layout_select = (LinearLayout) findViewById(R.id.layout_select);
        layout_select.setOnClickListener(this);
        edit_location = (EditText) findViewById(R.id.edit_location);
        toolbar = (LinearLayout) findViewById(R.id.toolbar);
        text_setlocation = (TextView) findViewById(R.id.text_setlocation);
        text_setlocation.setOnClickListener(this);
        // 快速连续点击标题可显示当前经纬度
        toolbar_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps less than 1600 ms apart count up. A slower tap resets the count to 0 and
                // does not count itself, so the dialog needs one starting tap plus nine quick
                // ones. It opens only when the count is exactly 9, so further quick taps do not
                // reopen it until a reset.
                if (System.currentTimeMillis() - updata_time < 1600) {
                    ++click_size;
                    if (click_size == 9) {
                        showLocationInfo();
                    }
                } else {
                    click_size = 0;
                }
                updata_time = System.currentTimeMillis();
            }
        });
    }

    /**
     * Shows the shared BaseConfig coordinates, not the ones picked on the map; the OK button only
     * closes the dialog.
     */
    private void showLocationInfo() {
        new AlertDialog.Builder(this).setTitle("经纬度").setMessage(BaseConfig.latitude + ", " + BaseConfig.longitude).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).setCancelable(false).create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每个界面只询问一次，用户拒绝后回到这里不再弹出
        if (isAskPermission)
            return;
        isAskPermission = true;
        // Both callbacks are empty, so granting or denying changes nothing on this screen.
        PermissionsUtil.requestPermission(getApplication(), new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permission) {
            }

            @Override
            public void permissionDenied(@NonNull String[] permission) {
            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A region reply replaces zone and its label. The list screen returns the region under
        // "location", which is why that key is read into zone.
        if (requestCode == SELECT_LOCATION && resultCode == RESULT_OK) {
            zone = data.getStringExtra("location");
            text_zone.setText(zone);
        }
        if (requestCode == RESULT_MAP && resultCode == RESULT_OK) {
            // A missing extra reads as 0. The label shows six decimals, so 30.1234567 becomes
            // 30.123457.
            double lat = data.getDoubleExtra("lat", 0);
            double lng = data.getDoubleExtra("lng", 0);
            location_lat = lat;
            location_lng = lng;
            text_setlocation.setText(String.format("%.6f,%.6f", location_lat, location_lng));
            isLoadLocation = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setLocation(final String zone, String address) {
        XConnect xConnect = new XConnect("http://www.repairshop.example/api/v1/repair", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject res, String message) {
                        toast("设置成功");
                        Intent intent = new Intent();
                        intent.putExtra("location", edit_location.getText().toString());
                        intent.putExtra("zone", zone);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onMessageError(String message) {
                        toast(message);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        xConnect.addPostParmeter("zone", zone);
        xConnect.addPostParmeter("address", address);
        xConnect.start();
    }

    /**
     * Saves and restores the shared BaseConfig coordinates, not the picked ones, so they survive
     * the activity being recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("lat", BaseConfig.latitude);
        outState.putDouble("lng", BaseConfig.longitude);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        BaseConfig.latitude = savedInstanceState.getDouble("lat");
        BaseConfig.longitude = savedInstanceState.getDouble("lng");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.toolbar_save:
                // The checks run in order: region, address, coordinate. Only the first missing one
                // is reported.
                if (zone == null) {
                    toast("请选择所在地区");
                    return;
                }
                if (edit_location.getText().length() == 0) {
                    toast("请输入详细地址");
                    return;
                }

                if (!isLoadLocation) {
                    toast("请设置经纬度");
                    return;
                } else {
                    // The coordinate travels as double extras named lat and lng, beside location
                    // and zone.
                    Intent intent = new Intent();
                    intent.putExtra("location", edit_location.getText().toString());
                    intent.putExtra("zone", zone);
                    intent.putExtra("lat", location_lat);
                    intent.putExtra("lng", location_lng);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.layout_select:
                // Passes the current zone so the list screen can preselect it; its reply lands in
                // onActivityResult under SELECT_LOCATION.
                Intent intent = new Intent(this, RegActivitySelectLocationActivityRepair.class);
                intent.putExtra("zone", zone);
                intent.putExtra("location", edit_location.getText().toString());
                startActivityForResult(intent, SELECT_LOCATION);
                break;
            case R.id.text_setlocation:
                // Its reply is read in onActivityResult as lat and lng doubles.
                Intent mapIntent = new Intent(this, MapLocationActivity.class);
                startActivityForResult(mapIntent, RESULT_MAP);
                break;
        }
    }
}
