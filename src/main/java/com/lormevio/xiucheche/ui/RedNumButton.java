/*
 * Draws a count badge over a button: a dot, or a pill when the text is wide, with the number in
 * light text near one corner. Setters store the badge text, colour, size, corner and visibility,
 * and most of them invalidate so onDraw repaints. startAnima grows the badge from nothing by
 * stepping the load percentage from 0 to 100 on a Handler. onDraw scales the text size and the
 * end-cap radius by load.
 */
package com.lormevio.xiucheche.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.AppCompatButton;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.xl.game.math.Str;

public class RedNumButton extends AppCompatButton {
    private String num;// 右上角提示文字
    private int highlight_color;// 红点默认颜色
    private int highlight_size;// 红点默认大小
    /**
     * Percent of the half-width and half-height by which the badge centre moves from the view
     * centre toward the chosen corner; 0 keeps it at the centre and 100 puts it on the corner.
     */
    private int location;// 红点的base
    private boolean isShow;

    private boolean isShowText;

    /**
     * Animation progress in percent; it starts at 100, so the badge is drawn full size until
     * startAnima runs.
     */
    private int load;

    public static final int ORIZONAL_LEFT_TOP = 0;
    public static final int ORIZONAL_LEFT_BOTTOM = 1;
    public static final int ORIZONAL_RIGHT_TOP = 2;
    public static final int ORIZONAL_RIGHT_BOTTOM = 3;

    private int orizonal;

    Paint paint_text;
    /**
     * Created in the constructor, so animation ticks run on the thread that built the view.
     */
    Handler handler;

    public RedNumButton(Context context) {
        this(context, null);
    }

    public RedNumButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();

    }


    private void initView() {
        location = 80;
        highlight_color = Color.RED;
        orizonal = ORIZONAL_RIGHT_TOP;
        num = "0";
        highlight_size = 30;
        isShow = true;
        isShowText = true;

        paint_text = new TextPaint();
        paint_text.setColor(0xfff0f0f0);
        paint_text.setAntiAlias(true);
        paint_text.setTextAlign(Paint.Align.CENTER);
        handler = new Handler();
        load = 100;

    }

    /**
     * Does not invalidate, so the new offset appears on the next redraw.
     */
    public void setPaddingLight(int location) {
        this.location = location;
    }

    public void setNum(int num) {
        this.num = "" + num;
        invalidate();
    }

    public void setHighLightText(String title) {
        this.num = title;
        // Any value above 99 is replaced by the literal text "99+".
        if (Str.atoi(this.num) > 99) {
            this.num = "99+";
        }
        invalidate();
    }

    public String getHighLightText() {
        return num;
    }

    public void startAnima() {
        if (load == 100 || load == 0) {
            load = 0;
        }else{
            // an animation is already running: restart it from zero
            load = 0;
            return;
        }
        getHighLightSize();
        load = 0;
        // Each tick adds 10 and reposts itself 33 ms later while load is under 100. Starting from
        // 0 that gives ten growing steps; an eleventh tick finds 100, sets it and stops, about
        // 0.36 s in all.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (load < 100) {
                    handler.postDelayed(this, 33);
                    load += 10;
                } else {
                    load = 100;
                }
                invalidate();
            }
        }, 33);
    }

    /**
     * Overrides the TextView method without calling super, so it sets only the badge fill colour
     * and not the text-selection highlight.
     */
    @Override
    public void setHighlightColor(int color) {
        highlight_color = color;
        invalidate();
    }

    public void setHighLightSize(int size) {
        highlight_size = size;
        invalidate();
    }

    public int getHighLightSize() {
        return highlight_size;
    }

    public void setHighLightIsShow(boolean isShow) {
        this.isShow = isShow;
        invalidate();
    }

    public void showHighLight() {
        this.isShow = true;
        invalidate();

    }

    public void hideHighLight() {
        this.isShow = false;
        invalidate();
    }

    public void setHighLightTextIsShow(boolean isShow) {
        isShowText = isShow;
        invalidate();
    }

    /**
     * Like setPaddingLight, this does not invalidate; the new corner shows on the next redraw.
     */
    public void setHighLightOrizonal(int orizonal) {
        this.orizonal = orizonal;
    }

    public void setHighLightTypeface(Typeface typeface) {
        paint_text.setTypeface(typeface);
        invalidate();
    }

    private Rect createRect(int x, int y, int width, int height) {
        return new Rect(x, y, width + x, height + y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Text is half the badge height, scaled by load. With highlight_size 30, load 100 gives 15
        // and load 50 gives 7 after integer division.
        int text_size = 1 * highlight_size / 2;
        text_size = text_size * load / 100;
        paint_text.setTextSize(text_size);

        Paint paint_high = new Paint();
        paint_high.setAntiAlias(true);
        paint_high.setColor(highlight_color);

        int highx = 0;
        int highy = 0;

        switch (orizonal) {
            case RedNumButton.ORIZONAL_LEFT_TOP:
                // Integer example: width 100 and location 80 give x = 50 - 50*80/100 = 10 for the
                // left cases and 90 for the right ones; y works the same on the height.
                highx = getWidth() / 2 - getWidth() / 2 * location / 100;
                highy = getHeight() / 2 - getHeight() / 2 * location / 100;
                break;
            case RedNumButton.ORIZONAL_LEFT_BOTTOM:
                highx = getWidth() / 2 - getWidth() / 2 * location / 100;
                highy = getHeight() / 2 + getHeight() / 2 * location / 100;
                break;
            case RedNumButton.ORIZONAL_RIGHT_TOP:
                highx = getWidth() / 2 + getWidth() / 2 * location / 100;
                highy = getHeight() / 2 - getHeight() / 2 * location / 100;
                break;
            case RedNumButton.ORIZONAL_RIGHT_BOTTOM:
                highx = getWidth() / 2 + getWidth() / 2 * location / 100;
                highy = getHeight() / 2 + getHeight() / 2 * location / 100;
                break;

        }

        int n = Str.atoi(num);
        // Text width minus half the text size is the distance between the two end-cap centres; a
        // negative result clamps to 0 and a single circle is drawn.
        int high_width = (int) (1 * (int) paint_text.measureText(num) - paint_text.getTextSize() / 2 * 1);
        if (high_width < 0) high_width = 0;

        // The badge appears only while isShow is set and Str.atoi(num) is positive.
        if (isShow && n > 0) {
            // The rectangle spans from one cap centre to the other at full highlight_size height.
            // Only the caps shrink with load, so during the animation the body stays full height
            // while the rounded ends grow.
            Rect rect_high = createRect(highx - high_width / 2, highy - highlight_size / 2, high_width, highlight_size);

            if (high_width == 0) {
                canvas.drawCircle(highx, highy, highlight_size / 2 * load / 100, paint_high);
            } else {
                canvas.drawRect(rect_high, paint_high);
                canvas.drawCircle(highx - high_width / 2, highy, highlight_size / 2 * load / 100, paint_high);
                canvas.drawCircle(highx + high_width / 2, highy, highlight_size / 2 * load / 100, paint_high);
            }
            if (isShowText) {
                // The baseline is lowered by half the text size and raised by 3/20 of it so the
                // glyphs sit on highy; text_size 15 gives highy + 7 - 2.
                canvas.drawText(num, highx, highy + text_size / 2 - text_size * 3 / 20, paint_text);
            }
        }

    }
}
