/*
 * Backs a ListView with rows of strings. Each row is built as a horizontal LinearLayout of equally
 * weighted, centered cells, optionally with 1 px vertical lines between the cells and a 1 px line
 * below the row.
 */
package com.xl.tablelist;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 表格：每一行是一个 String[]，每个格子等宽
 */
public class TableAdapter extends BaseAdapter {
    private static final int DIVIDER_COLOR = 0xffdddddd;
    private Context context;
    private ArrayList<String[]> list = new ArrayList<>();
    private boolean showDivider = true;

    public TableAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not notify; the list updates on a later notifyDataSetChanged, remove, clear or
     * setShowDivider call.
     */
    public void add(String[] row) {
        list.add(row);
    }

    public void remove(int position) {
        // An index outside 0 to size − 1 throws.
        list.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String[] row = list.get(position);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < row.length; i++) {
            // A line goes before every cell except the first, so three cells get two lines.
            if (showDivider && i > 0) {
                View line = new View(context);
                line.setBackgroundColor(DIVIDER_COLOR);
                layout.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            TextView text = new TextView(context);
            text.setText(row[i]);
            text.setGravity(Gravity.CENTER);
            text.setPadding(padding / 2, padding, padding / 2, padding);
            // A width of 0 with weight 1 splits the width evenly, so rows with different cell
            // counts have different cell widths.
            layout.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        if (showDivider) {
            layout.setBackgroundColor(0xffffffff);
            LinearLayout outer = new LinearLayout(context);
            outer.setBackgroundColor(DIVIDER_COLOR);
            // The outer layout's divider color shows only through its 1 px bottom padding, as a
            // line under the white row.
            outer.setPadding(0, 0, 0, 1);
            outer.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return outer;
        }
        return layout;
    }
}
