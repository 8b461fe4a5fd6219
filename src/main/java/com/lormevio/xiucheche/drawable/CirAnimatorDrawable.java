/*
 * A drawable that draws one filled circle growing from the center while it fades, repeating for as
 * long as it is started. A ValueAnimator sweeps fraction from 0 to 1 every 1500 ms and invalidates
 * the drawable on each frame; draw() turns fraction into the radius and the alpha.
 */
package com.lormevio.xiucheche.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * 向外扩散的圆圈动画（听单中）
 */
public class CirAnimatorDrawable extends Drawable implements Animatable {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * Current progress in the range 0 to 1, written by the animator callback and read by draw.
     */
    private float fraction;

    public CirAnimatorDrawable() {
        paint.setColor(0xffffc107);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // For example, 200x100 bounds give a maximum radius of 50; at fraction 0.4 the circle has
        // radius 20 and alpha (int)(255*0.6) = 153.
        float radius = Math.min(b.width(), b.height()) / 2f;
        // The alpha is rewritten on every draw, so a value set through setAlpha is replaced on the
        // next frame.
        paint.setAlpha((int) (255 * (1 - fraction)));
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius * fraction, paint);
    }

    @Override
    public void start() {
        // The guard stops a second start() from restarting the sweep from 0 while it is already
        // running.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        animator.cancel();
        // Resetting fraction to 0 makes the next draw use radius 0, so nothing shows after stop.
        fraction = 0;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
