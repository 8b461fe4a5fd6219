/*
 * Shows a store's details screen: it inflates the store detail layout under the title bar and
 * looks up every text, image, grid and list view. The reservation and navigation buttons send
 * their clicks to this activity. For userType 1 the user section is hidden. None of the views are
 * filled with data here; they keep whatever the layout sets.
 */
package com.lormevio.xiucheche;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weixinninegridlayout.NineGridlayout;

public class StoreDetailActivity extends ToolbarActivity implements View.OnClickListener {

    private TextView text_store_name;
    private TextView textView4;
    private TextView text_score;
    private TextView text_technology_score;
    private TextView text_service_score;
    private TextView text_order;
    private LinearLayout layout_service_info;
    private LinearLayout layout_repair_brand;
    private TextView text_location;
    private ImageView img_icon;
    private TextView text_username;
    private TextView text_time;
    private TextView text_star;
    private TextView text_star_num;
    private TextView text_comment_info;
    private NineGridlayout layout_grid;
    private TextView text_service_project;
    private LinearLayout layout_service_project;
    private TextView text_merchant_response;
    private ListView list;
    private ImageView img_store_photo;
    private Button btn_reservation;
    private LinearLayout layout_user;
    private Button btn_navigation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setView comes from ToolbarActivity and is used here instead of setContentView, so the
        // layout sits inside the toolbar screen. initView must come after it because its lookups
        // search the inflated layout.
        setView(R.layout.activity_store_list_detail);
        setTitle("门店详情");
        initView();
    }

    /**
     * Every lookup casts to the widget type, so the layout ids must map to those classes or the
     * cast throws when the screen opens.
     */
    private void initView() {
        text_store_name = (TextView) findViewById(R.id.text_store_name);
        textView4 = (TextView) findViewById(R.id.textView4);
        text_score = (TextView) findViewById(R.id.text_score);
        text_technology_score = (TextView) findViewById(R.id.text_technology_score);
        text_service_score = (TextView) findViewById(R.id.text_service_score);
        text_order = (TextView) findViewById(R.id.text_order);
        layout_service_info = (LinearLayout) findViewById(R.id.layout_service_info);
        layout_repair_brand = (LinearLayout) findViewById(R.id.layout_repair_brand);
        text_location = (TextView) findViewById(R.id.text_location);
        img_icon = (ImageView) findViewById(R.id.img_icon);
        text_username = (TextView) findViewById(R.id.text_username);
        text_time = (TextView) findViewById(R.id.text_time);
        text_star = (TextView) findViewById(R.id.text_star);
        text_star_num = (TextView) findViewById(R.id.text_star_num);
        text_comment_info = (TextView) findViewById(R.id.text_comment_info);
        layout_grid = (NineGridlayout) findViewById(R.id.layout_grid);
        text_service_project = (TextView) findViewById(R.id.text_service_project);
        layout_service_project = (LinearLayout) findViewById(R.id.layout_service_project);
        text_merchant_response = (TextView) findViewById(R.id.text_merchant_response);
        list = (ListView) findViewById(R.id.list);
        list = (ListView) findViewById(R.id.list);
        btn_reservation = (Button) findViewById(R.id.btn_reservation);
        btn_reservation.setOnClickListener(this);
        btn_navigation = (Button) findViewById(R.id.btn_navigation);
        btn_navigation.setOnClickListener(this);
        layout_user = (LinearLayout) findViewById(R.id.layout_user);
        // Only userType 1 hides the user section; for any other value it stays as the layout sets
        // it.
        if (BaseConfig.userType == 1) {
            layout_user.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_navigation: //路线导航
                break;

        }
    }
}
