/*
 * Button with two states, shown by background and label: start() switches to the red drawable and
 * text_start, stop() switches back to the yellow drawable and text_stop, and isStart reports which
 * state was set last.
 */
package com.lormevio.xiucheche.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.lormevio.xiucheche.R;
import com.xl.game.tool.ViewTool;

public class OrderButton extends AppCompatButton {

    boolean isStartOrder = false;
    String text_start = "停止接单";
    String text_stop = "开始接单";

    Drawable drawable_start;
    Drawable drawable_stop;

    public OrderButton(Context context) {
        this(context, null);
    }

    public OrderButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Starts with the stopped background, but the label is left as it is until start or stop is
     * called.
     */
    private void initView() {
        drawable_start = ViewTool.getDrawable(getContext(), R.drawable.circle_button_red);
        drawable_stop = ViewTool.getDrawable(getContext(), R.drawable.circle_button_yellow);
        setBackground(drawable_stop);
        isStartOrder = false;
    }

    public void start(){
        isStartOrder = true;
        setBackground(drawable_start);
        setText(text_start);
    }

    public void stop(){
        isStartOrder = false;
        setBackground(drawable_stop);
        setText(text_stop);
    }

    /**
     * Takes effect on the next start(); the text already shown is not refreshed, and setStopText
     * works the same way for stop().
     */
    public void setStartText(String text){
        text_start = text;
    }

    public void setStopText(String text){
        text_stop = text;
    }

    public boolean isStart(){
        return isStartOrder;
    }
}
