/*
 * Full-screen launch screen that, outside debug mode, opens SelectActivity after one second and
 * finishes itself; in debug mode it opens DebugLocationActivity on every resume instead. It
 * registers an SDKReceiver for the two permission-check broadcast actions and unregisters it in
 * onDestroy.
 */
package com.lormevio.xiucheche;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.lormevio.xiucheche.debug.DebugLocationActivity;
import com.lormevio.xiucheche.receiver.SDKReceiver;

public class LoadActivity extends BaseActivity implements Runnable {

    SDKReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.item_dingdan_daixiuli);

        Handler handler = new Handler();
        // The activity is its own Runnable, so run calls startSelect once the delay ends.
        if (!BaseConfig.isDebug)
            handler.postDelayed(this, 1000);

        // IntentFilter是意图过滤器
        IntentFilter iFilter = new IntentFilter();
        // 监听 SDK 权限校验结果的广播
        iFilter.addAction("permission check error");
        iFilter.addAction("permission check ok");


        mReceiver = new SDKReceiver();
        LoadActivity.this.registerReceiver(mReceiver, iFilter);

    }
    public void startSelect(){
        startActivity(new Intent(this, SelectActivity.class));
        // Finishing removes the launch screen so going back from the next screen does not return
        // here.
        this.finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (BaseConfig.isDebug) {
            gotoActivity(DebugLocationActivity.class);
        }
    }

    @Override
    public void run() {
        this.startSelect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(mReceiver);
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
    }
}
