/*
 * Wraps a view's current background so presses give feedback: on API 21 and up a RippleDrawable
 * drawn over the old background, below that a StateListDrawable that shows a flat colour while
 * pressed. The background is read once in the constructor, so every setRippleColor call on one
 * helper wraps that same original drawable.
 */
package android.widget;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

/**
 * 给任意View加上点击水波纹（5.0以下为按下变色），原有背景保留
 */
public class RippleHelper {
    private View view;
    private Drawable background;

    public RippleHelper(View view) {
        this.view = view;
        this.background = view.getBackground();
    }

    public void setRippleColor(int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            // A ripple with neither content nor mask is unbounded, so when there is no background
            // the opaque mask keeps the ripple inside the view's bounds.
            Drawable mask = background == null ? new ColorDrawable(0xffffffff) : null;
            view.setBackground(new RippleDrawable(ColorStateList.valueOf(color), background, mask));
        } else {
            StateListDrawable states = new StateListDrawable();
            // A state list uses the first entry that matches, so the pressed colour has to come
            // before the empty state set, which matches every state.
            states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
            if (background != null) {
                states.addState(new int[]{}, background);
            }
            view.setBackgroundDrawable(states);
        }
    }
}
