/*
 * Shows a vertical pick list over a partly transparent backdrop, hidden until openList() is
 * called. Each addGongzhong() call appends an entry to list_gongzhong and a matching clickable
 * row. Tapping a row reports the entry's id and name to the select listener and hides the view.
 * Tapping the backdrop goes through closeList(). openList() and closeList() tell the state
 * listener whether the list is now showing.
 */
package com.lormevio.xiucheche.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.xiucheche.R;
import com.xl.game.tool.DisplayUtil;

import java.util.ArrayList;

public class GongZhongView extends LinearLayout implements View.OnClickListener {
    OnItemSelectListener listener_select;
    OnStateChangeListener listener_change;

    ArrayList<GongZhong> list_gongzhong;

    @Override
    public void onClick(View view) {
        // The row's tag is the GongZhong stored in addGongzhong, which gives the id and name
        // without an index lookup.
        GongZhong gongZhong = (GongZhong) view.getTag();

        if (listener_select != null) {
            listener_select.onItemSelect(gongZhong.id, gongZhong.name);
        }
        // Hides the view directly rather than through closeList, so the state listener is not told
        // about this close.
        setVisibility(View.GONE);
    }

    public class GongZhong {
        int id;
        String name;
    }

    public GongZhongView(Context context) {
        this(context, null);
    }

    public GongZhongView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(0x50000000);

        list_gongzhong = new ArrayList<>();


        // Starts hidden, so the list appears only after openList.
        setVisibility(View.GONE);
    }

    /**
     * 添加于数据接口
     *
     * @param id
     * @param name
     */
    public void addGongzhong(int id, String name) {
        GongZhong gongZhong = new GongZhong();
        gongZhong.id = id;
        gongZhong.name = name;

        list_gongzhong.add(gongZhong);

        TextView text_item = new TextView(getContext());
        text_item.setTag(gongZhong);
        text_item.setText(name);
        text_item.setTextSize(18);
        // The row gets 16dp of left padding and 8dp at top and bottom, converted to pixels for the
        // screen density.
        text_item.setPadding(DisplayUtil.dip2px(getContext(), 16),
                DisplayUtil.dip2px(getContext(), 8), 0,
                DisplayUtil.dip2px(getContext(), 8));
        text_item.setTextColor(getContext().getResources().getColor(R.color.text_black));
        text_item.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        text_item.setClickable(true);
        text_item.setOnClickListener(GongZhongView.this);

        addView(text_item, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Set again on every add with the same effect. Rows are clickable and take their own taps,
        // so only a tap on the backdrop outside the rows closes the list and notifies the state
        // listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeList();
            }
        });
    }

    public void setOnItemSelectListener(OnItemSelectListener listener_select) {
        this.listener_select = listener_select;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener_change) {
        this.listener_change = listener_change;
    }

    public void openList() {
        // With no rows there is nothing to pick, so the view is not shown. If it is visible
        // anyway, it is hidden and the listener is told false.
        if (getChildCount() == 0) {

            if (isOpen()) {
                closeList();
                if (listener_change != null) {
                    listener_change.onStateChange(false);
                }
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
        // Open means VISIBLE only; GONE and INVISIBLE both count as closed.
        return getVisibility() == View.VISIBLE;
    }

    public interface OnItemSelectListener {
        void onItemSelect(int id, String name);
    }

    public interface OnStateChangeListener {
        void onStateChange(boolean isOpen);
    }
}
