/*
 * Plain LinearLayout subclass whose three constructors only forward to the parent, adding no
 * behavior of its own.
 */
package com.lormevio.xiucheche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UpdateView extends LinearLayout{

    public UpdateView(Context context) {
        super(context);
    }

    public UpdateView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public UpdateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
