/*
 * Resolves theme color attributes and replaces the alpha byte of ARGB ints.
 */
package com.xl.game.tool;

import android.content.Context;
import android.content.res.TypedArray;

public class ColorUtil {

    /**
     * 取主题中颜色属性的值，例如 android.R.attr.textColorSecondary
     */
    public static int getColorAttr(Context context, int attrId) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attrId});
        // Returns 0, fully transparent, when the theme lacks the attribute.
        int color = array.getColor(0, 0);
        array.recycle();
        return color;
    }

    /**
     * 把颜色的透明度换成 alpha (0-255)
     */
    public static int getAlphaColor(int color, int alpha) {
        // 0xFF336699 with alpha 128 gives 0x80336699; alpha is masked, so 300 acts as 44.
        return (color & 0x00ffffff) | ((alpha & 0xff) << 24);
    }
}
