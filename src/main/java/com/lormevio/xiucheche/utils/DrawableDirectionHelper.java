/*
 * Replaces the right-hand compound drawable of a TextView with an up or down arrow and keeps the
 * other three drawables.
 */
package com.lormevio.xiucheche.utils;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.lormevio.xiucheche.R;
import com.xl.game.tool.ViewTool;

/**
 * 切换按钮右边的箭头（向上/向下）
 */
public class DrawableDirectionHelper {

    public static void setDrawableUp(TextView view) {
        setRight(view, R.drawable.small_up);
    }

    public static void setDrawableDowm(TextView view) {
        setRight(view, R.drawable.small_down);
    }

    private static void setRight(TextView view, int id) {
        Drawable[] d = view.getCompoundDrawables();
        // getCompoundDrawables returns left, top, right and bottom in that order, so only index 2
        // is swapped, and the new drawable is sized to its intrinsic bounds.
        view.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], ViewTool.getDrawable(view.getContext(), id), d[3]);
    }
}
