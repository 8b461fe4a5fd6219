/*
 * Lets the user choose between the user side and the repair side through two mutually exclusive
 * checkboxes or two images. Either path opens LoginActivity with a label extra and saves userType
 * (0 for user, 1 for repair) in BaseConfig and in SharedPreferences. On creation it opens
 * LoginActivity at once if BaseConfig.token is set, and it stops RepairOrderSocketService when
 * that service is running.
 */
package com.lormevio.xiucheche;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.lormevio.xiucheche.utils.AppTool;
import com.xl.game.tool.SharedPreferencesUtil;

public class SelectActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private CheckBox check_1;
    private CheckBox check_2;
    private ImageView img_1;
    private ImageView img_2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_select);
        this.check_1 = (CheckBox) findViewById(R.id.checkbox_1);
        this.check_2 = (CheckBox) findViewById(R.id.checkbox_2);
        this.img_1 = (ImageView) findViewById(R.id.img_1);
        this.img_2 = (ImageView) findViewById(R.id.img_2);
        // The checkboxes are null-checked, but the images below are not, so the layout must
        // provide img_1 and img_2.
        if (this.check_1 != null) {
            this.check_1.setOnCheckedChangeListener(this);
        }
        if (this.check_2 != null) {
            this.check_2.setOnCheckedChangeListener(this);
        }
        this.img_1.setOnClickListener(this);
        this.img_2.setOnClickListener(this);
        if (BaseConfig.token != null) {
            gotoActivity(LoginActivity.class);
        }
        // The service is looked up by its full class name, which must match
        // RepairOrderSocketService's package and name.
        if (AppTool.isServiceRunning(this, "com.lormevio.xiucheche.RepairOrderSocketService")) {
            toast("修理端服务正在运行");
            stopService(new Intent(this, RepairOrderSocketService.class));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The two boxes are kept opposite. setChecked on the other box re-enters this listener
        // only when its state actually changes; only the box that became checked goes on.
        if (buttonView == this.check_1) {
            this.check_2.setChecked(!isChecked);
        }
        if (buttonView == this.check_2) {
            this.check_1.setChecked(!isChecked);
        }
        if (!isChecked) {
            return;
        }
        // Example: checking check_1 sets check_2 to false. That nested call returns at the
        // isChecked test, then this call continues with check_1 checked and runs startUser.
        if (this.check_1.isChecked()) {
            startUser();
        } else {
            startRepar();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox_1:
                this.check_1.setChecked(true);
                this.check_2.setChecked(false);
                return;
            case R.id.img_1:
                startUser();
                return;
            case R.id.img_2:
                startRepar();
                return;
            default:
        }
    }

    /**
     * Opens login with the register label and records user type 0, both in the shared BaseConfig
     * field and in preferences under "userType".
     */
    public void startUser() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("data", "注 册");
        startActivity(intent);
        BaseConfig.userType = 0;
        new SharedPreferencesUtil(this).setInt("userType", BaseConfig.userType);
    }

    /**
     * Same as startUser but with type 1. The "data" extra is passed through a Bundle, which gives
     * LoginActivity the same extra key.
     */
    public void startRepar() {
        Intent intent = new Intent(this, LoginActivity.class);
        Bundle intentBundle = new Bundle();
        intentBundle.putString("data", "申请入驻");
        intent.putExtras(intentBundle);
        startActivity(intent);
        BaseConfig.userType = 1;
        new SharedPreferencesUtil(this).setInt("userType", BaseConfig.userType);
    }
}
