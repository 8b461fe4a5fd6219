/*
 * Settings screen that shows the image cache size and the app version, and lets the user clear the
 * cache, check for updates, open the password, feedback and debug screens, and log out. The cache
 * size is measured on a worker thread and sent to the UI through a Handler: message 1 carries the
 * size text, and message 2, sent after clearing, shows a toast. Logging out clears the token in
 * memory and in preferences, stops three socket services and starts the selection screen in a
 * fresh task.
 */
package com.lormevio.xiucheche;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.xiucheche.debug.DebugDialog;
import com.lormevio.xiucheche.setting.FeedbackActivity;
import com.lormevio.xiucheche.ui.ToastView;
import com.lormevio.xiucheche.utils.DeveloperUtil;
import com.lormevio.xiucheche.utils.GlideCacheUtil;
import com.xl.game.tool.AppTool;
import com.xl.game.tool.SharedPreferencesUtil;

public class SettingActivity extends ToolbarActivity implements View.OnClickListener {

    private LinearLayout setting_account_and_security, setting_clear_cache, setting_version, setting_feedback, setting_exit, setting_debug;
    private TextView item_exit;

    private ImageView item_up, item_exit_right;
    private TextView item_text;
    private GlideCacheUtil cacheUtil;
    /**
     * Created in onCreate before getFilesSize runs, because the worker thread posts its result to
     * it.
     */
    Handler handler;
    TextView text_size, text_version;
    ToastView toastView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_setting);
        setTitle("设置");

        // A Handler built with no Looper argument binds to the creating thread, here the main
        // thread, so handleMessage may update views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // what 1: obj is the cache size string produced by getFilesSize.
                    case 1:
                        String size = (String) msg.obj;
                        text_size.setText(size);
                        break;
                    // what 2: sent after the disk cache has been cleared.
                    case 2:
                        toastView.setText("清理成功！");
                        toastView.show();
                        break;
                }
            }
        };

        cacheUtil = GlideCacheUtil.getInstance();


        // Must run before getFilesSize so that text_size and toastView are set when the handler's
        // messages arrive.
        initView();
        getFilesSize();
        text_version.setText("v" + AppTool.getVersionName(this));

        //开发者信息对话框
        DeveloperUtil developerUtil = new DeveloperUtil();
        developerUtil.setToolbarDialog(findViewById(R.id.toolbar), "开发信息", "APP名称：修车车\n安卓端APP开发：小明");

    }

    private void initView() {
        item_up = (ImageView) findViewById(R.id.item_up);
        setting_account_and_security = (LinearLayout) findViewById(R.id.setting_account_and_security);
        setting_account_and_security.setOnClickListener(this);
        setting_clear_cache = (LinearLayout) findViewById(R.id.setting_clear_cache);
        setting_clear_cache.setOnClickListener(this);
        item_text = (TextView) findViewById(R.id.item_text);
        setting_version = (LinearLayout) findViewById(R.id.setting_version);
        setting_version.setOnClickListener(this);
        setting_feedback = (LinearLayout) findViewById(R.id.setting_feedback);
        setting_feedback.setOnClickListener(this);
        item_exit = (TextView) findViewById(R.id.item_exit);
        item_exit_right = (ImageView) findViewById(R.id.item_exit_right);
        setting_exit = (LinearLayout) findViewById(R.id.setting_exit);
        text_size = findViewById(R.id.text_size);
        text_version = findViewById(R.id.text_version);
        toastView = findViewById(R.id.layout_toast);
        setting_exit.setOnClickListener(this);
        setting_debug = findViewById(R.id.setting_debug);
        setting_debug.setOnClickListener(this);
        // The debug row stays hidden unless the app is a debug build; its click handler checks
        // again before opening the dialog.
        if (isApkInDebug(this)) {
            setting_debug.setVisibility(View.VISIBLE);
        }
    }

    private void getFilesSize() {
        // Measures the cache size off the main thread and posts the result as message 1 rather
        // than touching the view from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cacheSize = cacheUtil.getCacheSize(getActivity());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = cacheSize;
                handler.sendMessage(msg);

            }
        }).start();
    }

    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("你确定要退出当前账号吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clears the in-memory token before stopping the three socket services and
                        // before clearing the stored copy below.
                        BaseConfig.token = null;
                        Intent socketIntent0 = new Intent(getActivity(), SocketService.class);
                        Intent socketIntent1 = new Intent(getActivity(), RepairSocketService.class);
                        Intent socketIntent2 = new Intent(getActivity(), RepairOrderSocketService.class);
                        stopService(socketIntent0);
                        stopService(socketIntent1);
                        stopService(socketIntent2);
                        new SharedPreferencesUtil(SettingActivity.this).setString("token", null);//清除本地储存token
                        Intent intent = new Intent(SettingActivity.this, SelectActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes all earlier screens, so the
                        // back button cannot return to logged-in pages.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).setCancelable(false).show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_account_and_security://账户与安全
                gotoActivity(SettingPasswordActivity.class);
                break;
            case R.id.setting_clear_cache://清除缓存
                // After clearing, the callback measures the size again and posts message 2, so the
                // toast is shown through the handler on its thread.
                cacheUtil.clearImageDiskCache(this, new GlideCacheUtil.OnClearListener() {
                    @Override
                    public void onClear() {
                        getFilesSize();
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                });
                break;
            case R.id.setting_version://版本更新
                checkUpdate(true);
                break;
            case R.id.setting_feedback://意见反馈
                gotoActivity(FeedbackActivity.class);
                break;
            case R.id.setting_debug:
                //调试功能
                if (isApkInDebug(this)) {
                    DebugDialog.INSTANCE.show(getActivity());
                }
                break;
            case R.id.setting_exit:
                showExitDialog();
                break;

        }
    }
}
