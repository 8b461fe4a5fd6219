/*
 * Shows the activity_select_vehicle layout and adds no behavior of its own.
 */
package com.lormevio.xiucheche;

import android.app.Activity;
import android.os.Bundle;

public class SelectVehicleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_vehicle);
    }
}
