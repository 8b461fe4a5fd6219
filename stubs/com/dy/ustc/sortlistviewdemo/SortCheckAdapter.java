// Stand-in for the sortlistviewdemo module (not served): a check list of names with letter headers.
package com.dy.ustc.sortlistviewdemo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows in the order given: a letter header on the first row of each letter (when drawHead is
 * on), the name and a check box. A tap on the row toggles its selection; getSelectList gives the
 * selected names in the order they were selected. Rows are LinearLayouts, so measure(0, 0) works.
 */
public class SortCheckAdapter extends BaseAdapter {

    final Context context;
    final CharacterParser parser = new CharacterParser();
    final ArrayList<String> selected = new ArrayList<>();
    List<SortModel> list;
    int maxSelectSize = Integer.MAX_VALUE;
    boolean showImage;
    private boolean drawHead = true;

    public SortCheckAdapter(Context context, List<SortModel> list) {
        this.context = context;
        this.list = list;
    }

    public void setDrawHead(boolean drawHead) {
        this.drawHead = drawHead;
        notifyDataSetChanged();
    }

    public void addSelectText(String text) {
        if (!selected.contains(text)) selected.add(text);
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectList() {
        return new ArrayList<>(selected);
    }

    /** The image shown before a name (rows have one only when showImage is set). */
    String imageUrl(String name) {
        return null;
    }

    /** Told of every accepted toggle. */
    void onChecked(String name, boolean checked) {
    }

    void toggle(String name) {
        if (selected.remove(name)) {
            onChecked(name, false);
        } else if (selected.size() < maxSelectSize) {
            selected.add(name);
            onChecked(name, true);
        }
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

    private int dp(int v) {
        return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView head = new TextView(context);
            head.setBackgroundColor(Color.parseColor("#eeeeee"));
            head.setPadding(dp(12), dp(4), dp(12), dp(4));
            row.addView(head);
            LinearLayout line = new LinearLayout(context);
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.setPadding(dp(12), dp(10), dp(12), dp(10));
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(dp(36), dp(36));
            ip.rightMargin = dp(10);
            image.setVisibility(showImage ? View.VISIBLE : View.GONE);
            line.addView(image, ip);
            TextView name = new TextView(context);
            name.setTextSize(16);
            name.setTextColor(Color.parseColor("#333333"));
            line.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            CheckBox box = new CheckBox(context);
            box.setClickable(false);
            box.setFocusable(false);
            line.addView(box);
            row.addView(line);
        }
        final SortModel model = list.get(position);
        String letter = parser.sortLetter(model);
        TextView head = (TextView) row.getChildAt(0);
        LinearLayout line = (LinearLayout) row.getChildAt(1);
        boolean first = position == 0 || !letter.equals(parser.sortLetter(list.get(position - 1)));
        head.setText(letter);
        head.setVisibility(drawHead && first ? View.VISIBLE : View.GONE);
        if (showImage) Glide.with(context).load(imageUrl(model.getName())).into((ImageView) line.getChildAt(0));
        ((TextView) line.getChildAt(1)).setText(model.getName());
        ((CheckBox) line.getChildAt(2)).setChecked(selected.contains(model.getName()));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(model.getName());
            }
        });
        return row;
    }
}
