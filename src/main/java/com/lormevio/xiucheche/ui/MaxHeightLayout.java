/*
 * Caps the height a FrameLayout gives its children at a fraction of the display height. Every
 * constructor calls init once to fix the cap, and onMeasure trims the height spec to that cap
 * before normal FrameLayout measuring runs.
 */
package com.lormevio.xiucheche.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class MaxHeightLayout extends FrameLayout {

    /**
     * Fraction of the display height used as the cap; 0.6 on a 1920-pixel display gives a
     * 1152-pixel cap.
     */
    private static final float DEFAULT_MAX_RATIO = 0.6f;

    private static final float DEFAULT_MAX_HEIGHT = 0f;

    private float mMaxRatio = DEFAULT_MAX_RATIO;
    private float mMaxHeight = DEFAULT_MAX_HEIGHT;

    public MaxHeightLayout(Context context) {
        super(context);
        init();
    }

    public MaxHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        init();
    }

    public MaxHeightLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        init();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // TODO: 添加自定义属性
    }

    /**
     * Stored as given and not checked against the ratio, because init has already run in the
     * constructor.
     */
    public void setMaxHeight(int height) {
        mMaxHeight = height;
    }

    /**
     * A cap of zero or less means none was set, so the ratio alone decides; otherwise the smaller
     * of the cap and the ratio height wins.
     */
    private void init() {
        if (mMaxHeight <= 0) {
            mMaxHeight = mMaxRatio * getScreenHeight(getContext());
        } else {
            // height 不能大于 ratio * totalHeight
            mMaxHeight = Math.min(mMaxHeight, mMaxRatio * getScreenHeight(getContext()));
        }
    }

    /**
     * EXACTLY keeps its mode but is cut to the cap, UNSPECIFIED becomes AT_MOST the cap, and
     * AT_MOST is cut the same way; e.g. AT_MOST 1500 with a cap of 1152 becomes AT_MOST 1152.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            if (!(height <= mMaxHeight)) {
                // 不在范围内 用最大的值
                height = (int) mMaxHeight;
            }
        }
        if (mode == MeasureSpec.UNSPECIFIED){
            // 父布局未限制大小：最大的值为上限
            height = (int) mMaxHeight;
            mode = MeasureSpec.AT_MOST;
        }
        if(mode == MeasureSpec.AT_MOST){
        // 不超过父布局允许的最大尺寸
            if (!(height <= mMaxHeight)) {
                // 不在范围内 用最大的值
                height = (int) mMaxHeight;
            }
        }

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, mode));
    }

    private int getScreenHeight(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        return display.getHeight();
    }

}
