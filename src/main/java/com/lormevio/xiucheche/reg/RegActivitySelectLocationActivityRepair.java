/*
 * Screen where a user picks a province, city and county from a three-level list and returns the
 * choice. The list JSON is read from the shared preference "citys" or, when that is empty, fetched
 * from the server and cached there. Either way, addCitysToView parses it into the
 * LocationSelectView and then preselects the zone passed in the intent. Save returns the view's
 * text as the "location" extra with RESULT_OK; back just leaves.
 */
package com.lormevio.xiucheche.reg;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.lormevio.xiucheche.BaseActivity;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.ui.LocationSelectView;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.SharedPreferencesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegActivitySelectLocationActivityRepair extends BaseActivity implements View.OnClickListener {
    private LinearLayout toolbar;
    private ImageView toolbar_back;
    private ImageView toolbar_close;
    private TextView toolbar_text;
    private Button toolbar_save;
    private LocationSelectView layout_location_select;
    private static final String TAG = "RegActivitySelectLocati";
    String zone;
    private boolean isAskPermission;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered_repair_select_location);
        // Read before addCitys, so it is already set when addCitysToView preselects it.
        zone = getIntent().getStringExtra("zone");
        initView();
        addCitys();
    }

    private void initView() {
        toolbar_back = (ImageView)findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(this);
        toolbar_close = (ImageView)findViewById(R.id.toolbar_close);
        toolbar_text = (TextView)findViewById(R.id.toolbar_text);
        toolbar_save = (Button)findViewById(R.id.toolbar_save);
        toolbar_save.setOnClickListener(this);
        layout_location_select = (LocationSelectView)findViewById(R.id.layout_location_select);
        toolbar = (LinearLayout)findViewById(R.id.toolbar);
        layout_location_select.setHighLightColor(getResources().getColor(R.color.button_line_yellow));
    }

    @Override
    protected void onResume() {
        super.onResume();
        requeryPermission();
    }

    /**
     * The flag makes the request happen on the first onResume only. Both listener callbacks are
     * empty, so the result does not change this screen.
     */
    private void requeryPermission() {
        // 每个界面只询问一次，用户拒绝后回到这里不再弹出
        if (isAskPermission)
            return;
        isAskPermission = true;
        PermissionsUtil.requestPermission(getApplication(), new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permission) {
            }

            @Override
            public void permissionDenied(@NonNull String[] permission) {
            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    private void addCitys() {
        // An empty string means nothing is cached yet, including after a parse error has cleared
        // the cache.
        final String jsons = new SharedPreferencesUtil(this).getString("citys", "");
        if (jsons.length() == 0) {
            // The response is cached as it is before parsing, so a bad response stays stored until
            // addCitysToView clears it on a parse error.
            final XConnect connect = new XConnect("http://www.repairshop.example/api/v1/citys", new XConnect.PostGetInfoListener() {
                @Override
                public void onPostGetText(String json) {
                    SharedPreferencesUtil sp = new SharedPreferencesUtil(RegActivitySelectLocationActivityRepair.this);
                    sp.setString("citys", json);
                    addCitysToView(json);
                }
            });
            connect.start();
        } else {
            addCitysToView(jsons);
        }
    }

    /**
     * Expects {"data":[{"province":..,"sonList":[{"city":..,"sonList":[{"county":..}]}]}]}. Each
     * city's counties go in with addLocation3 before the province's city names go in with
     * addLocation2. For example, a province with two cities makes two addLocation3 calls, then one
     * addLocation2 call with both names.
     */
    private void addCitysToView(String jsons) {
        try {

            JSONObject res = new JSONObject(jsons);
            JSONArray array = res.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String province = object.getString("province");
                Log.i(TAG, "addCitysToView: 一级城市"  + province);
                JSONArray objectArray = object.getJSONArray("sonList");
                // Fresh lists for each province and each city, so names from one do not carry into
                // the next.
                ArrayList<String> cityClass = new ArrayList();
                for (int j = 0; j < objectArray.length(); j++) {
                    JSONObject object1 = objectArray.getJSONObject(j);
                    String city = object1.getString("city");
                    Log.i(TAG, "addCitysToView: 二级城市"+city);
                    cityClass.add(city);
                    JSONArray objectArray1 = object1.getJSONArray("sonList");
                    Log.i(TAG, "addCitysToView: " + objectArray1.toString());
                    ArrayList<String> cityItem = new ArrayList();
                    for (int k = 0; k < objectArray1.length(); k++) {
                        JSONObject object2 = objectArray1.getJSONObject(k);
                        String county = object2.getString("county");
                        Log.i(TAG, "addCitysToView: 三级城市"+county);

                        cityItem.add(county);
                    }
                    layout_location_select.addLocation3(city, cityItem);
                }
                layout_location_select.addLocation2(province, cityClass);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            toast(e.toString());
            new SharedPreferencesUtil(this).setString("citys", "");
        }
        // Runs even after a parse error, so preselection is tried on whatever was loaded.
        layout_location_select.setLocation(zone);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.toolbar_save:
                // The result carries only the picked text under "location"; the caller reads it
                // back in onActivityResult.
                String location = layout_location_select.getText();
                Intent intent = new Intent();
                intent.putExtra("location", location);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
