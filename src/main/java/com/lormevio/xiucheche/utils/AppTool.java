/*
 * Checks whether a service with a given class name is among the services the ActivityManager
 * reports as running.
 */
package com.lormevio.xiucheche.utils;

import android.app.ActivityManager;
import android.content.Context;

public class AppTool {

    /**
     * 服务是否正在运行
     *
     * @param className 服务的完整类名
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the match is an exact comparison on
        // the fully qualified class name.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
