/*
 * Shows the user's completed orders for one selectable time period. On each resume getTimeList
 * fetches the list of periods, hands it to the TimeSelectView and loads the orders for the first
 * period. Picking another period in the selector, or onRefresh, calls getRepairCompletedList. That
 * call builds a new ItemAdapter from the response's data array and updates the order count. Each
 * request shows a progress dialog that its callback dismisses before parsing, and tapping a row
 * opens OrderInfoActivity with that row's oid.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public class UserOrderComppletedFragment extends BaseFragment implements OnRefreshListener {
    private ListView listView;
    private TimeSelectView text_time_spring;
    private TextView text_ordernum;
    private View view;
    /**
     * Replaced on every successful order load; the item click handler reads from whichever adapter
     * is current.
     */
    ItemAdapter adapter;
    TextView text_no_order;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_completed_user, container, false);
        // The views are bound here, before the view is returned, so the fields are set by the time
        // onResume starts a request.
        initView(view);
        return view;
    }

    private void initView(View view) {
        text_time_spring = (TimeSelectView) view.findViewById(R.id.text_time_spring);
        text_ordernum = (TextView) view.findViewById(R.id.text_ordernum);
        listView = (ListView) view.findViewById(R.id.list);

        text_no_order = (TextView) view.findViewById(R.id.text_no_order);
        listView.setEmptyView(text_no_order);

        text_time_spring.setOnSelectTimeListener(new TimeSelectView.OnSelectTimeListener() {
            @Override
            public void onSelectTime(String time) {
                // A user pick reloads the orders for the chosen period.
                getRepairCompletedList(time);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
                intent.putExtra("order_status", 3);//已完成
                // If oid is missing or is not an integer, the error is toasted and the activity
                // still starts, without an oid extra.
                try {
                    intent.putExtra("oid", adapter.getItem(position).getInt("oid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(e.toString());
                }
                startActivity(intent);
            }
        });

        //列表没有元素时显示的提示
        TextView text = createHintTextView("没有修理任务");
        // ListView keeps a single empty view, so this hint takes the place of text_no_order, which
        // was set above.
        listView.setEmptyView(text);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the selectable times on every resume. setTimeList does not fire the listener, so
        // getTimeList then loads the orders of the time the selector shows.
        getTimeList();
    }

    /**
     * 获取可选时间列表
     */
    public void getTimeList() {
        // Requests the period list; each entry's "time" string becomes one selector option, in
        // response order.
        new XConnect("http://www.carservice.example/api/v1/u_over_time", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                // Dismissed before parsing, so every outcome, whether success or an error toast,
                // closes the dialog.
                dismissDialog();
                parseJson(text, new BaseActivity.OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String message) {
                        try {
                            JSONArray array = jsonObject.getJSONArray("data");
                            ArrayList<String> list_time = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                list_time.add(array.getJSONObject(i).getString("time"));
                            }

                            // The selector shows the first period but does not notify its
                            // listener, hence the explicit load below. An empty list loads nothing
                            // and leaves the previous adapter in place.
                            text_time_spring.setTimeList(list_time);
                            if (list_time.size() > 0) {
                                getRepairCompletedList(list_time.get(0));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String message) {
                        // The message from parseJson is toasted; the selector and the list keep
                        // their previous contents.
                        toast(message);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        }).start();

        // Shown after start; the matching dismissDialog is in the response callback above.
        showProgressDialog("加载中。。。");
    }

    /**
     * 获取已完成列表
     */
    public void getRepairCompletedList(String date) {
        XConnect connect = new XConnect("http://www.carservice.example/api/v1/u_over_orders", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                parseJson(text, new BaseActivity.OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String message) {
                        try {
                            JSONArray array = jsonObject.getJSONArray("data");
                            // A new adapter is made for each response and wraps the returned
                            // JSONArray directly; setting it replaces all rows in the list.
                            adapter = new ItemAdapter(getActivity(), array);
                            listView.setAdapter(adapter);
                            // The count is the number of entries in the data array, so three
                            // orders show 订单数：3.
                            text_ordernum.setText("订单数：" + adapter.getCount());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String message) {
                        toast(message);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        // A null date sends no time parameter; onRefresh relies on this.
        if (date != null)
            connect.addGetParmeter("time", date);
        connect.start();

        showProgressDialog("加载中。。。");
    }

    @Override
    public void onRefresh() {
        // Refresh sends no time parameter, whatever period the selector is showing.
        getRepairCompletedList(null);
    }

    /**
     * Adapter over the raw JSON order array; each row is one JSONObject, read by key when the row
     * is bound.
     */
    class ItemAdapter extends BaseAdapter {
        JSONArray array_data;
        Activity activity;

        public ItemAdapter(Activity activity, JSONArray array) {
            this.activity = activity;
            this.array_data = array;
        }

        @Override
        public int getCount() {
            return array_data.length();
        }

        @Override
        public JSONObject getItem(int i) {
            try {
                // An out-of-range index or a non-object entry is toasted and null is returned.
                return array_data.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
                toast(e.toString());
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        class ViewHolder {
            View view;
            TextView text_carnum;  //车牌号
            TextView text_cartype;  //车型号
            TextView text_car_kuanshi;  //品牌车系
            Button btn_right_type;  //订单类型
            TextView text_time;  //订单时间
            LinearLayout layout_id;  //id
            TextView text_location;  //维修地址
            LinearLayout layout_location;//地址
            TextView text_money;  //价格
            TextView text_pay_type;  //支付类型
            LinearLayout layout_lookinfo;  //查看详情按钮
            LinearLayout layout_looklist;  //查看清单按钮

            ViewHolder(View view) {
                this.view = view;
                text_carnum = (TextView) view.findViewById(R.id.text_carnum);
                text_cartype = (TextView) view.findViewById(R.id.text_cartype);
                text_car_kuanshi = (TextView) view.findViewById(R.id.text_car_kuanshi);
                btn_right_type = (Button) view.findViewById(R.id.btn_right_type);
                text_time = (TextView) view.findViewById(R.id.text_time);
                layout_id = (LinearLayout) view.findViewById(R.id.layout_id);
                text_location = (TextView) view.findViewById(R.id.text_location);
                layout_location = (LinearLayout) view.findViewById(R.id.layout_location);
                text_money = (TextView) view.findViewById(R.id.text_money);
                text_pay_type = (TextView) view.findViewById(R.id.text_pay_type);
                layout_lookinfo = (LinearLayout) view.findViewById(R.id.layout_lookinfo);
                layout_looklist = (LinearLayout) view.findViewById(R.id.layout_looklist);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A new row is inflated for each call and convertView is not used, so every row starts
            // from the layout's defaults, including the visibility of the location row.
            View view = ViewTool.getView(activity, R.layout.list_item_order_completed_user);
            JSONObject obj = getItem(position);
            // The holder only gathers this row's views for this call and is not attached to the
            // view.
            ViewHolder holder = new ViewHolder(view);
            try {
                // Every key read in this block must be present with the right type. The first one
                // that fails jumps to the catch, and the fields after it keep their inflated
                // defaults.
                obj.getInt("oid");
                String car_num = obj.getString("car_plate");
                obj.getInt("car_type");
                String car_pinpai = obj.getString("car_brand");
                String car_chexi = obj.getString("car_vehicle");
                String time = obj.getString("create_time");
                int order_type = obj.getInt("type");
                String car_type_text = obj.getString("car_type_name");
                String order_type_text = obj.getString("type_name");

                holder.text_carnum.setText(car_num);
                holder.text_cartype.setText(car_type_text);
                holder.text_car_kuanshi.setText(car_pinpai + " " + car_chexi);
                holder.btn_right_type.setText(order_type_text);
                holder.text_time.setText(time);
                // Type 1 orders carry an address and show the location row; every other type hides
                // it.
                if (order_type == 1) {
                    String address = obj.getString("address");
                    holder.layout_location.setVisibility(View.VISIBLE);
                    holder.text_location.setText(address);
                } else {
                    holder.layout_location.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // The error is toasted and the partly filled row is still returned.
                e.printStackTrace();
                toast(e.toString());
            }

            return view;
        }
    }

}
