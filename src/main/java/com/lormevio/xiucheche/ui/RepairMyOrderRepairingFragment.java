/*
 * Shows the repair shop's in-progress orders in a pull-to-refresh list and lets the user act on
 * each one. refreshInfo posts to the under_orders endpoint and, on success, wraps the returned
 * "data" array in a new ItemAdapter. Each row then wires its controls to apply_maintain, lookInfo,
 * under_over or other activities, depending on the order's is_allow and is_confirm flags.
 * Finishing a repair first opens a trial-time dialog that writes the shared day field, then sends
 * a second request whose confirmation dialog reloads the list. Each request shows a progress
 * dialog (refreshInfo only while attached) that its response callback dismisses.
 */
package com.lormevio.xiucheche.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.xiucheche.BaseActivity;
import com.lormevio.xiucheche.GetMaintainListActivity;
import com.lormevio.xiucheche.OnRefreshListener;
import com.lormevio.xiucheche.OrderRepairActivityInfoNew;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.RepairRecordActivity;
import com.lormevio.xiucheche.SendRepairListActivityRepair;
import com.lormevio.xiucheche.utils.CheckListUtil;
import com.lormevio.xiucheche.utils.XConnect;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.xl.game.tool.ViewTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairMyOrderRepairingFragment extends BaseFragment implements OnRefreshListener {
    ListView listView;
    SmartRefreshLayout refreshLayout;
    ItemAdapter adapter;
/**
 * Trial period in days, sent as trial_time. It starts at "3" and keeps the last value chosen,
 * because the dialog only overwrites it when a box is checked.
 */
String day="3";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_repairing, container,false);
        listView= (ListView) v.findViewById(R.id.list);
        TextView view = (TextView)v.findViewById(R.id.text_no_order);
        // The "no order" text shows whenever the adapter is missing or has no rows, so it also
        // covers the time before the first load.
        listView.setEmptyView(view);
        refreshLayout = (SmartRefreshLayout) v.findViewById(R.id.refreshlayout);
        // Pulling down reloads the whole list. refreshInfo's callbacks must call finishRefresh, or
        // the spinner keeps running.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                refreshInfo();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }



/**
 * Shows a server message in a cancelable dialog whose button only closes it; apply_maintain uses
 * it on success.
 */
