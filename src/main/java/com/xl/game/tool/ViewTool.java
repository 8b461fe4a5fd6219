/*
 * Static helpers for inflating layouts, loading drawables, setting backgrounds across API levels,
 * and reading or styling the status bar.
 */
package com.xl.game.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

public class ViewTool {

    /**
     * 返回使用了指定id的布局文件的new view对象
     */
    public static View getView(Context context, int layoutId) {
        // With no parent, the root's own layout_ attributes are dropped until the view is added to
        // a parent.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        // setBackground exists from API 16; older versions use the deprecated setter.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 状态栏高度(px)
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform defines no such dimension.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 状态栏使用深色图标
     */
    public static void setStatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = activity.getWindow().getDecorView();
            // The OR keeps the existing flags; before API 23 the call does nothing.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
