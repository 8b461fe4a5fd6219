/*
 * Subclass that adds nothing: both constructors pass straight to the view package's
 * CircleImageView, so layouts can use either class name for the same view.
 */
package com.lormevio.xiucheche.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与 com.lormevio.xiucheche.view.CircleImageView 相同（布局文件里两个名字都能用）
 */
public class CircleImageView extends com.lormevio.xiucheche.view.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
