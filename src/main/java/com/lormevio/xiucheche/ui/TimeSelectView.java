/*
 * A TextView that works as a drop-down for picking one string from a list of times. setTimeList
 * stores the list and shows its first entry. Tapping the view opens a dialog listing the same
 * entries; picking one sets the text and passes it to the OnSelectTimeListener. setTimeList never
 * calls the listener itself, so only picks made by the user reach it.
 */
package com.lormevio.xiucheche.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lormevio.xiucheche.R;
import com.xl.game.math.Str;
import com.xl.game.tool.DisplayUtil;

import java.util.ArrayList;

/**
 * 时间选择控件
 */
public class TimeSelectView extends TextView {

    public TimeSelectView(Context context) {
        super(context);
        initView();
    }

    public TimeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        int paddingVert = DisplayUtil.dip2px(getContext(), 8);
        int paddingHor = DisplayUtil.dip2px(getContext(), 12);
        // Placeholder text, shown until setTimeList supplies a non-empty list.
        setText("2019-01");
        setPadding(paddingHor, paddingVert, paddingVert, paddingVert);
        Drawable drawable = getResources().getDrawable(R.drawable.small_down);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        setCompoundDrawables(null, null, drawable, null);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_button_while));
        setTextSize(16);
        // Because the list starts out empty, a tap before setTimeList opens a dialog with no
        // entries instead of failing on null.
        list_time = new ArrayList<>();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                click();
            }
        });
    }

    ArrayList<String> list_time;

    public interface OnSelectTimeListener {
        void onSelectTime(String time);
    }

    OnSelectTimeListener listener;

    public void setOnSelectTimeListener(OnSelectTimeListener listener) {
        this.listener = listener;
    }

    private void click() {
        // The array is built from list_time at tap time, so dialog index i matches
        // list_time.get(i) in the handler below.
        String[] array_time = Str.ArrayListToArray(list_time);
        new AlertDialog.Builder(getContext())
                .setTitle("选择日期")
                .setItems(array_time, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String text = list_time.get(i);
                        setText(text);
                        if (listener != null) {
                            listener.onSelectTime(text);
                        }
                    }
                })
                .setCancelable(true)
                .create()
                .show();

    }

    /**
     * 设置时间列表
     *
     * @param list_time
     */
    public void setTimeList(ArrayList<String> list_time) {
        // Keeps the caller's list object, not a copy. An empty list leaves the current text as it
        // was.
        this.list_time = list_time;
        if (list_time.size() > 0) {
            setText(list_time.get(0));
        }
    }
}
