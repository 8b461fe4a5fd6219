/*
 * Lists appointment orders from the ahead_orders endpoint and lets a repairer open one or take it.
 * refreshInfo is called from onCreate and overrides the base class. It requests the list, then
 * replaces the ListView's adapter with a new ItemAdapter over the response's "data" array, and
 * text_no_order shows while that array is empty. Each row is parsed by Gson into an Order. The
 * order id is stored as a String tag on the row's two buttons, and their click handlers read it
 * back to open the detail screen or call takeOrder.
 */
package com.lormevio.xiucheche;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lormevio.xiucheche.ui.BaseOrderActivityRepairActivity;
import com.lormevio.xiucheche.utils.XConnect;
import com.lormevio.xiucheche.view.CircleImageView;
import com.xl.game.tool.ViewTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAppintmentActivity extends BaseOrderActivityRepairActivity {

    private ListView list;
    ItemAdapter itemAdapter;
    TextView text_no_order;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_appointment_repair_yuyue);

        setTitle("预约订单");

        initView();

        refreshInfo();

    }

    private void initView() {
        list = (ListView) findViewById(R.id.list);

        text_no_order = (TextView) findViewById(R.id.text_no_order);

        // The empty view is set before any adapter exists, so it also shows while the first
        // request is pending.
        list.setEmptyView(text_no_order);



    }

    @Override
    public void refreshInfo() {


        XConnect connect = new XConnect("http://www.repair-service.example/api/v1/" + "ahead_orders", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String resp) {

                dismissDialog();

                parseJson(resp, new BaseActivity.OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String msg) {
                        try {
                            // "data" must be an array; if it is missing or of another type, the
                            // JSONException is shown as a toast and the previous adapter stays in
                            // place.
                            JSONArray list_array = jsonObject.getJSONArray("data");

                            itemAdapter = new ItemAdapter(getActivity(), list_array);

                            list.setAdapter(itemAdapter);


                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String msg) {
                        toast(msg);
                    }

                    @Override
                    public void onJSONParseError(JSONException error) {
                        toast(error.toString());
                    }
                });
            }
        });
        connect.start();
        showProgressDialog("加载中。。。");
    }

    /**
     * Reads rows straight from the JSONArray: the count is the array length and an item's id is
     * its position.
     */
    public class ItemAdapter extends BaseAdapter {

        JSONArray list_array;
        Context context;

        public ItemAdapter(Context context, JSONArray list_array) {
            this.list_array = list_array;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list_array.length();
        }

        @Override
        public JSONObject getItem(int position) {
            // On a JSONException the error is shown as a toast and null is returned.
            try {
                return list_array.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
                toast(e.toString());
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row layout and looks up its views through ViewHolder. The
            // row's JSON object is turned back into text and parsed into an Order by Gson, so
            // Order's field names must match the JSON keys.
            View itemView = ViewTool.getView(context, R.layout.list_item_appointment_repair_yuyue);

            final ViewHolder viewHolder = new ViewHolder(itemView);

            JSONObject jsonObject = getItem(position);
            Order order = new Gson().fromJson(jsonObject.toString(), Order.class);

            viewHolder.text_carnum.setText(order.car_plate);
            viewHolder.text_cartype.setText(order.car_type_name);
            viewHolder.text_car_pinpai.setText(order.car_brand + " " + order.car_vehicle);
            viewHolder.btn_right_type.setText(order.type_name);
            viewHolder.time.setText(order.create_time);
            viewHolder.text_id.setText(order.user_nickname);
            // The int oid becomes a String tag, for example 42 becomes "42", because both click
            // handlers cast the tag back to String.
            viewHolder.btn_lookinfo.setTag(order.oid + "");
            viewHolder.btn_ok.setTag(order.oid + "");

            // is_has_head 0 hides the head section. Any other value shows it and loads head_avatar
            // with Glide, falling back to the avatar drawable when loading fails.
            if (order.is_has_head == 0) {
                viewHolder.layout_head.setVisibility(View.GONE);
            } else {
                viewHolder.layout_head.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(order.head_avatar)
                        .error(R.drawable.avatar)
                        .into(viewHolder.img_head);
                viewHolder.text_head.setText(order.head);
            }

            viewHolder.btn_lookinfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String oid = (String) v.getTag();

                    // The detail screen receives the order id as a String extra under "oid".
                    Intent intent = new Intent(OrderAppintmentActivity.this, OrderAppintmentActivityInfo.class);
                    intent.putExtra("oid", oid);
                    startActivity(intent);

                }
            });

            viewHolder.btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String oid = (String) v.getTag();
                    // takeOrder is given the button as well as the oid; viewHolder is final so
                    // this listener can reach it.
                    takeOrder(viewHolder.btn_ok, oid);
                }
            });
            return itemView;
        }
    }


    /**
     * Holds one row's views, looked up once in the constructor for each inflated row.
     */
    static class ViewHolder {
        View view;
        TextView text_carnum;
        TextView text_cartype;
        TextView text_car_pinpai;
        Button btn_right_type;
        TextView time;
        TextView text_id;
        TextView text_location;
        View map;
        Button btn_ok;
        Button btn_lookinfo;
        LinearLayout layout_head;
        TextView text_head;
        CircleImageView img_head;
        ViewHolder(View v) {
            view = v;
            text_carnum = (TextView) view.findViewById(R.id.text_carnum);
            text_cartype = (TextView) view.findViewById(R.id.text_cartype);
            text_car_pinpai = (TextView) view.findViewById(R.id.text_car_pinpai);
            btn_right_type = (Button) view.findViewById(R.id.btn_right_type);
            time = (TextView) view.findViewById(R.id.time);
            text_id = (TextView) view.findViewById(R.id.text_id);
            text_location = (TextView) view.findViewById(R.id.text_location);
            map = view.findViewById(R.id.map);
            btn_ok = (Button) view.findViewById(R.id.btn_ok);
            btn_lookinfo = (Button) view.findViewById(R.id.btn_lookinfo);
            layout_head = (LinearLayout) view.findViewById(R.id.layout_head);
            text_head = (TextView) view.findViewById(R.id.text_head);
            img_head = (CircleImageView) view.findViewById(R.id.img_head);
        }
    }

    // Filled by Gson from one entry of the "data" array
    private class Order {

        private int oid;
        private int car_type;
        private String car_type_name;
        private int type;
        private String type_name;
        private String car_plate;
        private String car_brand;
        private String car_vehicle;
        private String user_nickname;
        private String create_time;
        private int is_has_head;
        private String head_avatar;
        private int head_id;
        private String head;
    }
}
