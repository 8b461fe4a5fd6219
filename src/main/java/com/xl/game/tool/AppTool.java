/*
 * Looks up this app's own package info and returns its versionName, mapping a null name to "" as
 * well.
 */
package com.xl.game.tool;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppTool {

    /**
     * 获取版本名，取不到时返回空字符串
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
