/*
 * Shows one order's details and offers the actions its status allows. onCreate takes the order
 * type, status and id from the intent and calls lookOrderInfo. That method picks a detail endpoint
 * by status, fetches it with the id, fills the views and reveals the rows and buttons that status
 * needs. Clicks go through onClick: cancelling asks for confirmation, posts the id and closes the
 * screen on success; paying opens a PayDialog with the fetched price; the other buttons open the
 * maintenance list, evaluation or refund screens. Coupon choices come back through
 * onActivityResult into the open pay dialog.
 */
package com.lormevio.xiucheche;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.ui.PayDialog;
import com.lormevio.xiucheche.utils.XConnect;
import com.weixinninegridlayout.CustomImageView;
import com.xl.game.tool.DisplayUtil;

import java.util.IllegalFormatException;

import myflowing.FlowingLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderInfoActivity extends ToolbarActivity implements View.OnClickListener {

    private TextView text_car_type;
    private LinearLayout item_car_type;
    private TextView text_chexi;
    private LinearLayout item_chexi;
    private TextView text_car_num;
    private LinearLayout item_car_num;
    private TextView text_order_type;
    private LinearLayout item_order_type;
    private TextView text_order_num;
    private LinearLayout item_order_num;
    private TextView text_start_time;
    private LinearLayout item_start_time;
    private TextView text_location;
    private LinearLayout item_location;
    private TextView text_order_info;
    private LinearLayout item_order_info;
    private FlowingLayout layout_imgs;
    private TextView text_repair_name;
    private LinearLayout item_repair_name;
    private TextView text_money;
    private LinearLayout item_money;
    private Button btn_looklist;
    private Button btn_replys;
    private Button btn_cancel;
    private Button btn_refund;

    int order_type;//订单类型
    /**
     * Defaults to 0 when the extra is absent, which selects the waiting-order endpoint and shows
     * the cancel button.
     */
    int order_status;//订单状态
    /**
     * Defaults to 0; sent as the request parameter and passed to every screen opened from onClick.
     */
    int oid;//订单号

    private Button btn_pay;

    private TextView text_tostore_time;//到店时间
    private LinearLayout item_tostore_time;

    private TextView text_price;//预估价
    private LinearLayout item_price;
    /**
     * Set only from a status-2 reply and handed to PayDialog.show, so it stays 0 until such a
     * reply arrives.
     */
    private double price = 0;

    /**
     * Created anew on each pay click; onActivityResult forwards coupon choices to the latest one.
     */
    PayDialog dialog_pay;//添加优惠券的支付

    private TextView text_discount_price;//优惠价
    private LinearLayout item_discount_price;
    /**
     * avatar and avatar_name (copied from accept_username) come from the detail reply and stay
     * null until it succeeds; both go to the evaluation and refund screens.
     */
    private String avatar;//技师头像
    private String avatar_name;//技师姓名
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        order_type = intent.getIntExtra("order_type", 0);
        order_status = intent.getIntExtra("order_status", 0);
        oid = intent.getIntExtra("oid", 0);

        setTitle("订单详情");
        setView(R.layout.activity_order_info_all);
        initView();
        // Runs after initView because the reply callback writes into the looked-up views.
        lookOrderInfo();
    }

    private void lookOrderInfo() {
        // Statuses 0 to 3 each map to one endpoint and any other status keeps this default, e.g.
        // status 2 requests u_finish_detail and status 7 requests u_wait_detail.
        String url_page = "u_wait_detail";//待接单

        if (order_status == 0) {
            url_page = "u_wait_detail";//全部
        }

        if (order_status == 1) {
            url_page = "u_under_detail";//进行中
        }

        if (order_status == 2) {
            url_page = "u_finish_detail";//待付款
        }

        if (order_status == 3) {
            url_page = "u_over_detail";//已完成
        }
        XConnect xc = new XConnect("http://www.service-host.example/api/v1/" + url_page, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String message) {
                        // Each get call throws JSONException if its key is missing, and the catch
                        // skips every later step, so e.g. a type 1 reply without address leaves
                        // the description, images and shop name unset.
                        try {
                            JSONObject data = json.getJSONObject("data");
                            int type = data.getInt("type");
                            int oid = data.getInt("oid");
                            int car_type = data.getInt("car_type");
                            String car_brand = data.getString("car_brand");//车品牌
                            String car_vehicle = data.getString("car_vehicle");//车型号
                            String car_plate = data.getString("car_plate");//车牌号
                            String order_num = data.getString("order_num");//订单编号
                            String create_time = data.getString("create_time");//提交时间
                            String detail = data.getString("detail");//故障描述
                            JSONArray imgs = data.getJSONArray("imgs");//故障图片
                            String accept_username = data.getString("accept_username");//维修厂店铺名称
                            avatar_name = accept_username;
                            avatar = data.getString("avatar");
                            String car_type_name = data.getString("car_type_name");//车型 轿车suv等
                            String type_name = data.getString("type_name");//订单类型（维修、保养、年检）
                            text_car_type.setText(car_type_name);//车型
                            text_chexi.setText(car_vehicle);//具体型号
                            text_car_num.setText(car_plate);//车牌号
                            text_order_type.setText(type_name);//订单类型
                            text_order_num.setText(order_num);//订单编号
                            text_start_time.setText(create_time);//提交时间
                            //收货地址
                            if (type==1) {
                                // Only type 1 orders read an address, and only then is its row
                                // revealed.
                                String address = data.getString("address");
                                text_location.setText(address);
                                item_location.setVisibility(View.VISIBLE);
                            }

                            //到店时间
                            if (type==3) {
                                // Only type 3 orders read an arrival time, and only then is its
                                // row revealed.
                                String ahead_time = data.getString("ahead_time");
                                text_tostore_time.setText(ahead_time);
                                item_tostore_time.setVisibility(View.VISIBLE);
                            }

                            // Uses the status from the intent, not from the reply; only status 0
                            // offers cancelling.
                            if (OrderInfoActivity.this.order_status == 0) {
                                btn_cancel.setVisibility(View.VISIBLE);
                            }
                            //预估价
                            if(OrderInfoActivity.this.order_status==2){
                                // Kept in the field so the pay button can pass it on; shown with
                                // two decimals, e.g. 12.5 becomes "12.50" in the default locale.
                                price = data.getDouble("price");
                                text_price.setText(String.format("%.2f",price));

                                int pay = data.getInt("is_pay");
                                // Shown first and hidden again only when is_pay is 1, so any other
                                // value leaves it visible.
                                btn_pay.setVisibility(View.VISIBLE);
                                if (pay==1) {//已支付
                                    btn_pay.setVisibility(View.GONE);
                                }
                                item_price.setVisibility(View.VISIBLE);
                            }

                            // Statuses 1, 2 and 3 all get the maintenance list button.
                            if (OrderInfoActivity.this.order_status >= 1) {
                                btn_looklist.setVisibility(View.VISIBLE);
                            }
                            if (OrderInfoActivity.this.order_status == 3) {
                                // The String local named price hides the field, so a finished
                                // order leaves the payment amount untouched; actual_price and
                                // discount_price are shown as sent, while price gets two decimals.
                                double xiugai = data.getDouble("price");
                                String youhui = data.getString("discount_price");
                                String price = data.getString("actual_price");
                                item_price.setVisibility(View.VISIBLE);
                                item_discount_price.setVisibility(View.VISIBLE);
                                item_money.setVisibility(View.VISIBLE);
                                btn_replys.setVisibility(View.VISIBLE);
                                btn_refund.setVisibility(View.VISIBLE);
                                text_money.setText(price);
                                try {
                                    text_price.setText(String.format("%.2f",xiugai));
                                } catch (IllegalFormatException e) {
                                    e.printStackTrace();
                                    toast(e.toString());
                                }
                                text_discount_price.setText(youhui);
                            }
                            text_order_info.setText(detail);
                            // Thumbnails are 80dp squares in pixels, and the layout is cleared
                            // first so a refresh does not append duplicates.
                            int w = DisplayUtil.dip2px(getActivity(), 80);

                            layout_imgs.removeAllViews();
                            for (int i = 0; i < imgs.length(); i++) {
                                CustomImageView civ = new CustomImageView(getActivity());
                                layout_imgs.addView(civ, w, w);
                                civ.setImageUrl(imgs.getString(i));
                                // Only the Glide load is skipped once the activity is finishing; a
                                // failed load shows the photo drawable.
                                if (!isFinishing()) {
                                    Glide.with(getActivity()).load(imgs.getString(i)).
                                            error(R.drawable.photo).into(civ);
                                }
                            }
                            text_repair_name.setText(accept_username);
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
        xc.addGetParmeter("oid", oid);
        xc.start();
    }

    private void initView() {
        text_car_type = (TextView) findViewById(R.id.text_car_type);
        item_car_type = (LinearLayout) findViewById(R.id.item_car_type);
        text_chexi = (TextView) findViewById(R.id.text_chexi);
        item_chexi = (LinearLayout) findViewById(R.id.item_chexi);
        text_car_num = (TextView) findViewById(R.id.text_car_num);
        item_car_num = (LinearLayout) findViewById(R.id.item_car_num);
        text_order_type = (TextView) findViewById(R.id.text_order_type);
        item_order_type = (LinearLayout) findViewById(R.id.item_order_type);
        text_order_num = (TextView) findViewById(R.id.text_order_num);
        item_order_num = (LinearLayout) findViewById(R.id.item_order_num);
        text_start_time = (TextView) findViewById(R.id.text_start_time);
        item_start_time = (LinearLayout) findViewById(R.id.item_start_time);
        text_location = (TextView) findViewById(R.id.text_location);
        item_location = (LinearLayout) findViewById(R.id.item_location);
        text_order_info = (TextView) findViewById(R.id.text_order_info);
        item_order_info = (LinearLayout) findViewById(R.id.item_order_info);
        layout_imgs = (FlowingLayout) findViewById(R.id.layout_imgs);
        text_repair_name = (TextView) findViewById(R.id.text_repair_name);
        item_repair_name = (LinearLayout) findViewById(R.id.item_repair_name);
        text_money = (TextView) findViewById(R.id.text_money);
        item_money = (LinearLayout) findViewById(R.id.item_money);
        btn_looklist = (Button) findViewById(R.id.btn_looklist);
        // The activity handles clicks for all five buttons; which of them are visible is decided
        // by lookOrderInfo.
        btn_looklist.setOnClickListener(this);
        btn_replys = (Button) findViewById(R.id.btn_replys);
        btn_replys.setOnClickListener(this);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_refund = (Button) findViewById(R.id.btn_refund);
        btn_refund.setOnClickListener(this);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);

        text_tostore_time = (TextView) findViewById(R.id.text_tostore_time);
        item_tostore_time = (LinearLayout) findViewById(R.id.item_tostore_time);

        text_price = (TextView) findViewById(R.id.text_price);
        item_price = (LinearLayout) findViewById(R.id.item_price);

        text_discount_price = (TextView) findViewById(R.id.text_discount_price);
        item_discount_price = (LinearLayout) findViewById(R.id.item_discount_price);
    }

    /**
     * Passes oid as an int extra together with avatar and avatar_name, which are null if the
     * detail reply never succeeded.
     */
    private void toReplys(int oid) {
        Intent intent = new Intent(this, EvaluationActivity.class);
        intent.putExtra("oid", oid);
        intent.putExtra("avatar", avatar);
        intent.putExtra("avatar_name", avatar_name);
        startActivity(intent);
    }

    private void cancelOrderDialog(final int oid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示").setMessage("你确定要取消订单吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button sends the cancel request; the negative one just
                        // closes the dialog.
                        cancelOrder(oid);
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    private void cancelOrder(int oid) {
        XConnect xc = new XConnect("http://www.service-host.example/api/v1/cancel", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                // Closes the progress dialog that cancelOrder shows, before parsing and whatever
                // the outcome.
                dismissDialog();
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String message) {
                        toast(message);
                        // Success closes the detail screen; both error paths only toast and keep
                        // it open.
                        finish();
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
        // Unlike the detail request, cancelling sends the id as a POST parameter.
        xc.addPostParmeter("oid", oid);
        xc.start();
        showProgressDialog("取消中。。。");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This toast appears for every result, before the request code is checked.
        toast("onActivityResult");
        // Only request code 1000 with RESULT_OK carries a coupon; it goes to the last PayDialog
        // created and is dropped if none exists yet.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            String coupon_key = data.getStringExtra("coupon_key");
            String coupon_text = data.getStringExtra("coupon_text");
            if (dialog_pay != null) {
                dialog_pay.setCouponKey(coupon_key, coupon_text);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel: {
                cancelOrderDialog(oid);
            }
            break;
            case R.id.btn_looklist://查看维修清单
            {
                Intent intent = new Intent(getActivity(), GetMaintainListActivity.class);
                // The list screen gets oid as a String extra, while the refund and evaluation
                // screens get an int, so each receiver must read the matching type.
                intent.putExtra("oid", "" + oid);
                startActivity(intent);
            }
            break;
            case R.id.btn_replys://回复评价
            {
                toReplys(oid);
            }
            break;
            case R.id.btn_pay: {
                // A new dialog per click, keyed by oid as a string and shown with the status-2
                // price, which is 0 if no such reply arrived.
                dialog_pay = new PayDialog(getActivity(), "" + oid);
                dialog_pay.show(price);
            }
            break;
            case R.id.btn_refund: {
                Intent intent = new Intent(getActivity(), RefundActivity.class);
                // Same extras as toReplys: int oid plus avatar and avatar_name.
                intent.putExtra("oid", oid);
                intent.putExtra("avatar", avatar);
                intent.putExtra("avatar_name", avatar_name);
                startActivity(intent);
            }
            break;
        }
    }
}
