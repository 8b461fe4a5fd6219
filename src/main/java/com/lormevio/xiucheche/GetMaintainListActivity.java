/*
 * Shows the repair list for one order, identified by the "oid" intent extra, and lets the user
 * accept it, reject it or cancel the order. onCreate builds the table adapter before the layout so
 * initView can attach it to the list. getInfo then fetches the detail, fills the text views and
 * table rows, and sums labour plus every parsable part total into the amount shown. Button clicks
 * turn oid into an int and call sendRepairList, or cancelOrder after a confirm dialog. Each
 * request shows a progress dialog that its response callback dismisses, and set_is_confirm is
 * shared by the first load and a successful rejection.
 */
package com.lormevio.xiucheche;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.xiucheche.utils.ListViewUtil;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.math.Str;
import com.xl.tablelist.TableAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMaintainListActivity extends ToolbarActivity implements View.OnClickListener {

    private TextView text_xiulifang;
    private TextView text_jishi;
    private TextView text_order_num;
    private TextView text_chejiahao;
    private TextView text_car_type;
    private TextView text_chepai;
    private TextView text_time;
    private TextView text_licheng;
    private TextView text_hour_money;
    private TextView text_info;
    private TextView text_money;
    private ListView list;
    /**
     * Order id from the launching intent; null when the extra is absent, which onClick checks
     * before any request is made.
     */
    String oid;
    Button btn_ok;
    Button btn_cancel;
    LinearLayout layout_info;
    LinearLayout layout_button;
    /**
     * Holds one String[] row per fitting, in the order name, unit price, quantity, total price.
     */
    TableAdapter tableAdapter;
    Button btn_cancel_order;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oid = getIntent().getStringExtra("oid");
        // Created before setView and initView because initView attaches it to the list view.
        tableAdapter = new TableAdapter(getActivity());
        setView(R.layout.activity_get_maintain_list);
        setTitle("修理清单");
        initView();

        // Runs after initView because the response callback writes straight into the views it
        // looks up.
        getInfo();
    }

    private void initView() {
        text_xiulifang      = (TextView) findViewById(R.id.text_xiulifang);
        text_jishi          = (TextView) findViewById(R.id.text_jishi);
        text_order_num      = (TextView) findViewById(R.id.text_order_num);
        text_chejiahao      = (TextView) findViewById(R.id.text_chejiahao);
        text_car_type       = (TextView) findViewById(R.id.text_car_type);
        text_chepai         = (TextView) findViewById(R.id.text_chepai);
        text_time           = (TextView) findViewById(R.id.text_time);
        text_licheng        = (TextView) findViewById(R.id.text_licheng);
        text_hour_money     = (TextView) findViewById(R.id.text_hour_money);
        text_info           = (TextView) findViewById(R.id.text_info);
        list                = (ListView) findViewById(R.id.list);
        list.setAdapter(tableAdapter);

        text_money          = (TextView) findViewById(R.id.text_money);

        btn_ok              = (Button) findViewById(R.id.btn_ok);
        btn_cancel          = (Button) findViewById(R.id.btn_cancel);
        layout_button       = (LinearLayout) findViewById(R.id.layout_button);
        layout_info         = (LinearLayout) findViewById(R.id.layout_info);

        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_cancel_order = (Button) findViewById(R.id.btn_cancel_order);
        btn_cancel_order.setOnClickListener(this);
    }

    /**
     * Adds a new centered gray status line to layout_info on every call, so a load followed by a
     * rejection leaves two lines rather than replacing the first. Values 0, 1 and 2 pick a fixed
     * message. Value 2 also hides accept and reject and shows the cancel-order button. Any other
     * value shows empty text and reveals the button row, with its buttons as the layout left them.
     */
    private void set_is_confirm(int is_confirm) {

        TextView textView = new TextView(getActivity());
        textView.setTextColor(getResources().getColor(R.color.text_gray));
        textView.setGravity(Gravity.CENTER);

        layout_info.addView(textView);

        if (is_confirm == 0) {
            textView.setText("该修理清单未发送");
        } else if (is_confirm == 1) {
            textView.setText("你已同意该维修清单");
        } else if (is_confirm == 2) {
            textView.setText("你已拒绝该修理清单");
            btn_cancel.setVisibility(View.GONE);
            btn_ok.setVisibility(View.GONE);
            btn_cancel_order.setVisibility(View.VISIBLE);
            layout_button.setVisibility(View.VISIBLE);
        } else {
            textView.setText("");
            layout_button.setVisibility(View.VISIBLE);
        }
    }

    public void getInfo() {

        // userType 1 reads maintain_detail; any other value reads the u_maintain_detail variant.
        String str = BaseConfig.userType == 1 ? "maintain_detail" : "u_maintain_detail";
        XConnect xConnect = new XConnect("http://www.carfix.example/api/v1/" + str, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String str) {
                // The progress dialog opened at the end of getInfo is closed before parsing,
                // whatever the outcome.
                dismissDialog();
                parseJson(str, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject data, String msg) {
                        try {
                            JSONObject jsonObject = data.getJSONObject("data");
                            // Running total of labour plus each fitting's total_price. For
                            // example, man_hour "50" with fittings "120.5" and "30" gives 200.5.
                            Double price_total = new Double(0);
                            String car_plate = jsonObject.getString("car_plate");
                            String car_brand = jsonObject.getString("car_brand");
                            String car_vehicle = jsonObject.getString("car_vehicle");
                            String user_nickname = jsonObject.getString("user_nickname");
                            String mobile = jsonObject.getString("mobile");
                            String car_num = jsonObject.getString("car_num");
                            String to_shop_time = jsonObject.getString("to_shop_time");
                            String man_hour = jsonObject.getString("man_hour");
                            String order_num = jsonObject.getString("order_num");
                            int is_confirm = jsonObject.getInt("is_confirm");

                            // Only userType 0 gets the status line and the button row set up;
                            // other user types just see the list.
                            if (BaseConfig.userType == 0)
                                set_is_confirm(is_confirm);

                            Double hour_money = new Double(0);

                            try {
                                // A man_hour that is not a number leaves labour at 0, so the total
                                // still counts the fittings; the raw string is shown below
                                // regardless.
                                hour_money = new Double(man_hour);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            price_total += hour_money;

                            String str_head_img = jsonObject.getString("head");
                            String maintain_txt = jsonObject.getString("maintain_txt");
                            String car_type_name = jsonObject.getString("car_type_name");
                            String factory_name = jsonObject.getString("accept_username");
                            JSONArray fitting = jsonObject.getJSONArray("fitting");

                            text_xiulifang.setText(factory_name);
                            text_jishi.setText(str_head_img);
                            text_order_num.setText(order_num);
                            try {
                                // factory_miles is optional: when it is missing the mileage view
                                // keeps its layout text. A value that is not an integer is logged
                                // and skipped without stopping the rest of the fill.
                                if (jsonObject.has("factory_miles")) {
                                    int factory_miles = jsonObject.getInt("factory_miles");
                                    text_licheng.setText(factory_miles + "");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            text_chejiahao.setText(car_vehicle);
                            text_car_type.setText(car_type_name);
                            text_chejiahao.setText(car_num);
                            text_chepai.setText(car_plate);
                            text_time.setText(to_shop_time);
                            text_hour_money.setText(man_hour);
                            text_info.setText(maintain_txt);

                            // Cleared first so that loading again does not duplicate rows.
                            tableAdapter.clear();
                            for (int i = 0; i < fitting.length(); i++) {
                                JSONObject item = fitting.getJSONObject(i);
                                String name = item.getString("name");
                                String unit_price = item.getString("unit_price");
                                int num = item.getInt("num");
                                String total_price = item.getString("total_price");
                                Double price = Double.valueOf(0);
                                try {
                                    // A total_price that is not a number still gets its row but
                                    // adds nothing to price_total.
                                    price = new Double(total_price);
                                    price_total += price;
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                String[] info = {name, unit_price, num + "", total_price};
                                tableAdapter.add(info);
                            }
                            tableAdapter.notifyDataSetChanged();
                            // Called after notifyDataSetChanged so it works from the newly added
                            // rows.
                            ListViewUtil.setListViewHeightBasedOnChildren(list);

                            // Two decimals, so 200.5 shows as 200.50.
                            text_money.setText(String.format("%.2f", price_total));

                        } catch (JSONException e) {
                            // Any missing required key or wrong type stops the fill at that point,
                            // leaving the views already set as they are, and toasts the exception
                            // text.
                            e.printStackTrace();
                            toast(e.toString());
                        }


                    }

                    @Override
                    public void onMessageError(String msg) {

                    }

                    @Override
                    public void onJSONParseError(JSONException e) {

                    }
                });

            }
        });
        // The order id is sent as a query parameter here, while the cancel and allowMaintain
        // requests send it as POST data.
        xConnect.addGetParmeter("oid", oid);
        xConnect.start();

        showProgressDialog("加载中。。。");
    }

    /**
     * Only the positive button calls cancelOrder; the negative one just closes the dialog.
     */
    private void cancelOrderDialog(final int oid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示")
                .setMessage("你确定要取消订单吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cancelOrder(oid);
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create().show();
    }

    /**
     * On success it toasts the server message and finishes the activity. On a server error or a
     * parse error it toasts the message and the screen stays open.
     */
    private void cancelOrder(int oid) {
        XConnect xConnect = new XConnect("http://www.carfix.example/api/v1/cancel", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String str) {
                dismissDialog();
                parseJson(str, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject data, String msg) {
                        toast(msg);
                        finish();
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
        xConnect.addPostParmeter("oid", oid);
        xConnect.start();
        showProgressDialog("取消中。。。");
    }

    /**
     * Sends the user's decision for the order. On success the server message appears in a dialog,
     * and a rejection also calls set_is_confirm(2) to swap in the cancel-order button; an accept
     * leaves the buttons unchanged. Errors are shown in the same kind of dialog.
     */
    @Override
    public void sendRepairList(int oid, final boolean isOK) {

        XConnect xConnect = new XConnect("http://www.carfix.example/api/v1/allowMaintain", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String str) {
                dismissDialog();

                parseJson(str, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject data, String msg) {
                        showInfoDialog("提示", msg);
                        if (!isOK)
                            set_is_confirm(2);
                    }

                    @Override
                    public void onMessageError(String msg) {
                        showInfoDialog("提示", msg);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        showInfoDialog("提示", "发生错误：" + e.toString());
                        e.printStackTrace();
                    }
                });

            }
        });
        xConnect.addPostParmeter("oid", oid);
        // 1 for accept and 2 for reject, the same codes set_is_confirm handles for is_confirm.
        xConnect.addPostParmeter("is_confirm", isOK ? 1 : 2);
        xConnect.start();
        showProgressDialog("请稍候。。。");
    }

    @Override
    public void onClick(View view) {
        // Without the intent extra no request can be built, so every button only toasts.
        if (oid == null) {
            toast("订单id未知");
            return;
        }
        // The int form is what the POST parameters of both requests carry.
        int oid_int = Str.atoi(oid);
        switch (view.getId()) {
            case R.id.btn_cancel:
                sendRepairList(oid_int, false);
                break;
            case R.id.btn_ok:
                sendRepairList(oid_int, true);
                break;
            case R.id.btn_cancel_order:
                cancelOrderDialog(Str.atoi(oid));
                break;
        }
    }
}
