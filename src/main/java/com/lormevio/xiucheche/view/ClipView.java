/*
 * Shows a crop frame over other content: it dims everything outside a rectangle and marks its four
 * corners with L-shaped lines. Each layout sets the rectangle to 8 dp side margins, starting 100
 * dp from the top and 80 dp tall, so values set earlier through setClipRect are replaced.
 * clipBitmap cuts the matching region out of a bitmap using one scale factor, bitmap width over
 * view width, for all four edges.
 */
package com.lormevio.xiucheche.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.xl.game.tool.DisplayUtil;

/**
 *  裁剪图片框
 */
public class ClipView extends View {
    Paint paint_background, paint_highlight;
    /**
     * Frame edges in view pixels; RIGHT and BOTTOM are absolute edges computed by setClipRect.
     */
    int CLIP_LEFT, CLIP_TOP, CLIP_RIGHT, CLIP_BOTTOM;
    /**
     * Arm length of each corner mark, 24 dp.
     */
    int hight_long;
    public ClipView(Context context) {
        super(context, null);
        init();
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint_background = new Paint();
        // ARGB with alpha 0x80, so the dimming is half transparent.
        paint_background.setColor(0x80202020);
        paint_highlight = new Paint();
        paint_highlight.setColor(0xff60a0f0);
        int width = DisplayUtil.dip2px(getContext(), 3);
        paint_highlight.setStrokeWidth(width);
        hight_long = DisplayUtil.dip2px(getContext(), 24);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int rect_left = DisplayUtil.dip2px(getContext(), 8);
        int rect_top = DisplayUtil.dip2px(getContext(), 100);
        // Passed as a width: 16px margins at density 2 on a view 1080 wide give 1048, so the
        // clip spans 16..1064.
        int rect_right = right - left - rect_left - rect_left;
        // Passed as a height: 80 dp at density 2 makes the frame span y 200 to 360.
        int rect_bottom = DisplayUtil.dip2px(getContext(), 80);
        setClipRect(rect_left, rect_top, rect_right, rect_bottom);
    }

    /**
     * Takes right and bottom as a width and height, not edges: (16, 200, 1048, 160) gives x 16 to
     * 1064 and y 200 to 360.
     */
    public void setClipRect(int left, int top, int right, int bottom) {
        this.CLIP_LEFT = left;
        this.CLIP_TOP = top;
        this.CLIP_RIGHT = left + right;
        this.CLIP_BOTTOM = top + bottom;
    }

    public Bitmap clipBitmap(Bitmap bitmap) {
        // With a bitmap 2160 wide on a view 1080 wide the factor is 2: left 32, top 400, width
        // 2096, height 320. Multiplying before dividing keeps integer precision. The region must
        // lie inside the bitmap, or createBitmap throws IllegalArgumentException.
        int bitmap_left = CLIP_LEFT * bitmap.getWidth() / getWidth();
        int bitmap_width = (CLIP_RIGHT - CLIP_LEFT) * bitmap.getWidth() / getWidth();
        int bitmap_height = (CLIP_BOTTOM - CLIP_TOP) * bitmap.getWidth() / getWidth();
        int bitmap_top = CLIP_TOP * bitmap.getWidth() / getWidth();
        Bitmap resource = Bitmap.createBitmap(bitmap, bitmap_left,
                bitmap_top, bitmap_width, bitmap_height);
        return resource;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The top and bottom bands are full width, and the side bands only span the frame height,
        // so the four tile the outside without overlap and the frame itself stays undimmed.
        Rect rect_top = new Rect(0, 0, getWidth(), CLIP_TOP);
        Rect rect_bottom = new Rect(0, CLIP_BOTTOM, getWidth(), getHeight());
        Rect rect_left = new Rect(0, CLIP_TOP, CLIP_LEFT, CLIP_BOTTOM);
        Rect rect_right = new Rect(CLIP_RIGHT, CLIP_TOP, getWidth(), CLIP_BOTTOM);
        canvas.drawRect(rect_top, paint_background);
        canvas.drawRect(rect_left, paint_background);
        canvas.drawRect(rect_right, paint_background);
        canvas.drawRect(rect_bottom, paint_background);

        // Each pair draws an L from one corner, with both arms pointing into the frame.
        canvas.drawLine(CLIP_LEFT, CLIP_TOP, CLIP_LEFT + hight_long, CLIP_TOP, paint_highlight);
        canvas.drawLine(CLIP_LEFT, CLIP_TOP, CLIP_LEFT, CLIP_TOP + hight_long, paint_highlight);

        canvas.drawLine(CLIP_LEFT, CLIP_BOTTOM, CLIP_LEFT, CLIP_BOTTOM - hight_long, paint_highlight);
        canvas.drawLine(CLIP_LEFT, CLIP_BOTTOM, CLIP_LEFT + hight_long, CLIP_BOTTOM, paint_highlight);

        canvas.drawLine(CLIP_RIGHT, CLIP_TOP, CLIP_RIGHT - hight_long, CLIP_TOP, paint_highlight);
        canvas.drawLine(CLIP_RIGHT, CLIP_TOP, CLIP_RIGHT, CLIP_TOP + hight_long, paint_highlight);

        canvas.drawLine(CLIP_RIGHT, CLIP_BOTTOM, CLIP_RIGHT - hight_long, CLIP_BOTTOM, paint_highlight);
        canvas.drawLine(CLIP_RIGHT, CLIP_BOTTOM, CLIP_RIGHT, CLIP_BOTTOM - hight_long, paint_highlight);
    }

    /**
     * The new colour shows at the next draw; these setters do not invalidate.
     */
    public void setBackGroundColor(int color) {
        paint_background.setColor(color);
    }

    public void setHighLightColor(int color) {
        paint_highlight.setColor(color);
    }

    public void setHighLightWidth(int width) {
        paint_highlight.setStrokeWidth(width);
    }
}
