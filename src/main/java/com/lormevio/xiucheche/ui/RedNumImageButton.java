/*
 * Draws the same kind of count badge as RedNumButton on an image button, but without the grow
 * animation. Setters change the badge text, colour, size, corner offset and visibility, and most
 * of them invalidate. onDraw paints the badge after the image, so it sits on top at a point
 * between the view centre and one corner.
 */
package com.lormevio.xiucheche.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.xl.game.math.Str;

public class RedNumImageButton extends AppCompatImageButton {
    private String num;// 右上角提示文字
    private int highlight_color;// 红点默认颜色
    private int highlight_size;// 红点默认大小
    /**
     * Percent of the way from the view centre to the chosen corner where the badge centre sits;
     * the default is 80.
     */
    private int location;// 红点的base
    private boolean isShow;

    private boolean isShowText;

    public static final int ORIZONAL_LEFT_TOP = 0;
    public static final int ORIZONAL_LEFT_BOTTOM = 1;
    public static final int ORIZONAL_RIGHT_TOP = 2;
    public static final int ORIZONAL_RIGHT_BOTTOM = 3;

    private int orizonal;

    Paint paint_text;

    public RedNumImageButton(Context context) {
        this(context, null);
    }

    public RedNumImageButton(Context context, AttributeSet attrs) {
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
    }

    /**
     * Does not invalidate, so a new offset shows only on the next redraw.
     */
    public void setPaddingLight(int location) {
        this.location = location;
    }

    public void setNum(int num) {
        this.num = "" + num;
        invalidate();
    }

    /**
     * No "99+" capping happens here, unlike in RedNumButton; the text is drawn exactly as given.
     */
    public void setHighLightText(String title) {
        this.num = title;

        invalidate();
    }

    /**
     * Sets only the badge fill colour used in onDraw.
     */
    public void setHighlightColor(int color) {
        highlight_color = color;
        invalidate();
    }

    public void setHighLightSize(int size) {
        highlight_size = size;
        invalidate();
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

        // Text is two thirds of the badge height: highlight_size 30 gives 20.
        int text_size = 2 * highlight_size / 3;
        paint_text.setTextSize(text_size);

        Paint paint_high = new Paint();
        paint_high.setAntiAlias(true);
        paint_high.setColor(highlight_color);

        int highx = 0;
        int highy = 0;

        switch (orizonal) {
            case RedNumImageButton.ORIZONAL_LEFT_TOP:
                // With width 100 and location 80, x is 50 - 40 = 10 for the left cases and 90 for
                // the right ones; y is derived the same way from the height.
                highx = getWidth() / 2 - getWidth() / 2 * location / 100;
                highy = getHeight() / 2 - getHeight() / 2 * location / 100;
                break;
            case RedNumImageButton.ORIZONAL_LEFT_BOTTOM:
                highx = getWidth() / 2 - getWidth() / 2 * location / 100;
                highy = getHeight() / 2 + getHeight() / 2 * location / 100;
                break;
            case RedNumImageButton.ORIZONAL_RIGHT_TOP:
                highx = getWidth() / 2 + getWidth() / 2 * location / 100;
                highy = getHeight() / 2 - getHeight() / 2 * location / 100;
                break;
            case RedNumImageButton.ORIZONAL_RIGHT_BOTTOM:
                highx = getWidth() / 2 + getWidth() / 2 * location / 100;
                highy = getHeight() / 2 + getHeight() / 2 * location / 100;
                break;

        }

        int n = Str.atoi(num);
        // Text width minus two thirds of the text size gives the gap between the pill's end caps.
        // With text size 20, any text measuring 14 px or less truncates to 0, so a plain circle is
        // drawn.
        int high_width = (int) ((int) paint_text.measureText(num) - paint_text.getTextSize() * 2 / 3);
        if (high_width < 0) high_width = 0;

        // The badge appears only while isShow is set and Str.atoi(num) is positive.
        if (isShow && n > 0) {
            // The body rectangle spans between the two cap centres at full badge height, so the
            // caps round off its ends.
            Rect rect_high = createRect(highx - high_width / 2, highy - highlight_size / 2, high_width, highlight_size);
            if (high_width == 0) {
                canvas.drawCircle(highx, highy, highlight_size / 2, paint_high);
            } else {
                canvas.drawRect(rect_high, paint_high);
                canvas.drawCircle(highx - high_width / 2, highy, highlight_size / 2, paint_high);
                canvas.drawCircle(highx + high_width / 2, highy, highlight_size / 2, paint_high);
            }
            if (isShowText) {
                // The baseline sits half the text size below the centre, raised by 3/20 of it;
                // text_size 20 gives highy + 10 - 3.
                canvas.drawText(num, highx, highy + text_size / 2 - text_size * 3 / 20, paint_text);
            }
        }

    }
}
