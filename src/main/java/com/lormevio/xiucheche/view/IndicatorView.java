/*
 * Draws a horizontal row of dot indicators for a paged view, one dot per page, with the current
 * page as a filled dot and the others as thin rings. onMeasure sizes the view from the dot count,
 * spacing and padding. onLayout works out the top-left corner of the row into draw_x and draw_y,
 * and onDraw paints the dots from that corner. setSize triggers a new measure and layout, while
 * setPosition and the color setters only redraw.
 */
package com.lormevio.xiucheche.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.xl.game.tool.DisplayUtil;

public class IndicatorView extends View {
    private static final String TAG = "IndicatorView";
    /**
     * Inactive dots are stroked rings, 2dp wide and cir_none_width across, drawn with this paint.
     */
    Paint paint_cir_none;
    Paint paint_cir_high;
    /**
     * Number of dots; 0 skips the placement maths in onLayout and 1 draws nothing.
     */
    int size;
    int interval;
    int gravity;
    int cir_width;
    int draw_x;
    int draw_y;
    /**
     * Index of the highlighted dot; setPosition wraps values at or past size back into range.
     */
    int pos;
    int cir_none_width;

    public IndicatorView(Context context) {
        super(context);
        initView();
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // gravity has no setter here, so the row is always centred both ways.
        gravity = Gravity.CENTER;
        interval = DisplayUtil.dip2px(getContext(), 4);
        cir_width = DisplayUtil.dip2px(getContext(), 8);
        cir_none_width = DisplayUtil.dip2px(getContext(), 7);
        size = 2;
        draw_x = 0;
        draw_y = 0;
        pos = 0;
        paint_cir_none = new Paint();
        paint_cir_none.setColor(0xfff0f0f0);
        paint_cir_high = new Paint();
        paint_cir_high.setColor(0xff60a0f0);
        paint_cir_none.setStyle(Paint.Style.STROKE);
        paint_cir_none.setStrokeWidth(DisplayUtil.dip2px(getContext(), 2));
        paint_cir_none.setAntiAlias(true);
        paint_cir_high.setAntiAlias(true);
    }

    /**
     * Overrides the view background: the color goes to the inactive rings, and the real background
     * is left as it was.
     */
    @Override
    public void setBackgroundColor(int color) {
        paint_cir_none.setColor(color);
        invalidate();
    }

    public void setHighLightColor(int color) {
        paint_cir_high.setColor(color);
        invalidate();
    }

    public void setSize(int size) {
        this.size = size;
        requestLayout();
    }

    public void setPosition(int position) {
        this.pos = position;
        // Wraps positions past the end, e.g. size 3 and position 4 gives 4 % 3 = 1; a negative
        // position is stored as is and matches no dot in onDraw.
        if (pos >= size && size != 0) {
            this.pos %= size;
        }
        invalidate();
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.i(TAG, "onLayout: " + left + " " + top + " " + right + " " + bottom);
        if (size == 0) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }

        int width = right - left;
        int height = bottom - top;
        // Row width, e.g. 3 dots of 8dp with 4dp gaps gives 3*8 + 2*4 = 32dp.
        int width_content = size * cir_width + (size - 1) * interval;
        getLayoutParams();

        // The Gravity.LEFT and RIGHT masks contain the CENTER_HORIZONTAL bit, and TOP and BOTTOM
        // contain CENTER_VERTICAL, so the centred cases are tested first or a centred gravity
        // would match LEFT or TOP.
        if ((gravity & Gravity.CENTER_HORIZONTAL) > 0) {
            // Centring uses the full width, so with 24dp padding on each side the view measures
            // 80dp and draw_x = (80 - 32) / 2 = 24dp, which lands on the left padding.
            draw_x = (width - width_content) / 2;
        } else if ((gravity & Gravity.LEFT) > 0) {
            draw_x = getPaddingLeft();
        } else if ((gravity & Gravity.RIGHT) > 0) {
            draw_x = width - getPaddingRight();
        }

        if ((gravity & Gravity.CENTER_VERTICAL) > 0) {
            // draw_y is the top edge of the dots, and the row is one dot tall, e.g. (56 - 8) / 2 =
            // 24dp with 24dp padding.
            draw_y = (height - cir_width) / 2;
        } else if ((gravity & Gravity.TOP) > 0) {
            draw_y = getPaddingTop();
        } else if ((gravity & Gravity.BOTTOM) > 0) {
            draw_y = height - getPaddingBottom();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;

        // Gaps only sit between dots, so there are size - 1 of them; width holds only this spacing
        // until the AT_MOST branch adds the dots and padding.
        if (size > 0) {
            width += (size - 1) * interval;
        }

        switch (modeHeight) {
            case MeasureSpec.AT_MOST: {
                // The highlighted dot is the tallest item, so the wanted height is padding plus
                // cir_width, capped at the offered size.
                int h = getPaddingTop() + getPaddingBottom() + cir_width;
                height = h > sizeHeight ? sizeHeight : h;
            }
            break;
            case MeasureSpec.EXACTLY:
                height = sizeHeight;
                break;
            case MeasureSpec.UNSPECIFIED:
                height = getPaddingTop() + getPaddingBottom() + cir_width;
                break;
        }

        switch (modeWidth) {
            case MeasureSpec.AT_MOST: {
                int w = getPaddingLeft() + getPaddingRight() + size * cir_width + width;
                width = w > sizeWidth ? sizeWidth : w;
            }
            break;
            case MeasureSpec.EXACTLY:
                width = sizeWidth;
                break;
            case MeasureSpec.UNSPECIFIED:
                width = sizeWidth;
                break;
        }

        // resolveSize checks the wanted size against the spec once more, so an EXACTLY spec always
        // wins.
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
        Log.i(TAG, "onMeasure: +" + width + " " + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A single page gets no indicator, but the view still takes its measured space.
        if (size == 1) {
            return;
        }
        for (int i = 0; i < size; i++) {
            if (i != pos) {
                // Dot i's centre sits cir_width / 2 into its slot, and each slot moves on by
                // cir_width + interval; rings use radius cir_none_width / 2 and the highlighted
                // dot uses cir_width / 2, both on the same centre line.
                canvas.drawCircle(draw_x + cir_width / 2 + (cir_width + interval) * i, cir_width / 2 + draw_y, cir_none_width / 2, paint_cir_none);
            } else {
                canvas.drawCircle(draw_x + cir_width / 2 + (cir_width + interval) * i, cir_width / 2 + draw_y, cir_width / 2, paint_cir_high);
            }
        }
    }
}
