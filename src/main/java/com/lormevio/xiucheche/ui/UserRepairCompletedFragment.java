/*
 * Shows the user's completed repair orders, filtered by a date the user picks. onResume fetches
 * the available dates into the TimeSelectView. Picking a date calls getRepairCompletedList, which
 * builds a new ItemAdapter over the returned JSON array and updates the order count. Tapping a row
 * opens OrderInfoActivity for that order's oid. A row's pay button opens a PayDialog kept in
 * dialog_pay; onActivityResult later passes coupon choices to it, and a successful payment reloads
 * the orders without a date filter.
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
import com.lormevio.xiucheche.OnRefreshListener;
import com.lormevio.xiucheche.OrderInfoActivity;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.ViewTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户已完成修理
 */

public class UserRepairCompletedFragment extends BaseFragment implements OnRefreshListener{

    /**
     * Date picker bar. getTimeList fills its dates, and each selection starts
     * getRepairCompletedList for that date.
     */
    TimeSelectView timeSelectView;

    /**
     * Replaced on every successful order load. The row-click listener reads it to find the tapped
     * order.
     */
    ItemAdapter adapter;

    TextView text_ordernum;

    ListView listView;

    /**
     * The pay dialog opened most recently from a row, kept so onActivityResult can hand it the
     * chosen coupon. It is null until a pay button is first tapped.
     */
    PayDialog dialog_pay;

    /**
     * Request code that onActivityResult compares against to recognise a coupon-selection result.
     */
    public static final int RESULT_COUPON = 1000;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout and wires the picker and list listeners. No data is requested here;
        // loading starts from onResume.
        View view = inflater.inflate(R.layout.fragment_repair_completed_user,container,false);
        timeSelectView = (TimeSelectView)view.findViewById(R.id.text_time_spring);

        text_ordernum = (TextView)view.findViewById(R.id.text_ordernum);

        listView = (ListView) view.findViewById(R.id.list);

        TextView noOrderView = (TextView) view.findViewById(R.id.text_no_order);
        listView.setEmptyView(noOrderView);

        // Each date choice sends a fresh order request filtered by that date.
        timeSelectView.setOnSelectTimeListener(new TimeSelectView.OnSelectTimeListener() {
            @Override
            public void onSelectTime(String date) {
                getRepairCompletedList(date);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes order_status 2 and the row's oid. If the oid can't be read, a toast is
                // shown and the activity still starts without it.
                Intent intentOrder = new Intent(getActivity(),OrderInfoActivity.class);
                intentOrder.putExtra("order_status",2);
                try {

                    intentOrder.putExtra("oid",adapter.getItem(position).getInt("oid"));
                }
                catch (JSONException e){
                    e.printStackTrace();
                    toast("error11"+e.toString());
                }
                startActivity(intentOrder);
            }
        });

        TextView hintView = createHintTextView("没有修理任务");

        // A ListView holds one empty view, so this hint text takes the place of text_no_order as
        // what is shown when the list has no rows.
        listView.setEmptyView(hintView);

        // A ListView holds one item-click listener, so this listener takes the place of the one
        // set above and is the one that runs on a tap.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Intent intentOrder = new Intent(getActivity(),OrderInfoActivity.class);
                intentOrder.putExtra("order_status",2);

