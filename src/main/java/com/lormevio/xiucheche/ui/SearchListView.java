/*
 * Overlay drop-down of strings on a translucent backdrop, shown and hidden by changing its own
 * visibility. setList fills the shared list behind the ArrayAdapter. openList shows it only when
 * that list has items. Tapping an item reports the string to the select listener and hides the
 * view, and tapping the backdrop calls closeList. The state listener hears every open and every
 * closeList call.
 */
package com.lormevio.xiucheche.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lormevio.xiucheche.R;

import java.util.ArrayList;

/**
 * 下拉选择列表（品牌），与 GongZhongView 相同的打开/关闭接口。点击一项报告它的名字并隐藏，点击列表外的背景关闭。
 */
public class SearchListView extends LinearLayout {
    OnSelectListItemListener listener_select;
    OnStateChangeListener listener_change;
    /**
     * The adapter is built on this same list object, so setList changes its contents in place
     * instead of replacing the reference.
     */
    ArrayList<String> list = new ArrayList<>();
    ListView listView;
    ArrayAdapter<String> adapter;

    public SearchListView(Context context) {
        this(context, null);
    }

    public SearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        // Translucent black fill for the area the ListView does not cover; that area is what
        // receives the close click set up below.
        setBackgroundColor(0x50000000);
        listView = new ListView(context);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener_select != null) {
                    listener_select.onSelectItem(list.get(position));
                }
                // Hides by setting visibility directly rather than through closeList, so the state
                // listener is not told about a close caused by picking an item.
                setVisibility(View.GONE);
            }
        });
        addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Taps on list rows are taken by the ListView, so only taps on the backdrop below or
        // around it reach this listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeList();
            }
        });
        // Starts hidden, so isOpen is false until openList runs with a non-empty list.
        setVisibility(View.GONE);
    }

    public void setList(ArrayList<String> list) {
        this.list.clear();
        // Copies the caller's items, so later changes to the caller's list do not reach the
        // adapter.
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void setOnSelectListItemListener(OnSelectListItemListener listener_select) {
        this.listener_select = listener_select;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener_change) {
        this.listener_change = listener_change;
    }

    public void openList() {
        // 没有数据时不打开
        if (list.size() == 0) {
            // With no items, an open view is closed (the state listener gets false) and a closed
            // one stays closed without a callback.
            if (isOpen()) {
                closeList();
            }
            return;
        }
        setVisibility(View.VISIBLE);
        if (listener_change != null) {
            listener_change.onStateChange(true);
        }
    }

    public void closeList() {
        setVisibility(View.GONE);
        if (listener_change != null) {
            listener_change.onStateChange(false);
        }
    }

    public boolean isOpen() {
        return getVisibility() == View.VISIBLE;
    }

    public interface OnSelectListItemListener {
        void onSelectItem(String searchString);
    }

    public interface OnStateChangeListener {
        void onStateChange(boolean isOpen);
    }
}
