/*
 * Clips the image to a circle inset by the border width, then strokes a ring of borderColor in the
 * band left outside it. The name field is only stored and returned, never drawn.
 */
package com.lormevio.xiucheche.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片，可带边框；name 是一个标记（例如品牌名）
 */
public class CircleImageView extends ImageView {
    private int borderWidth = 0;
    private int borderColor = 0xffffffff;
    private String name;
    private Path path = new Path();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CENTER_CROP fills the square bounds, so the circular clip shows no empty edges.
        setScaleType(ScaleType.CENTER_CROP);
        // The stroke style makes drawCircle paint only the ring.
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        path.reset();
        path.addCircle(cx, cy, radius - borderWidth, Path.Direction.CW);
        // save and restore confine the clip to the image, so the border drawn afterwards is not
        // clipped.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidth);
            // A stroke straddles its path. With a radius of 50 and a width of 4, it is centered at
            // 48 and covers 46 to 50, just outside the image clip at 46.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, paint);
        }
    }
}
