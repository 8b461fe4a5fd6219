/*
 * Draws a colored disk centered in the view over a translucent grey disk, which leaves a grey ring
 * cirSize pixels wide.
 */
package com.lormevio.xiucheche.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 圆形颜色块，外面一圈宽 cirSize 的边
 */
public class CirColorView extends View {
    private int color = 0xff000000;
    private int cirSize = 2;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirColorView(Context context) {
        super(context);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setCirSize(int cirSize) {
        this.cirSize = cirSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The radius fits the smaller side: a 40×30 view gives a grey radius of 15 and, with
        // cirSize 2, a color radius of 13.
        float radius = Math.min(cx, cy);
        paint.setColor(0x40808080);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, radius - cirSize, paint);
    }
}
