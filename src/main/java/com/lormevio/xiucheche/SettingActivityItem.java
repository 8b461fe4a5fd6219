/*
 * Shows the account-and-security layout and registers itself as the click listener for the
 * password row.
 */
package com.lormevio.xiucheche;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SettingActivityItem extends ToolbarActivity implements View.OnClickListener {

    private ImageView item_up;
    private LinearLayout setting_setpassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_setting_account_and_security);
        setContentView(R.layout.activity_setting_account_and_security);
        initView();

    }


    private void initView() {
        item_up = (ImageView) findViewById(R.id.item_up);
        setting_setpassword = (LinearLayout) findViewById(R.id.setting_setpassword);
        // Clicks on the password row reach onClick, whose only case matches this row's id.
        setting_setpassword.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_setpassword:
                break;
        }
    }
}
