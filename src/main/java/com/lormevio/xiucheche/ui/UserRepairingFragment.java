/*
 * Lists the user's orders that are currently being repaired. Nothing loads on its own: onRefresh
 * calls refreshRepairingList, which requests the orders, wraps the returned array in a new
 * RepairingAdapter and sets it on the list. Tapping a row opens OrderInfoActivity for its oid.
 * Each row can also dial the repairer or open GetMaintainListActivity for the order's repair list.
 */
package com.lormevio.xiucheche.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.BaseActivity;
import com.lormevio.xiucheche.GetMaintainListActivity;
import com.lormevio.xiucheche.OnRefreshListener;
import com.lormevio.xiucheche.OrderInfoActivity;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.ViewTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户已接单，正在修理
 */

public class UserRepairingFragment extends BaseFragment implements OnRefreshListener{

    ListView listView;

    /**
     * Replaced on each successful load. The row-click listener reads it to find the tapped order.
     */
    RepairingAdapter adapter;

    TextView text_no_order;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repairing_user,container,false);

        listView = (ListView) view.findViewById(R.id.list);

        text_no_order = (TextView) view.findViewById(R.id.text_no_order);
        // Shown by the ListView while it has no adapter or the adapter is empty.
        listView.setEmptyView(text_no_order);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes order_status 1 with the row's oid. If the oid can't be read, a toast is
                // shown and the activity still starts without it.
                Intent intentOrder = new Intent(getActivity(),OrderInfoActivity.class);
                intentOrder.putExtra("order_status",1);

                try {

                    intentOrder.putExtra("oid",adapter.getItem(position).getInt("oid"));
                }
                catch (JSONException e){
                    e.printStackTrace();
                    toast("error7:"+e.toString());
                }
                startActivity(intentOrder);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        // Does not reload; the list is filled only through onRefresh.
        super.onResume();
    }

    /**
     * Fetches the in-progress orders. The progress dialog is shown after start() and dismissed at
     * the start of the response callback. Server messages and parse errors become toasts with
     * distinct prefixes, and the previous adapter stays in place.
     */
    public void refreshRepairingList(){

        XConnect xConnect = new XConnect("http://www.service.example/api/v1/u_under_orders", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                parseJson(text, new BaseActivity.OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject object,String data) {
                        try {
                            JSONArray jsonArray = object.getJSONArray("data");
                            adapter = new RepairingAdapter(getActivity(),jsonArray);
                            listView.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("error2:"+e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String msg) {
                        toast("error3:"+msg);
                    }

                    @Override
                    public void onJSONParseError(JSONException exception) {
                        toast("error4:"+exception.toString());
                    }
                });
            }
        });

        xConnect.start();
        showProgressDialog("加载中。。。");
    }

    /**
     * 用户--正在修理 列表
     */
    class RepairingAdapter extends BaseAdapter{

        private Activity activity;

        /**
         * Raw order array from the response; list positions map straight to its indexes.
         */
        private JSONArray list_data;

        public RepairingAdapter(Activity activity, JSONArray list_data){
            this.list_data = list_data;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return list_data.length();
        }

        @Override
        public JSONObject getItem(int position) {
            // Returns null when the element at position is not a JSON object.
            try {
                return list_data.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row for every call. Any getX call on a missing or mistyped key
            // throws, shows a toast and returns the row with only the fields bound so far.
            View view = ViewTool.getView(activity, R.layout.list_item_reparing_user);
            ViewHolder holder = new ViewHolder(view);

            final JSONObject data = getItem(position);
            try {

                final int oid = data.getInt("oid");

                String car_num = data.getString("car_plate");
                data.getInt("car_type");
                String kuanshi = data.getString("car_brand");
                String model = data.getString("car_vehicle");
                String time = data.getString("create_time");
                int order_type = data.getInt("type");
                data.getString("order_num");
                String repair_id = data.getString("accept_username");
                String avatar = data.getString("avatar");
                final String phone = data.getString("mobile");
                // 评分
                double score = data.getDouble("scoring");
                // optInt yields 0 when total_order is missing instead of throwing.
                int order = data.optInt("total_order");
                String car_type_name = data.getString("car_type_name");
                String order_type_name = data.getString("type_name");
                //是否确认过
                // 0:未确认过 1:已确认过
                int is_confirm = data.getInt("is_confirm");

                holder.text_carnum.setText(car_num);

                holder.text_cartype.setText(car_type_name);

                holder.car_kuanshi.setText(kuanshi+" "+model);

                holder.btn_order_type.setText(order_type_name);

                holder.text_time.setText(time);

                // Unconfirmed orders (is_confirm 0) show a waiting-for-the-repair-list text and
                // disable the button, so the listener attached below won't fire for them.
                // Confirmed orders keep the layout's text and stay clickable.
                if(is_confirm==0){
                    holder.btn_look_repair_list.setText("等待修理端发送修理清单");
                    holder.btn_look_repair_list.setEnabled(false);
                }

                // Only type 1 orders read and show the address. For them, a missing address throws
                // and skips the avatar, repairer and phone bindings that follow.
                if(order_type==1){

                    holder.layout_damaged_location.setVisibility(View.VISIBLE);

                    String address = data.getString("address");
                    holder.text_location.setText(address);
                    holder.text_location.setText(address);
                }
                 else {
                    holder.layout_damaged_location.setVisibility(View.GONE);
                }

                // Skips the image load while the activity is finishing. A failed load falls back
                // to the default avatar drawable.
                if (!activity.isFinishing())
                    Glide.with(activity).load(avatar).error(R.drawable.avatar).into(holder.img_avatar);

                holder.text_repair_id.setText(repair_id);

                holder.text_order.setText(""+order);

                // Formats to two decimals, so a score of 4 shows as 4.00.
                holder.text_score.setText(String.format("%.2f",score));

                holder.img_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        diallPhone(phone);
                    }
                });

                holder.btn_look_repair_list.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), GetMaintainListActivity.class);
                        // The oid goes in as a String extra here, while the row click passes it as
                        // an int.
                        intent.putExtra("oid",""+oid);
                        startActivity(intent);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
                toast("error5:"+e.toString());
            }

            return view;
        }


        class ViewHolder{
            View view;
            TextView text_carnum,text_cartype,car_kuanshi,
                    text_time,text_location;
            Button btn_order_type;
            ImageView img_avatar;
            TextView text_repair_id,text_score,text_order;
            ImageView img_phone;

            Button btn_look_repair_list;

            LinearLayout layout_damaged_location,layout_islooklist;

            ViewHolder(View view){
                this.view = view;

                text_carnum = (TextView)view.findViewById(R.id.text_carnum);
                text_cartype = (TextView)view.findViewById(R.id.text_cartype);
                car_kuanshi = (TextView)view.findViewById(R.id.car_kuanshi);
                btn_order_type = (Button)view.findViewById(R.id.btn_order_type);
                text_time = (TextView)view.findViewById(R.id.text_time);
                text_location = (TextView) view.findViewById(R.id.text_location);
                layout_damaged_location = (LinearLayout) view.findViewById(R.id.layout_damaged_location);

                img_avatar = (ImageView)view.findViewById(R.id.img_avatar);
                text_repair_id = (TextView) view.findViewById(R.id.text_repair_id);
                text_score = (TextView) view.findViewById(R.id.text_score);
                text_order = (TextView) view.findViewById(R.id.text_order);

                img_phone = (ImageView) view.findViewById(R.id.img_phone);

                btn_look_repair_list = (Button)view.findViewById(R.id.btn_look_repair_list);

                layout_islooklist = (LinearLayout)view.findViewById(R.id.layout_islooklist);
            }

        }

    }

    @Override
    public void onRefresh() {
        // Each refresh requests the whole list again and rebuilds the adapter from scratch.
        refreshRepairingList();
    }

}
