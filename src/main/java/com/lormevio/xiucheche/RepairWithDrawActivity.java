/*
 * Runs the withdrawal screen for a balance that arrives as the "money_all" extra. The user picks a
 * bank card through BankCardActivity, and the result comes back through onActivityResult into bid.
 * The submit button and the "all" text both call application with bid, so a card must be picked
 * first or the request stops with a toast. application checks the amount, posts bid and money to
 * the cash_apply endpoint through XConnect and shows a progress dialog that the response callback
 * dismisses.
 */
package com.lormevio.xiucheche;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.xiucheche.utils.XConnect;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairWithDrawActivity extends ToolbarActivity implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult for BankCardActivity and matched again in
     * onActivityResult.
     */
    public static final int RESULT_BANK = 1000;
    /**
     * Id of the chosen bank card. It stays 0 until a card comes back, and application treats 0 as
     * no card chosen.
     */
    int bid;
    private Button btn_submit;
    private EditText edit_money;
    private LinearLayout item_bankcard;
    /**
     * Balance string from the launching intent. It is shown in text_yue and sent unchanged as the
     * amount for a full withdrawal.
     */
    String money_all;
    private TextView text_all;
    private TextView text_bankcardname;
    private TextView text_yue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_repair_withdraw);
        setTitle("提现");
        money_all = getIntent().getStringExtra("money_all");
        initView();
    }

    private void initView() {
        text_bankcardname = (TextView) findViewById(R.id.text_bankcardname);
        item_bankcard = (LinearLayout) findViewById(R.id.item_bankcard);
        edit_money = (EditText) findViewById(R.id.edit_money);
        text_yue = (TextView) findViewById(R.id.text_yue);
        text_all = (TextView) findViewById(R.id.text_all);
        text_all.setOnClickListener(this);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        item_bankcard.setOnClickListener(this);
        // The balance is joined into the label as it stands, with no formatting.
        text_yue.setText("余额为" + money_all + "，");
    }

    /**
     * Checks run in order: card chosen, at most one decimal point, parses as a number, at least 1.
     * For example, "1.2.3" splits into 3 parts and is rejected, "0.5" parses to 0.5 and is
     * rejected, and "abc" throws NumberFormatException.
     */
    private void application(int bankcard_id, String money) {
        if (bankcard_id == 0) {
            toast("请选择银行卡");
        } else if (money.split("\\.", -1).length > 2) {
            // more than one decimal point
            toast("输入金额格式错误");
        } else {
            try {
                // "5." passes the split check as 2 parts, because limit -1 keeps the trailing
                // empty piece, and it parses to 5.0.
                if (new Double(money).doubleValue() < 1.0d) {
                    toast("提现金额最低1元");
                    return;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                toast("金额格式错误");
                return;
            }
            // The callback closes the progress dialog first. On success it shows the server
            // message in an info dialog; otherwise it toasts the error.
            XConnect connect = new XConnect("https://www.repairshop.example/api/v1/cash_apply", new XConnect.PostGetInfoListener() {
                @Override
                public void onPostGetText(String res) {
                    dismissDialog();
                    parseJson(res, new BaseActivity.OnParseJSON() {
                        @Override
                        public void onParseSuccess(JSONObject jsonData, String message) {
                            showInfoDialog("提示", message);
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
            connect.addPostParmeter("bid", bankcard_id);
            connect.addPostParmeter("money", money);
            connect.start();
            // Shown after start; only the response callback dismisses it.
            showProgressDialog("提交中。。。");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Data is read only for a card picked in BankCardActivity.
        if (requestCode == RESULT_BANK && resultCode == RESULT_OK) {
            // The default 0 keeps the "no card" meaning if the result lacks bankcard_id.
            this.bid = data.getIntExtra("bankcard_id", 0);
            this.text_bankcardname.setText(data.getStringExtra("bank_name"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // Only the empty string is caught here; every other check happens in application.
                String money = this.edit_money.getText().toString();
                if (money.length() == 0) {
                    toast("请输入提现金额");
                    return;
                } else {
                    application(this.bid, money);
                    return;
                }
            case R.id.item_bankcard:
                Intent intent = new Intent(getActivity(), BankCardActivity.class);
                intent.putExtra("type", "select");
                startActivityForResult(intent, RESULT_BANK);
                return;
            case R.id.text_all:
                // The full balance skips the empty-input check on the submit path and goes
                // straight to application's checks.
                application(this.bid, this.money_all);
                return;
            default:
                return;
        }
    }
}
