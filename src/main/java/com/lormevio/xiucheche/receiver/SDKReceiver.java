/*
 * Logs whether a key check passed or failed, chosen by the broadcast's action string. Any other
 * action is ignored, and nothing else is done.
 */
package com.lormevio.xiucheche.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SDKReceiver extends BroadcastReceiver {

    private static final String TAG = "SDKReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();
        if (s.equals("permission check error")) {
            Log.i(TAG, "onReceive: key验证失败");
        } else if (s.equals("permission check ok")) {
            Log.i(TAG, "onReceive: key验证成功");
        }
    }
}
