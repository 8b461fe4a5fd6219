/*
 * Opens the repair-list screen and only sets its title after the base setup.
 */
package com.lormevio.xiucheche;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class RepairListActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("修理清单");
    }
}
