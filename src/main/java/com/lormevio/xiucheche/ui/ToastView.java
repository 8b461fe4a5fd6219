/*
 * An in-layout toast: a centered LinearLayout wrapping the toast_layout view. It stays hidden
 * until show makes it visible, then hides again after 2000 ms or when tapped. setText writes into
 * the inflated layout's text view, so it relies on initView having added that layout.
 */
package com.lormevio.xiucheche.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.xiucheche.R;
import com.xl.game.tool.ViewTool;

/**
 * 自定义弹出提示消息
 */
public class ToastView extends LinearLayout {
    public ToastView(Context context) {
        this(context, null);
    }

    public ToastView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView();
    }

    public void initView() {
        this.setGravity(Gravity.CENTER);
        View view = ViewTool.getView(getContext(), R.layout.toast_layout);
        addView(view);
        setVisibility(View.GONE);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setVisibility(View.GONE);
            }
        });
    }

    public void setText(CharSequence cs) {
        TextView textView = (TextView) findViewById(R.id.text);
        textView.setText(cs);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // The hide is posted to this view's queue, so it runs on the UI thread two seconds after
        // show is called.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        }, 2000);
    }
}
