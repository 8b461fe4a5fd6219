/*
 * Lets the user top up a balance by entering an amount and picking a payment method: 1 for WeChat
 * and 2 for Alipay, as the dialog callback's icons and labels show. Tapping the selector row opens
 * ReChangeDialog, and its callback stores the choice in pay_type and updates the icon and label.
 * Tapping submit sends the type and amount to the recharge endpoint through XConnect. The reply is
 * parsed with the inherited parseJson, and its data then either goes to AliPay as an order string
 * or supplies the WeChat fields for WX_Pay.
 */
package com.lormevio.xiucheche;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.xiucheche.pay.AliPay;
import com.lormevio.xiucheche.pay.WX_Pay;
import com.lormevio.xiucheche.ui.ReChangeDialog;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.ViewTool;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRechangeActivity extends ToolbarActivity implements View.OnClickListener {
    private static final String TAG = "UserRechangeActivity";
    private EditText edit_amount;
    private LinearLayout item_select;
    private ImageView img_pay_icon;
    private TextView text_pay_type;
    private Button btn_submit;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setView must come before initView, because the fields are found with findViewById, which
        // sees the layout only once it sits inside the toolbar container.
        setView(R.layout.activity_recharge);
        setTitle("充值");
        // The default is type 1, so submitting without ever opening the dialog pays through the
        // WeChat branch.
        pay_type = 1;
        initView();
    }

    private void initView() {
        item_select = (LinearLayout) findViewById(R.id.item_select);
        item_select.setOnClickListener(this);
        edit_amount = (EditText) findViewById(R.id.edit_amount);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        img_pay_icon = (ImageView) findViewById(R.id.img_pay_icon);
        text_pay_type = (TextView) findViewById(R.id.text_pay_type);
        dialog_rechange = new ReChangeDialog(this);
        dialog_rechange.setOnReChangeSelectListener(new ReChangeDialog.OnReChangeSelectListener() {
            @Override
            public void onSelectType(int type) {
                // Any type is stored, but only 1 and 2 change the icon and label. Another value
                // would leave the previous display showing, while chongZhi later refuses it.
                pay_type = type;
                if(type==1){
                    img_pay_icon.setImageDrawable(ViewTool.getDrawable(getActivity(),R.drawable.item_weichat));
                    text_pay_type.setText("微信");
                }else if(type==2){
                    img_pay_icon.setImageDrawable(ViewTool.getDrawable(getActivity(),R.drawable.item_zhifubao));
                    text_pay_type.setText("支付宝");
                }
            }
        });

    }

    int pay_type;
    ReChangeDialog dialog_rechange;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Only emptiness is checked here. The raw text, for example "0" or "12.5", is sent
                // as money unchanged.
                if (edit_amount.getText().length() == 0) {
                    toast("请输入充值金额");
                    return;
                }
                chongZhi(pay_type, edit_amount.getText().toString());
                break;
            case R.id.item_select:
                dialog_rechange.show();
                break;
        }
    }

    private void showDialogInfo(String message){
        // The positive button's handler is empty, so the button only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    /**
     * type is final so that the inner callbacks can choose the matching payment branch when the
     * reply is handled.
     */
    private void chongZhi(final int type, String money) {
        XConnect connect = new XConnect("https://www.carrepair.example/api/v1/recharge", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String response) {
                // The progress dialog is dismissed before parsing, so no outcome, success or any
                // of the error toasts, leaves the dialog showing.
                dismissDialog();
                parseJson(response, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String message) {
                        try {
                            // For type 2, data is a plain string handed to AliPay, whose listener
                            // reports the result in an alert.
                            if (type == 2) {
                                String data = jsonObject.getString("data");
                                AliPay aliPay = new AliPay(getActivity(),data);
                                aliPay.setOnPayListener(new AliPay.OnPayListener() {
                                    @Override
                                    public void onPaySuccess() {
                                        showDialogInfo("充值成功");
                                    }

                                    @Override
                                    public void onPayError() {
                                        showDialogInfo("充值失败");
                                    }
                                });
                                aliPay.start();
                            } else if (type == 1) {
                                // For type 1, the WeChat fields sit under data.app_response. Every
                                // field except timestamp uses getString, so a missing one throws
                                // and ends as a toast in the catch; a missing timestamp only
                                // yields the optString default.
                                JSONObject tmp = jsonObject.getJSONObject("data");
                                JSONObject app_response = tmp.getJSONObject("app_response");
                                String appid = app_response.getString("appid");
                                String noncestr = app_response.getString("noncestr");
                                String pack = app_response.getString("package");
                                String partnerid = app_response.getString("partnerid");
                                String prepayid = app_response.getString("prepayid");
                                String timestamp = app_response.optString("timestamp");
                                String sign = app_response.getString("sign");
                                Log.i(TAG, "onParseSuccess: timerstamp=" + timestamp);
                                WX_Pay pay = new WX_Pay(getActivity(), appid);
                                pay.pay(appid, partnerid, prepayid, timestamp, sign, pack, noncestr);
                            }else{
                                toast("暂不支持此功能");
                            }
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
        connect.addPostParmeter("type", type);
        connect.addPostParmeter("money", money);
        // Both supported types start the request and then show the progress dialog. Any other type
        // is refused with a toast, and no request or dialog is started.
        if (type == 2) {
            connect.start();
            showProgressDialog("请稍候。。。");
        } else if (type == 1) {
            connect.start();
            showProgressDialog("请稍候。。。");
        } else {
            toast("暂不支持此支付方式");
        }
    }


}
