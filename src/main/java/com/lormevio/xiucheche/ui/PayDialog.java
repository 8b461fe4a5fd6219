/*
 * Shows a payment dialog for one order, where the user picks Alipay, WeChat, account balance or
 * offline payment, an optional coupon and the trial-time option, and submits the choice to the pay
 * endpoint. show builds the dialog and starts the coupon-count request. The pay button either
 * calls pay at once or, for balance, opens a numeric-keypad dialog that requests a verification
 * code and calls pay once four digits are entered. pay posts the order and, on code 200, hands the
 * reply to AliPay or WX_Pay or shows a message, reporting results through OnPayListener where a
 * dialog is shown. State lives in fields shared by show, setCouponKey and the click listeners.
 */
package com.lormevio.xiucheche.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormevio.xiucheche.CouponActivity;
import com.lormevio.xiucheche.GetMaintainListActivity;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.pay.AliPay;
import com.lormevio.xiucheche.pay.WX_Pay;
import com.lormevio.xiucheche.utils.CheckListUtil;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.ViewTool;

import java.util.ArrayList;
import java.util.IllegalFormatException;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDialog {
    private static final String TAG = "PayDialog";
    /**
     * Context for dialogs, toasts and intents; when built from a Fragment it stays null until show
     * fills it from the fragment's host.
     */
    Activity activity;
    double money;
    String oid;
    /**
     * Chosen method; starts as Alipay, is updated by item clicks and is re-read from the
     * checkboxes when pay is pressed.
     */
    String pay_type = "ali";
    /**
     * Sent as is_7day (1 or 0); starts true and then follows the check_yanchi box.
     */
    boolean is_7day = true;
    /**
     * Set together with coupon_key by setCouponKey; a coupon key is sent only when this is true.
     */
    boolean isUseCouPon;
    String coupon_key;
    /**
     * Only the Alipay result dialog calls onPayError; onPaySuccess fires on Alipay success and
     * also when the offline info dialog opens.
     */
    public static interface OnPayListener{
        void onPaySuccess();
        void onPayError(String error);
    }
    OnPayListener listener;
    public PayDialog(Activity activity, String oid){
        this.activity = activity;
        this.oid = oid;
    }
    Fragment fragment;
    /**
     * Only stores the fragment; its activity is looked up in show, so the fragment needs to be
     * attached then for getActivity to return a host.
     */
    public PayDialog(Fragment fragment, String oid){
        this.fragment = fragment;
        this.oid = oid;
    }
    public void setOnPayListener(OnPayListener listener){
        this.listener = listener;
    }
    ViewHolder viewHolder;

    /**
     * Reads viewHolder, so show must have run first. A null key or text clears the coupon and
     * restores the 'N张可用' label that getCouponNum saved as the tag; otherwise the given text is
     * shown and the key is kept for pay.
     */
    public void setCouponKey(String key,String text) {
        if (key == null || text == null) {
            viewHolder.text_youhuiquan.setText((CharSequence) viewHolder.text_youhuiquan.getTag());
            isUseCouPon = false;
            coupon_key = null;
        }else {
            viewHolder.text_youhuiquan.setText(text);
            coupon_key = key;
            isUseCouPon = true;
        }
    }
    /**
     * Looks up each view of the dlg_pay layout once, so the listeners and the coupon callback can
     * reach them.
     */
    class ViewHolder{
        View view;
        TextView text_money;
        TextView text_youhuiquan;
        LinearLayout item_youhuiquan;
        LinearLayout item_repair_list;
        CheckBox check_weichat;
        LinearLayout item_weichat;
        CheckBox check_zhifubao;
        LinearLayout item_zhifu;
        CheckBox check_yue;
        LinearLayout item_yue;
        CheckBox check_xianxia;
        LinearLayout item_xianxia;
        ImageButton btn_close;
        CheckBox check_yanchi;
        Button btn_pay;
        TextView text_yanchi;
        ViewHolder(View view){
            this.view = view;
            text_money = (TextView) view.findViewById(R.id.text_money);
            text_youhuiquan = (TextView) view.findViewById(R.id.text_youhuiquan);
            item_youhuiquan = (LinearLayout) view.findViewById(R.id.item_youhuiquan);
            item_repair_list = (LinearLayout) view.findViewById(R.id.item_repair_list);
            check_weichat = (CheckBox) view.findViewById(R.id.check_weichat);
            item_weichat = (LinearLayout) view.findViewById(R.id.item_weichat);
            check_zhifubao = (CheckBox) view.findViewById(R.id.check_zhifubao);
            item_zhifu = (LinearLayout) view.findViewById(R.id.item_zhifu);
            check_yue = (CheckBox) view.findViewById(R.id.check_yue);
            item_yue = (LinearLayout) view.findViewById(R.id.item_yue);
            check_xianxia = (CheckBox) view.findViewById(R.id.check_xianxia);
            item_xianxia = (LinearLayout) view.findViewById(R.id.item_xianxia);
            btn_close = (ImageButton) view.findViewById(R.id.btn_close);
            check_yanchi = (CheckBox) view.findViewById(R.id.check_yanchi);
            btn_pay = (Button) view.findViewById(R.id.btn_pay);
            text_yanchi = (TextView) view.findViewById(R.id.text_yanchi);
        }
    }

    /**
     * Asks the server, with the order id as a GET parameter, for the number of usable coupons and
     * the order's trial time, then fills the coupon label and the trial text when the reply
     * arrives.
     */
    private void getCouponNum() {
        XConnect connect = new XConnect("https://www.shop.example/api/v1/coupon_num",new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String result) {
                // An empty reply is treated as a failed request.
                if (result.length() == 0) {
                    viewHolder.text_youhuiquan.setText("获取失败");
                }else {
                    try {
                        JSONObject jobj = new JSONObject(result);
                        // The values are discarded, but each get throws when its key is missing,
                        // so such a reply lands in the catch and no view is updated.
                        jobj.getInt("code");
                        jobj.getString("msg");
                        jobj.getString("time");
                        JSONObject jdata = jobj.getJSONObject("data");
                        int num = jdata.getInt("num");
                        int trialTime = jdata.getInt("trial_time");
                        // Offline payment is offered only when the trial time is 0; any other
                        // value hides that item.
                        if (trialTime == 0) {
                            viewHolder.item_xianxia.setVisibility(View.VISIBLE);
                        }else {
                            viewHolder.item_xianxia.setVisibility(View.GONE);
                        }
                        // E.g. trial_time 7 gives '该订单为7天试用时间'.
                        viewHolder.text_yanchi.setText(String.format("该订单为%d天试用时间", trialTime));
                        viewHolder.text_yanchi.setVisibility(View.VISIBLE);
                        viewHolder.text_youhuiquan.setText(String.format("%d张可用", num));
                        // The same text is kept as the tag so setCouponKey can put it back when a
                        // coupon is cleared; with num 3 both read '3张可用'.
                        viewHolder.text_youhuiquan.setTag(String.format("%d张可用", num));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        connect.addGetParmeter("oid",oid);
        connect.start();
    }

    /**
     * Builds and shows the payment dialog for the given amount. Each call creates a new ViewHolder
     * and dialog and starts a new coupon-count request; the amount goes to the money label and to
     * the coupon screen as its limit.
     */
    public void show(final double money) {
        this.money = money;
        // Falls back to the fragment's host activity when the Fragment constructor was used.
        if (activity == null) {
            activity = fragment.getActivity();
        }

        final Dialog dialog = new Dialog(activity);

        View view = ViewTool.getView(activity, R.layout.dlg_pay);
        viewHolder = new ViewHolder(view);
        try {
            // Two decimals with a yuan sign, e.g. 12.5 shows as '￥12.50'.
            viewHolder.text_money.setText(String.format("￥%.2f", money));
        } catch (IllegalFormatException e) {
            e.printStackTrace();
        }
        // Started only after viewHolder is assigned, since the reply callback writes into it.
        getCouponNum();

        // The four method boxes handed to CheckListUtil; each item click passes its own box to
        // setCheckBox.
        ArrayList<CheckBox> checkBoxes = new ArrayList<>();
        checkBoxes.add(viewHolder.check_zhifubao);
        checkBoxes.add(viewHolder.check_weichat);
        checkBoxes.add(viewHolder.check_yue);
        checkBoxes.add(viewHolder.check_xianxia);

        viewHolder.check_yanchi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                is_7day = isChecked;
            }
        });

        final CheckListUtil checkListUtil = new CheckListUtil(checkBoxes);

        // Each method row records its pay_type string; these are the same strings pay branches on.
        viewHolder.item_weichat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkListUtil.setCheckBox(viewHolder.check_weichat);
                pay_type = "weichat";
            }
        });

        viewHolder.item_zhifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkListUtil.setCheckBox(viewHolder.check_zhifubao);
                pay_type = "ali";
            }
        });

        viewHolder.item_yue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkListUtil.setCheckBox(viewHolder.check_yue);
                pay_type = "balance";

            }
        });
        viewHolder.item_xianxia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkListUtil.setCheckBox(viewHolder.check_xianxia);
                pay_type = "offline";
            }
        });

        // Opens the maintenance list for this order, passing the id as a string extra.
        viewHolder.item_repair_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GetMaintainListActivity.class);
                intent.putExtra("oid",oid+"");
                activity.startActivity(intent);
            }
        });

        // Opens coupon selection with the amount as 'max'; both branches start it from activity,
        // so the result with request code 1000 comes back to the activity, not to the fragment.
        viewHolder.item_youhuiquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,CouponActivity.class);
                intent.putExtra("max",money);

                if (fragment != null) {
                    activity.startActivityForResult(intent, 1000);
                }else if (activity != null) {
                    activity.startActivityForResult(intent, 1000);
                }
            }
        });

        // Looked up straight from the root view; the ViewHolder holds the same id in its own
        // btn_close field.
        ImageButton btn_close = (ImageButton) view.findViewById(R.id.btn_close);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        // setLayout below then sets both width and height to MATCH_PARENT; the decor padding is
        // zeroed and the window background removed.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialog.onWindowAttributesChanged(lp);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.show();
        // Cancel closes the dialog without paying.
        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Dismisses the dialog first, then takes pay_type from the checked box in the order
        // balance, Alipay, WeChat, offline; if none is checked, the value from the last item
        // click, or the 'ali' default, is kept.
        viewHolder.btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (viewHolder.check_yue.isChecked()) {
                    pay_type = "balance";
                }else if (viewHolder.check_zhifubao.isChecked()) {
                    pay_type = "ali";
                }else if (viewHolder.check_weichat.isChecked()) {
                    pay_type = "weichat";
                }else if (viewHolder.check_xianxia.isChecked()) {
                    pay_type = "offline";
                }
                // Every method other than balance is submitted at once with a null captcha.
                if (!pay_type.equals("balance")) {
                    pay(oid, pay_type, isUseCouPon ? 1 : 0, coupon_key, is_7day ? 1 : 0, null);
                }else {
                    // 余额支付：弹出键盘 输入短信验证码
                    showKeyBoardDialog(oid, pay_type, isUseCouPon, coupon_key,is_7day);
                }
            }
        });
    }

    /**
     * Asks the server to send a verification code for the order; code 200 shows a confirmation
     * toast, other codes show the server's msg, and an empty reply shows a connection-failure
     * toast.
     */
    private void payCaptcha(String oid) {
        XConnect xConnect = new XConnect("https://www.shop.example/api/v1/payCaptcha", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String result) {
                if (result.length() == 0) {
                    toast("链接失败");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        toast("验证码请求已发送");
                    }else {
                        toast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        xConnect.addPostParmeter("oid",oid);
        xConnect.start();
    }

    /**
     * Collects a four-digit code on an in-dialog keypad and then pays by balance. The arguments
     * are captured as finals, so later changes to the fields do not affect this payment. The code
     * request goes out after the dialog is shown, so each opening asks for a new code.
     */
    private void showKeyBoardDialog(final String oid, final String pay_type, final boolean isUseCouPon, final String coupon_key, final boolean is_7day){
        final Dialog dialog = new Dialog(activity);
        View view = ViewTool.getView(activity, R.layout.dlg_keyboard_num);
        final EditText edit_yanzheng = (EditText) view.findViewById(R.id.edit_yanzheng);
        // TYPE_NULL keeps the system keyboard from opening, so digits come only from the keypad
        // buttons below.
        edit_yanzheng.setInputType(InputType.TYPE_NULL);
        edit_yanzheng.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change; the payment starts when the text reaches exactly four
                // characters, e.g. after the fourth digit press, and the dialog then closes.
                if (s.length() == 4) {
                    // 余额支付
                    pay(oid, pay_type, isUseCouPon ? 1 : 0, coupon_key, is_7day ? 1 : 0, s.toString());
                    dialog.dismiss();
                }
            }
        });
        VerificationButton btn_send = (VerificationButton) view.findViewById(R.id.btn_send);
        Button keyboard_btn_1 = (Button) view.findViewById(R.id.keyboard_btn_1);
        Button keyboard_btn_2 = (Button) view.findViewById(R.id.keyboard_btn_2);
        Button keyboard_btn_3 = (Button) view.findViewById(R.id.keyboard_btn_3);
        Button keyboard_btn_4 = (Button) view.findViewById(R.id.keyboard_btn_4);
        Button keyboard_btn_5 = (Button) view.findViewById(R.id.keyboard_btn_5);
        Button keyboard_btn_6 = (Button) view.findViewById(R.id.keyboard_btn_6);
        Button keyboard_btn_7 = (Button) view.findViewById(R.id.keyboard_btn_7);
        Button keyboard_btn_8 = (Button) view.findViewById(R.id.keyboard_btn_8);
        Button keyboard_btn_9 = (Button) view.findViewById(R.id.keyboard_btn_9);
        Button keyboard_btn_0 = (Button) view.findViewById(R.id.keyboard_btn_0);
        ImageButton keyboard_btn_delete = (ImageButton) view.findViewById(R.id.keyboard_btn_delete);

        // One listener for every keypad button, dispatched on the view id: digit buttons append
        // their digit, and delete drops the last character and does nothing on an empty field.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.keyboard_btn_0:
                        edit_yanzheng.append("0");
                        break;
                    case R.id.keyboard_btn_1:
                        edit_yanzheng.append("1");
                        break;
                    case R.id.keyboard_btn_2:
                        edit_yanzheng.append("2");
                        break;
                    case R.id.keyboard_btn_3:
                        edit_yanzheng.append("3");
                        break;
                    case R.id.keyboard_btn_4:
                        edit_yanzheng.append("4");
                        break;
                    case R.id.keyboard_btn_5:
                        edit_yanzheng.append("5");
                        break;
                    case R.id.keyboard_btn_6:
                        edit_yanzheng.append("6");
                        break;
                    case R.id.keyboard_btn_7:
                        edit_yanzheng.append("7");
                        break;
                    case R.id.keyboard_btn_8:
                        edit_yanzheng.append("8");
                        break;
                    case R.id.keyboard_btn_9:
                        edit_yanzheng.append("9");
                        break;
                    case R.id.keyboard_btn_delete:
                        if (edit_yanzheng.length() > 0) {
                            edit_yanzheng.setText(edit_yanzheng.getText().subSequence(0, edit_yanzheng.length() - 1));
                        }
                        break;
                }
            }
        };
        keyboard_btn_0.setOnClickListener(onClickListener);
        keyboard_btn_1.setOnClickListener(onClickListener);
        keyboard_btn_2.setOnClickListener(onClickListener);
        keyboard_btn_3.setOnClickListener(onClickListener);
        keyboard_btn_4.setOnClickListener(onClickListener);
        keyboard_btn_5.setOnClickListener(onClickListener);
        keyboard_btn_6.setOnClickListener(onClickListener);
        keyboard_btn_7.setOnClickListener(onClickListener);
        keyboard_btn_8.setOnClickListener(onClickListener);
        keyboard_btn_9.setOnClickListener(onClickListener);
        keyboard_btn_delete.setOnClickListener(onClickListener);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 验证码在弹窗显示时已请求
            }
        });

        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialog.onWindowAttributesChanged(lp);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.show();
        dialog.setCancelable(true);
        payCaptcha(oid);
    }

    /**
     * Uses activity as its context, so it relies on show having resolved a host first.
     */
    private void toast(String string) {
        Toast toast = Toast.makeText(activity, string, Toast.LENGTH_LONG);
        toast.setText(string);
        toast.show();
    }

    /**
     * Used for offline payment: it tells the listener onPaySuccess as soon as the dialog is built,
     * before the user reads it; OK only closes the dialog.
     */
    private void showInfoDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("提示");
        builder.setMessage(msg);
        if (listener != null) {
            listener.onPaySuccess();
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Shows the Alipay result and forwards it to the listener: success calls onPaySuccess, and
     * failure calls onPayError with the same text that is shown.
     */
    private void showPayReturn(boolean isSuccess){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("提示");
        if (isSuccess) {
            builder.setMessage("支付成功！");
            if (listener != null) {
                listener.onPaySuccess();
            }
        }else {
            builder.setMessage("支付失败");
            if (listener != null) {
                listener.onPayError("支付失败");
            }
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Posts one payment request and acts on the reply. For each known type oid and use_coupon are
     * sent, keys only when useCoupon is 1, and captcha only for balance. Type codes are ali 2,
     * balance 3, offline 4 and weichat 1; any other payType logs an error, shows a toast and sends
     * nothing.
     */
    public void pay(final String oid, final String payType, final int useCoupon, final String couponKey, final int is7day, final String captcha) {
        Log.i(TAG, "pay: 开始支付 订单号："+oid+"\n 支付类型："+payType+"\n 是否使用优惠券："+useCoupon+"\n 优惠券key："+couponKey+"\n 是否延迟："+is7day);
        String url = "https://www.shop.example/api/v1/"+"pay";
        XConnect xConnect = new XConnect(url, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String result) {
                // An empty reply means the request failed; a non-200 code shows the server's msg
                // instead.
                if (result.length() == 0) {
                    toast("获取数据失败");
                }else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        // On code 200 the reply is dispatched by payType; balance only shows msg
                        // as a toast, with no listener call.
                        if (code == 200) {

                            if (payType.equals("ali")) {
                                //开始支付宝支付
                                String orderInfo = jsonObject.getString("data");
                                // For Alipay, data is a string passed whole to AliPay as the order
                                // info; its outcome comes back through showPayReturn.
                                AliPay aliPay = new AliPay(activity,orderInfo);
                                aliPay.setOnPayListener(new AliPay.OnPayListener() {
                                    @Override
                                    public void onPaySuccess() {
                                        // 支付完成
                                        showPayReturn(true);
                                    }

                                    @Override
                                    public void onPayError() {
                                        // 支付失败
                                        showPayReturn(false);
                                    }
                                });
                                aliPay.start();
                            } else if (payType.equals("weichat")) {
                                // 开始微信支付
                                JSONObject jData = jsonObject.getJSONObject("data");
                                // notify_url is read only to require it; data.app_response
                                // supplies the fields passed to WX_Pay, and no result callback is
                                // attached here, so OnPayListener hears nothing from this branch.
                                jData.getString("notify_url");
                                final JSONObject app_response = jData.getJSONObject("app_response");
                                String appid = app_response.getString("appid");
                                String noncestr = app_response.getString("noncestr");
                                String packageX = app_response.getString("package");//package
                                String partnerid = app_response.getString("partnerid");
                                String prepayid = app_response.getString("prepayid");
                                String timestamp = app_response.getString("timestamp");
                                String sign = app_response.getString("sign");
                                WX_Pay wx_pay = new WX_Pay(activity,appid);
                                wx_pay.pay(appid,partnerid,prepayid,timestamp,sign,packageX,noncestr);
                            }else if (payType.equals("balance")) {
                                // 余额支付
                                toast(msg);
                            }else if (payType.equals("offline")) {
                                // Offline shows the server's msg in a dialog, which also reports
                                // success to the listener.
                                showInfoDialog(msg);
                            }else {
                                toast("不支持的支付类型："+payType);
                            }

                        }else {
                            toast(msg);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing key only prints the stack trace; no toast or
                        // listener call follows.
                        e.printStackTrace();
                    }

                }
            }
        });
        // Added before the type check, so it is part of every request that is sent.
        xConnect.addPostParmeter("is_7day",is7day);
        if (payType.equals("ali")) {
            xConnect.addPostParmeter("oid",oid);
            xConnect.addPostParmeter("use_coupon",useCoupon);
            if (useCoupon == 1) {
                xConnect.addPostParmeter("keys",couponKey);
            }
            xConnect.addPostParmeter("type",2);
            xConnect.start();

        }else if (payType.equals("balance")) {
            xConnect.addPostParmeter("oid",oid);
            xConnect.addPostParmeter("type",3);
            xConnect.addPostParmeter("use_coupon",useCoupon);
            if (useCoupon == 1) {
                xConnect.addPostParmeter("keys",couponKey);
            }
            xConnect.addPostParmeter("captcha",captcha);
            xConnect.start();

        }else if (payType.equals("offline")) {
            xConnect.addPostParmeter("oid",oid);
            xConnect.addPostParmeter("use_coupon",useCoupon);
            if (useCoupon == 1) {
                xConnect.addPostParmeter("keys",couponKey);
            }
            xConnect.addPostParmeter("type",4);
            xConnect.start();

        }else if (payType.equals("weichat")) {
            xConnect.addPostParmeter("oid",oid);
            xConnect.addPostParmeter("use_coupon",useCoupon);
            if (useCoupon == 1) {
                xConnect.addPostParmeter("keys",couponKey);
            }
            xConnect.addPostParmeter("type",1);
            xConnect.start();

        }else {
            Log.e(TAG, "pay: 支付类型错误");
            toast("暂未实现此支付类型");
        }

    }

}
