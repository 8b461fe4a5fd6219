/*
 * Draws a count badge on a LinearLayout, placed a set distance in from the middle of one chosen
 * edge. Setters store the text, colour, size, edge, padding and visibility, and most of them
 * invalidate. The badge is a dot, or a pill whose width follows the text, with the number drawn in
 * light text on top.
 */
package com.lormevio.xiucheche.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.xl.game.math.Str;
import com.xl.game.tool.DisplayUtil;

public class RedNumLayout extends LinearLayout {
    private String num;// 右上角提示文字
    private int highlight_color;// 红点默认颜色
    private int highlight_size;// 红点默认大小
    /**
     * Distance in pixels from the chosen edge to the badge centre; the default is
     * DisplayUtil.dip2px of 32.
     */
    private int padding_red;// 红点距边缘的距离
    private boolean isShow;

    private boolean isShowText;

    public static final int LEFT = 0;
    public static final int TOP = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;

    /**
     * One of LEFT, TOP, RIGHT or BOTTOM; any other value leaves the badge centre at 0,0.
     */
    private int orizonal;

    Paint paint_text;

    public RedNumLayout(Context context) {
        this(context, null);
    }

    public RedNumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();

    }

    /**
     * Controls only the number; the badge shape still draws when this is false.
     */
    public void setDrawNum(boolean show) {
        isShowText = show;
        invalidate();
    }

    /**
     * Stored as given; whether a badge appears depends on what Str.atoi makes of it in draw().
     */
    public void setNum(String num) {
        this.num = num;

        invalidate();
    }

    public void setNum(int num) {
        this.num = "" + num;

        invalidate();
    }

    private void initView() {
        isShow = true;
        // Without a background a layout is marked will-not-draw and only its children get drawn.
        setWillNotDraw(false);

        padding_red = DisplayUtil.dip2px(getContext(), 32);

        orizonal = LEFT;

        highlight_size = DisplayUtil.dip2px(getContext(), 16);

        isShowText = true;

        highlight_color = Color.RED;

        num = "";

        paint_text = new TextPaint();
        paint_text.setTextAlign(Paint.Align.CENTER);
        paint_text.setColor(0xfff0f0f0);
        paint_text.setAntiAlias(true);
    }

    public void setHighLightColor(int color) {
        highlight_color = color;
        invalidate();
    }

    public void setHighLightSize(int size) {
        highlight_size = size;
        invalidate();
    }

    /**
     * Does not invalidate, so a new padding takes effect on the next redraw.
     */
    public void setHighLightPadding(int padding) {
        padding_red = padding;
    }


    public void setHighLightOrizonal(int orizonal) {
        this.orizonal = orizonal;
        invalidate();
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
        invalidate();
    }

    public void setHighLightTypeface(Typeface typeface) {
        paint_text.setTypeface(typeface);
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


    private Rect createRect(int x, int y, int width, int height) {
        return new Rect(x, y, width + x, height + y);
    }

    /**
     * Overriding draw() rather than onDraw() puts the badge above the children, since it is drawn
     * after super.draw(). initView clears will-not-draw, so draw() runs without a background too.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Text is two thirds of the badge height; highlight_size 30 gives 20.
        int text_size = 2 * highlight_size / 3;

        Paint paint_high = new Paint();
        paint_high.setAntiAlias(true);
        paint_high.setColor(highlight_color);
        paint_text.setTextSize(text_size);

        int highx = 0;
        int highy = 0;

        switch (orizonal) {
            case LEFT:
                // The badge centre is padding_red in from the left edge and vertically centred;
                // height 100 with padding 64 puts it at (64, 50).
                highx = padding_red;
                highy = getHeight() / 2;
                break;
            case TOP:
                highx = getWidth() / 2;
                highy = padding_red;
                break;
            case RIGHT:
                // Measured back from the right edge: width 300 with padding 64 puts the centre at
                // x = 236.
                highx = getWidth() - padding_red;
                highy = getHeight() / 2;
                break;
            case BOTTOM:
                highx = getWidth() / 2;
                highy = getHeight() - padding_red;
                break;
        }

        int n = Str.atoi(num);
        // The gap between the pill's end caps is the text width minus two thirds of the text size,
        // clamped at 0 so short text draws a single circle.
        int high_width = (int) ((int) paint_text.measureText(num) - paint_text.getTextSize() * 2 / 3);
        if (high_width < 0) high_width = 0;

        // The badge appears only while isShow is set and Str.atoi(num) is positive.
        if (isShow && n > 0) {
            // The body rectangle runs between the two cap centres at full badge height, and the
            // caps of radius highlight_size/2 round off its ends.
            Rect rect_high = createRect(highx - high_width / 2, highy - highlight_size / 2, high_width, highlight_size);
            if (high_width == 0) {
                canvas.drawCircle(highx, highy, highlight_size / 2, paint_high);
            } else {
                canvas.drawRect(rect_high, paint_high);
                canvas.drawCircle(highx - high_width / 2, highy, highlight_size / 2, paint_high);
                canvas.drawCircle(highx + high_width / 2, highy, highlight_size / 2, paint_high);
            }

            if (isShowText) {
                // The baseline is moved down half the text size and back up 3/20 of it so the
                // digits sit centred on highy.
                canvas.drawText(num, highx, highy + text_size / 2 - text_size * 3 / 20, paint_text);
            }
        }

    }
}
