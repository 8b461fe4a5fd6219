/*
 * Shows a list of stores, one row per StoreItem, for an Android AdapterView. Items enter through
 * addStore, which drops any entry equal to one already held, and leave only through clear. Neither
 * call notifies observers, so the owner calls notifyDataSetChanged after changing the list.
 * getView inflates a new row on every call and fills its text fields from the item. It then
 * appends a strip of small circular badges: a rescue badge, a three-auth badge, then one per
 * vehicle logo, each loaded with Glide.
 */
package com.lormevio.xiucheche.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.view.CircleImageView;
import com.xl.game.tool.DisplayUtil;
import com.xl.game.tool.ViewTool;

import java.util.ArrayList;

public class StoreListAdapter extends BaseAdapter {
    Activity activity;
    /**
     * Backing list read by getCount, getItem and getView; a position is an index into it, in
     * insertion order.
     */
    ArrayList<StoreItem> list_store;

    public StoreListAdapter(Activity activity) {
        this.activity = activity;
        this.list_store = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list_store.size();
    }

    /**
     * contains compares with StoreItem.equals, so adding a duplicate leaves both the list and its
     * order unchanged.
     */
    public void addStore(StoreItem storeItem) {
        if (!list_store.contains(storeItem))
            list_store.add(storeItem);
    }

    public void clear() {
        list_store.clear();
    }

    @Override
    public StoreItem getItem(int i) {
        return list_store.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated and convertView is not reused, so badges added to layout_vehicle
        // below never pile up from an earlier use of the same view.
        LinearLayout layout = (LinearLayout) ViewTool.getView(activity, R.layout.list_item_store_list);
        // An index past the end gets an empty placeholder view instead of an
        // IndexOutOfBoundsException from list_store.get.
        if (i >= list_store.size())
            return new LinearLayout(activity);
        StoreItem item = list_store.get(i);

        ImageView img_icon = (ImageView) layout.findViewById(R.id.img_icon);
        TextView text_store_name = (TextView) layout.findViewById(R.id.text_store_name);
        TextView text_order_size = (TextView)layout.findViewById(R.id.text_order_size);
        TextView text_location = (TextView)layout.findViewById(R.id.text_location);
        TextView text_distance = (TextView) layout.findViewById(R.id.text_distance);
        TextView text_service_type = (TextView)layout.findViewById(R.id.text_service_type);

        LinearLayout layout_vehicle = (LinearLayout) layout.findViewById(R.id.layout_vehicle);
        // Badge side in pixels. The border is a twentieth of it and each side margin a tenth, so a
        // 48 px badge gets a 2 px border and 4 px margins on the left and right; integer division
        // drops any remainder.
        int size_add_icon = DisplayUtil.dip2px(activity, 24);
        // Badges are added in a fixed order: rescue first, then three-auth, then the vehicle logos
        // in list order.
        if (item.has_rescue) {
            CircleImageView img = new CircleImageView(activity);
            img.setBorderWidth(size_add_icon / 20);
            img.setBorderColor(activity.getResources().getColor(R.color.brand_frame));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size_add_icon, size_add_icon);
            params.rightMargin = params.leftMargin = size_add_icon / 10;
            layout_vehicle.addView(img, params);
            // While the activity is finishing no Glide load is started, so the badge shows only
            // its border.
            if (!activity.isFinishing())
                Glide.with(activity).load(R.drawable.store_resume).into(img);
        }
        if (item.is_three_auth) {
            CircleImageView img = new CircleImageView(activity);
            img.setBorderWidth(size_add_icon / 20);
            img.setBorderColor(activity.getResources().getColor(R.color.brand_frame));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size_add_icon, size_add_icon);
            params.rightMargin = params.leftMargin = size_add_icon / 10;
            layout_vehicle.addView(img, params);
            if (!activity.isFinishing())
                Glide.with(activity).load(R.drawable.store_three).into(img);
        }
        // A null logo list adds no logo badges, and neither does an empty one.
        if (item.list_vehicle_logo != null) {
            for (int j = 0; j < item.list_vehicle_logo.size(); j++) {
                CircleImageView img = new CircleImageView(activity);
                img.setBorderWidth(size_add_icon / 20);
                img.setBorderColor(activity.getResources().getColor(R.color.brand_frame));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size_add_icon, size_add_icon);
                params.rightMargin = params.leftMargin = size_add_icon / 10;
                layout_vehicle.addView(img, params);
                if (!activity.isFinishing())
                    Glide.with(activity).load(item.list_vehicle_logo.get(j)).into(img);
            }
        }

        // If loading item.icon fails, the map_store drawable is shown instead.
        if (!activity.isFinishing())
            Glide.with(activity).load(item.icon).error(R.drawable.map_store).into(img_icon);
        text_store_name.setText(item.name);
        text_order_size.setText(item.order_size);
        text_location.setText(item.address);
        text_distance.setText(item.distance);
        // Clears any old text, then appends each service type followed by a space, so types "A"
        // and "B" display as "A B " with a trailing space.
        text_service_type.setText("");
        for (String str : item.service_type) {
            text_service_type.append(str);
            text_service_type.append(" ");
        }

        return layout;
    }
}
