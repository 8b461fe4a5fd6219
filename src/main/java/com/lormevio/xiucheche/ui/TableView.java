/*
 * A ViewGroup that only declares fields for table data: tab names, rows of cells, a title and two
 * merge flags. Its onLayout places no children.
 */
package com.lormevio.xiucheche.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 表格控件
 */
public class TableView extends ViewGroup {
    ArrayList<CharSequence> list_tabname;
    ArrayList<ArrayList<CharSequence>> list_data;
    ArrayList<TextView> list_view;
    String title;
    LinearLayout layout_tabname;
    LinearLayout layout_title;

    boolean isVerticalMarge;
    boolean isHorizontalMarge;

    public TableView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }
}