public void showDialog(String message){


    new AlertDialog.Builder(getActivity()).setTitle("返回信息").setMessage(message)
            .setCancelable(true).setPositiveButton("确定", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {


        }
    }).create().show();
}


    /**
     * Asks the server for permission to view an order's repair records. Rows call this while their
     * is_allow flag is 0, and the list is not reloaded afterwards.
     */
    public void apply_maintain(int oid){
        XConnect connect = new XConnect("http://www.repairapp.example/api/v1/apply_maintain", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                parseJson(text, new BaseActivity.OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String msg) {
                     showDialog(msg);
                    }

                    @Override
                    public void onMessageError(String msg) {
                        toast(msg);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        connect.addPostParmeter("oid",oid);
        connect.start();
        // The progress dialog stays up until onPostGetText calls dismissDialog, whatever the
        // outcome of the parse.
        showProgressDialog("请稍候。。。");

    }

    /**
     * Replaces the list with the server's current in-progress orders. Within this file it runs on
     * pull-to-refresh, from onRefresh, and after the under_over dialogs.
     */
    private void refreshInfo() {
        XConnect connect = new XConnect("http://www.repairapp.example/api/v1/under_orders", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                parseJson(text, new BaseActivity.OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String msg) {
                        // The response can arrive after the fragment is detached; returning here
                        // avoids touching refreshLayout or listView in that state.
                        if(!isAdded()){
                            return;
                        }else{
                            refreshLayout.finishRefresh(true);
                        }
                        try {
                            JSONArray list_order= json.getJSONArray("data");
                            // A new adapter is built for every successful load, so rows always
                            // reflect the latest array rather than merged data.
                            adapter = new ItemAdapter(getActivity(),list_order);
                            listView.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }

                    }

                    @Override
                    public void onMessageError(String msg) {
                        toast(msg);
                        // On any failure the refresh is finished as unsuccessful, but the previous
                        // adapter and rows are kept.
                        if(isAdded())refreshLayout.finishRefresh(false);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                        if(isAdded())refreshLayout.finishRefresh(false);
                    }
                });
            }
        });
        connect.start();
        // isAdded is checked before showing the dialog because refreshInfo can be reached from
        // callbacks after the fragment is gone.
        if(isAdded())showProgressDialog("加载中。。。");
    }




 /**
  * Opens the order detail screen. oid is passed as a String extra, so the receiver must read it as
  * a string.
  */
 public void lookInfo(int orderType,int oid){
    Intent intent = new Intent(getActivity(), OrderRepairActivityInfoNew.class);
     intent.putExtra("order_type",orderType);
     intent.putExtra("oid",""+oid);
     startActivity(intent);
 }

    /**
     * Sends the repair-finished request with the chosen trial time. On success it shows the server
     * message, and confirming that dialog reloads the list.
     */
    public void under_over(String oid, String time) {

        // The check uses the day field, which the single-argument overload passes as time. An
        // empty custom entry, for example, stops the request, and the prompt's button reloads the
        // list.
        if(day.length()==0){
            new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("请选择试用天数")
                    .setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    refreshInfo();
                }
            }).create().show();
            return;
        }
        XConnect connect = new XConnect("http://www.repairapp.example/api/v1/under_over", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                parseJson(text, new BaseActivity.OnParseJSON() {



                    @Override
                    public void onParseSuccess(JSONObject json, String msg) {
                        new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(msg)
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        refreshInfo();
                                    }
                                }).create().show();

                    }

                    @Override
                    public void onMessageError(String msg) {
                        toast(msg);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        // oid is sent as text and trial_time as the raw day string, such as "15" or whatever was
        // typed into the custom field.
        connect.addPostParmeter("oid", oid);
        connect.addPostParmeter("trial_time", time);
        connect.start();
        showProgressDialog("请稍候。。。");
    }

    /**
     * Builds the trial-time picker for one order. Its confirm button turns the checked box into
     * day, then calls the two-argument overload.
     */
    public void under_over(final String oid) {
        View v = ViewTool.getView(getActivity(), R.layout.dlg_select_trial_time);
       final CheckBox box_0,box_3, box_7, box_15, box_more;
        box_0= (CheckBox) v.findViewById(R.id.check_0);
        box_3 = (CheckBox) v.findViewById(R.id.check_3);
        box_7 = (CheckBox) v.findViewById(R.id.check_7);
        box_15 = (CheckBox) v.findViewById(R.id.check_15);
        box_more = (CheckBox) v.findViewById(R.id.check_customize);
        ArrayList<CheckBox> list = new ArrayList<>();
        list.add(box_3);
        list.add(box_7);
        list.add(box_15);
        list.add(box_more);
        list.add(box_0);
        // The five boxes are handed to CheckListUtil as one group; the instance is not kept, so
        // this code relies on whatever listeners it installs on them.
        new CheckListUtil(list);
        final  EditText editText = (EditText) v.findViewById(R.id.dlg_edit);
        new AlertDialog.Builder(getActivity()).setTitle("选择试用时间").setView(v)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // These tests run in sequence, so if several boxes are checked the last
                        // match wins. For example, box_7 and box_15 both checked gives "15". If
                        // none is checked, day keeps its earlier value.
                        if(box_0.isChecked()){
                            day="0";
                        }
                        if (box_3.isChecked()) {
                            day = "3";
                        }
                        if (box_7.isChecked()) {

                            day = "7";
                        }
                        if (box_15.isChecked()) {
                            day = "15";
                        }
                        if (box_more.isChecked()) {
                            // The custom text is taken as-is, with no numeric check, so it may be
                            // empty or non-numeric.
                            day = editText.getText().toString();
                        }
                        under_over(oid, day);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();

    }
    /**
     * Callback for the app's own OnRefreshListener interface; it reloads the same way a pull does.
     */
    @Override
    public void onRefresh() {
        refreshInfo();
    }

    /**
     * Adapts the server's JSON order array directly. getCount is the array length, and each row is
     * read from the array when it is drawn.
     */
    class ItemAdapter extends BaseAdapter{
        JSONArray  array_list;
        Context context;
        public ItemAdapter(Context context, JSONArray  array_list) {
            this.array_list=array_list;
            this.context=context;
        }

        @Override
        public int getCount() {
            return array_list.length();
        }

        /**
         * Returns null and shows a toast when the element at this position is not a JSON object.
         */
        @Override
        public JSONObject getItem(int position) {
            try {
                return array_list.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
                toast(e.toString());
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Only holds the row's looked-up views. It is built fresh for each getView call and is
         * never stored on the view for reuse.
         */
        class ViewHolder{
            View view;
            TextView text_carnum, text_cartype, text_car_kuanshi, text_time, text_name,text_lookrepairlist,text_list;
            Button btn_right_type, btn_repair_complete;
            LinearLayout layout_lookinfo, layout_link, layout_looklist, layout_sendlist;

            ViewHolder(View v) {
                view = v;
                text_carnum = (TextView) v.findViewById(R.id.text_carnum);
                text_cartype = (TextView) v.findViewById(R.id.text_cartype);
                text_car_kuanshi = (TextView) v.findViewById(R.id.text_car_kuanshi);
                btn_right_type = (Button) v.findViewById(R.id.btn_right_type);
                text_time = (TextView) v.findViewById(R.id.text_time);
                text_name = (TextView) v.findViewById(R.id.text_name);
                layout_lookinfo = (LinearLayout) v.findViewById(R.id.layout_lookinfo);
                layout_link = (LinearLayout) v.findViewById(R.id.layout_link);
                layout_looklist = (LinearLayout) v.findViewById(R.id.layout_looklist);
                text_list = (TextView) v.findViewById(R.id.text_list);
                layout_sendlist = (LinearLayout) v.findViewById(R.id.layout_sendlist);
                btn_repair_complete = (Button) v.findViewById(R.id.btn_repair_complete);
                text_lookrepairlist = (TextView) v.findViewById(R.id.text_lookrepairlist);

            }
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so every row starts
            // from the layout's defaults.
            View v = ViewTool.getView(context, R.layout.list_item_order_reparing_repair);
            ViewHolder holder = new ViewHolder(v);
            final JSONObject data = getItem(position);
            try {
              final int oid=data.getInt("oid");
                final String car_plate = data.getString("car_plate");
               final int car_type = data.getInt("car_type");
                String car_brand = data.getString("car_brand");
                String car_vehicle = data.getString("car_vehicle");
                String create_time = data.getString("create_time");
                String user_nickname = data.getString("user_nickname");
                final int type = data.getInt("type");
                final String mobile = data.getString("mobile");
                final String car_type_name = data.getString("car_type_name");
                String type_name = data.getString("type_name");
               final String to_shop_time = data.getString("to_shop_time");
                final String car_num = data.getString("car_num");
                final int is_allow = data.getInt("is_allow");
                final int is_confirm = data.getInt("is_confirm");
                // When is_allow is 0 the row offers to request access; any other value lets the
                // row open the records directly. The click handler below branches the same way.
                if(is_allow==0){

                    holder.text_lookrepairlist.setText("申请查看修理记录");

                }else{
                    holder.text_lookrepairlist.setText("查看修理记录");
                }
                // is_confirm sets the completion button and list label. Only 1 enables the button,
                // which starts under_over. 0 and 3 leave its visibility at the layout default,
                // while 1 and 2 make it visible.
                if(is_confirm==1){
                    holder.btn_repair_complete.setVisibility(View.VISIBLE);
                    holder.btn_repair_complete.setEnabled(true);
                    holder.btn_repair_complete.setText("修理完成");
                    holder.text_list.setText("查看修理清单");
                }else if(is_confirm==2){
                    holder.btn_repair_complete.setVisibility(View.VISIBLE);
                    holder.btn_repair_complete.setEnabled(false);
                    holder.btn_repair_complete.setText("车主不同意修理清单");
                    holder.text_list.setText("发送修理清单");
                }else if(is_confirm==0){
                    holder.btn_repair_complete.setEnabled(false);
                    holder.btn_repair_complete.setText("未发送修理清单");
                    holder.text_list.setText("发送修理清单");
                } else if(is_confirm==3){
                    holder.btn_repair_complete.setEnabled(false);
                    holder.btn_repair_complete.setText("等待车主同意修理清单");
                    holder.text_list.setText("查看修理清单");
                }
                else{
                    holder.btn_repair_complete.setEnabled(false);
                    holder.btn_repair_complete.setText("车主不同意修理清单");
                    holder.text_list.setText("发送修理清单");

                }
                  holder.text_carnum.setText(car_plate);
                holder.text_cartype.setText(car_type_name);
                holder.text_car_kuanshi.setText(car_brand + " " + car_vehicle);
                holder.btn_right_type.setText(type_name);
                holder.text_time.setText(create_time);
                // The listener is set for every state, but only an enabled button, which happens
                // when is_confirm is 1, delivers clicks.
                holder.btn_repair_complete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        under_over("" + oid);
                    }
                });
                holder.text_name.setText(user_nickname);
                holder.layout_link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // diallPhone is called with the mobile value from this row's order.
                        diallPhone(mobile);
                    }
                });
                holder.layout_lookinfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lookInfo(type,oid);
                    }
                });

                holder.layout_looklist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This mirrors the label chosen above. RepairRecordActivity gets oid as an
                        // int extra, unlike the String oid used by the other screens.
                        if(is_allow==0){

                            apply_maintain(oid);
                        }else{
                            Intent intent = new Intent(getActivity(),RepairRecordActivity.class);
                            intent.putExtra("oid",oid);
                            startActivity(intent);
                        }


                    }
                });
                holder.layout_sendlist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // States 0 and 2 open the screen for sending a repair list; any other
                        // value, such as 1 or 3, opens GetMaintainListActivity to view the list
                        // instead.
                        if (is_confirm == 0||is_confirm == 2) {
                            Intent intent = new Intent(getActivity(), SendRepairListActivityRepair.class);
                            intent.putExtra("oid", "" + oid);
                            intent.putExtra("car_type", car_type);
                            intent.putExtra("car_type_name", car_type_name);
                            intent.putExtra("car_plate", car_plate);
                            intent.putExtra("to_shop_time", to_shop_time);
                            intent.putExtra("car_num",car_num);
                            try {

                                // Head extras are added only when is_has_head is present and
                                // equals 1; otherwise the screen starts without them.
                                if(data.has("is_has_head")){
                                    int is_has_head = data.getInt("is_has_head");
                                    if(is_has_head==1){
                                        String head = data.getString("head");
                                        String head_avatar = data.getString("head_avatar");
                                        intent.putExtra("is_has_head",is_has_head);
                                        intent.putExtra("head",head);
                                        intent.putExtra("head_avatar",head_avatar);
                                    }

                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                toast(e.toString());
                            }


                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), GetMaintainListActivity.class);
                            intent.putExtra("oid", "" + oid);
                            startActivity(intent);

                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                toast(e.toString());
            }


            return v;
        }
    }
}