                try {
                    intentOrder.putExtra("oid",adapter.getItem(position).getInt("oid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(e.toString());
                }

                startActivity(intentOrder);
            }
        });

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the date list each time the fragment becomes visible, so the picker reflects the
        // server's current dates.
        getTimeList();
    }

    /**
     * Requests the dates that have completed orders and hands their "time" strings, in response
     * order, to the picker. The progress dialog is shown after start() and dismissed at the start
     * of the response callback, before parsing. Server messages and JSON errors become toasts and
     * leave the picker as it was.
     */
    public void getTimeList(){
        XConnect xConnect = new XConnect("http://www.service.example/api/v1/u_finish_time", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                parseJson(text, new BaseActivity.OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject object,String data) {
                        try {
                            JSONArray jsonArray = object.getJSONArray("data");
                            ArrayList<String> list = new ArrayList<>();
                            // For data [{"time":"a"},{"time":"b"}] the picker receives ["a","b"].
                            // An element without "time" throws, so setTimeList is skipped and the
                            // old list stays.
                            for(int i =0;i<jsonArray.length();i++) {
                                list.add(jsonArray.getJSONObject(i).getString("time"));
                            }
                            timeSelectView.setTimeList(list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("error14:"+e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String msg) {
                        toast(msg);
                    }

                    @Override
                    public void onJSONParseError(JSONException exception) {
                        toast(exception.toString());
                    }
                });
            }
        });
        xConnect.start();
        showProgressDialog("加载中。。。");
    }

    /**
     * Loads completed orders, filtered by time when it is non-null. Passing null, as onRefresh and
     * the payment callback do, sends no time parameter.
     */
    public void getRepairCompletedList(String time){
        XConnect xConnect = new XConnect("http://www.service.example/api/v1/u_finish_orders", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                parseJson(text, new BaseActivity.OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject object,String data) {
                        try {
                            JSONArray jsonArray = object.getJSONArray("data");
                            // A new adapter is built for each response rather than updated in
                            // place. The label uses its length, so a 3-element array shows 订单数：3.
                            adapter = new ItemAdapter(getActivity(),jsonArray);
                            listView.setAdapter(adapter);
                            text_ordernum.setText("订单数："+adapter.getCount());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("error12:"+e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String msg) {
                        toast(msg);
                    }

                    @Override
                    public void onJSONParseError(JSONException exception) {
                        toast(exception.toString());
                    }
                });
            }
        });

        if(time!=null)
            xConnect.addGetParmeter("time",time);

        xConnect.start();

        showProgressDialog("加载中。。。");
    }

    /**
     * Adapter over the raw order array from the response. Each element is one order object, and
     * list positions map straight to array indexes.
     */
    class ItemAdapter extends BaseAdapter{

        Activity activity;

        JSONArray array_data;

        public ItemAdapter(Activity activity, JSONArray array_data){
            this.activity = activity;
            this.array_data = array_data;
        }

        @Override
        public int getCount() {
            return array_data.length();
        }

        @Override
        public JSONObject getItem(int position) {
            // Returns null when the element at position is not a JSON object.
            try {
                return array_data.getJSONObject(position);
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
            // Inflates a new row for each call and binds it from the order object. Every getInt,
            // getString or getDouble throws on a missing or mistyped key. That jumps to the catch,
            // shows a toast and returns the row with only the fields set before that key.
            View view = ViewTool.getView(activity,R.layout.list_item_repair_completed_uset);
            final JSONObject data = getItem(position);
            ViewHolder holder = new ViewHolder(view);
            try {

                final int oid = data.getInt("oid");

                String car_num = data.getString("car_plate");
                data.getInt("car_type");
                String kuanshi = data.getString("car_brand");
                String model = data.getString("car_vehicle");
                String time = data.getString("create_time");
                String address = data.getString("address");
                int order_type = data.getInt("type");
                data.getString("order_num");
                String repair_id = data.getString("accept_username");
                String avatar = data.getString("avatar");
                data.getInt("pay_type");
                final double repair_cost = data.getDouble("price");
                final String phone = data.getString("mobile");
                // 评分
                double score = data.getDouble("scoring");
                // optInt falls back to 0 when total_order is missing, so this field never aborts
                // the row.
                int order = data.optInt("total_order");
                final int is_pay = data.getInt("is_pay");
                String car_type_name = data.getString("car_type_name");
                String order_type_name = data.getString("type_name");

                int status = data.getInt("status");

                // Status 7 labels the button as paid, 9 as refund in progress and 11 as refund
                // rejected, each disabling it. Any other status leaves the layout's own text and
                // enabled state.
                switch (status){
                    case 7:
                        holder.btn_pay.setText("已支付");
                        holder.btn_pay.setEnabled(false);
                        break;
                    case 9:
                        holder.btn_pay.setText("退款中");
                        holder.btn_pay.setEnabled(false);
                        break;
                    case 11:
                        holder.btn_pay.setText("退款已驳回");
                        holder.btn_pay.setEnabled(false);
                        break;
                    default:
                }

                holder.text_carnum.setText(car_num);

                holder.text_cartype.setText(car_type_name);

                holder.text_car_kuanshi.setText(kuanshi+" "+model);

                holder.btn_right_type.setText(order_type_name);

                holder.text_repair_id.setText(repair_id);

                // Formats to two decimals, so a score of 4.5 shows as 4.50.
                holder.text_score.setText(String.format("%.2f",score));

                holder.text_order.setText(""+order);

                holder.text_amount.setText(String.format("%.2f",repair_cost));

                holder.text_time.setText(time);

                holder.img_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        diallPhone(phone);
                    }
                });

                // is_pay 1 overrides whatever the switch wrote with the paid label. Otherwise the
                // pay listener is attached, but a button the switch disabled delivers no clicks.
                // For example, status 9 with is_pay 0 stays an inert refund-in-progress label.
                if(is_pay==1){
                    holder.btn_pay.setText("已支付");
                    holder.btn_pay.setEnabled(false);
                }
                else {
                    holder.btn_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each tap builds a new dialog for this order's oid and amount and
                            // stores it in dialog_pay, so coupon results reach only the latest
                            // dialog.
                            dialog_pay = new PayDialog(UserRepairCompletedFragment.this,""+oid);
                            dialog_pay.show(repair_cost);

                            dialog_pay.setOnPayListener(new PayDialog.OnPayListener() {
                                @Override
                                public void onPaySuccess() {
                                    // On success, the list reloads without a date filter so the
                                    // row picks up its paid state from the server.
                                    getRepairCompletedList(null);
                                }

                                @Override
                                public void onPayError(String errorText) {

                                }
                            });
                        }
                    });
                }

                // Only type 1 orders show the address row; every other type hides it.
                if(order_type==1){
                    holder.text_location.setText(address);
                    holder.layout_damaged_location.setVisibility(View.VISIBLE);
                }
                else {
                    holder.layout_damaged_location.setVisibility(View.GONE);
                }

                // Skips the avatar load while the activity is finishing. A failed load shows the
                // default avatar drawable.
                if (!activity.isFinishing())
                    Glide.with(activity).load(avatar).error(R.drawable.avatar).into(holder.img_avatar);

            } catch (JSONException e) {
                e.printStackTrace();
                toast("error13:"+e.toString());
            }
            return view;
        }

        /**
         * Looks up every widget of one row; getView builds one holder per inflated row.
         */
        class ViewHolder{
            View view;
            TextView text_carnum,text_cartype,text_car_kuanshi,text_location,text_time;
            ImageView img_avatar,img_phone;
            TextView text_repair_id,text_score,text_order,text_amount;
            Button btn_pay,btn_right_type;
            LinearLayout layout_damaged_location;

            ViewHolder(View view){
                this.view = view;
                text_carnum = (TextView)view.findViewById(R.id.text_carnum);
                text_location = (TextView)view.findViewById(R.id.text_location);
                text_cartype = (TextView)view.findViewById(R.id.text_cartype);
                text_car_kuanshi = (TextView)view.findViewById(R.id.text_car_kuanshi);
                text_time = (TextView)view.findViewById(R.id.text_time);

                img_avatar = (ImageView) view.findViewById(R.id.img_avatar);
                text_repair_id = (TextView) view.findViewById(R.id.text_repair_id);
                text_score = (TextView) view.findViewById(R.id.text_score);
                text_order = (TextView) view.findViewById(R.id.text_order);

                img_phone = (ImageView) view.findViewById(R.id.img_phone);

                text_amount = (TextView) view.findViewById(R.id.text_amount);

                btn_pay = (Button) view.findViewById(R.id.btn_pay);
                btn_right_type = (Button) view.findViewById(R.id.btn_right_type);

                layout_damaged_location = (LinearLayout)view.findViewById(R.id.layout_damaged_location);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results while the fragment is detached, returning before super is called.
        if(!isAdded())
            return;
        toast("onActivityResult");
        // RESULT_OK passes the chosen coupon key and text to the pay dialog; any other result code
        // clears its coupon. When no dialog has been opened yet, nothing changes.
        if(requestCode==RESULT_COUPON){
            if(resultCode == Activity.RESULT_OK){
                String select_coupon_key = data.getStringExtra("coupon_key");
                String select_coupon_text = data.getStringExtra("coupon_text");
                if(dialog_pay!=null)
                    dialog_pay.setCouponKey(select_coupon_key,select_coupon_text);
            }
            else {
                if(dialog_pay!=null)
                    dialog_pay.setCouponKey(null,null);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        // Refresh reloads only the orders, without a date filter, and leaves the date list
        // untouched.
        getRepairCompletedList(null);
    }
}
