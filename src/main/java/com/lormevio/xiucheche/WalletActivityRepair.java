/*
 * Shows a repair-side wallet inside the black toolbar host. After setView and initView look up the
 * text fields and menu rows, getWallInfo requests the wallet summary. It fills the balance,
 * today's amount, the score and today's count from the reply's data object. The withdraw row
 * passes the balance text currently shown to RepairWithDrawActivity, and the bill and bank-card
 * rows open their screens. initView must follow setView so that findViewById can see the content.
 */
package com.lormevio.xiucheche;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.xiucheche.utils.XConnect;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivityRepair extends ToolbarBlackActivity implements View.OnClickListener {
    private LinearLayout item_tixian;
    private LinearLayout item_zhangdan;
    private LinearLayout item_bankcard;

    private TextView text_amount;
    private TextView text_amount_today;
    private TextView text_score;
    private TextView text_list_today;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_repair_wallet);
        setTitle("钱包");
        initView();
        // This is called last, once the text views exist, because the reply handler writes into
        // them.
        getWallInfo();
    }

    private void initView() {
        text_amount = (TextView) findViewById(R.id.text_amount);
        text_amount_today = (TextView) findViewById(R.id.text_amount_today);
        text_score = (TextView) findViewById(R.id.text_score);
        text_list_today = (TextView) findViewById(R.id.text_list_today);
        item_tixian = (LinearLayout) findViewById(R.id.item_tixian);
        item_tixian.setOnClickListener(this);
        item_zhangdan = (LinearLayout) findViewById(R.id.item_zhangdan);
        item_zhangdan.setOnClickListener(this);
        item_bankcard = (LinearLayout) findViewById(R.id.item_bankcard);
        item_bankcard.setOnClickListener(this);
    }

    private void getWallInfo() {
        XConnect connect = new XConnect("https://www.carrepair.example/api/v1/rr_wallet", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String response) {
                dismissDialog();
                parseJson(response, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String message) {
                        try {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // money and scoring are read as strings and shown as sent. nowWater is
                            // a double shown with two decimals, so 12.5 becomes "12.50", using the
                            // default locale's separator. All four keys are read before any
                            // setText, so one missing key leaves every view unchanged.
                            String money = data.getString("money");
                            String scoring = data.getString("scoring");
                            double nowWater = data.getDouble("nowWater");
                            int nowOddNum = data.getInt("nowOddNum");
                            text_amount.setText(money+"");
                            text_amount_today.setText(String.format("%.2f",nowWater));
                            text_score.setText(scoring);
                            text_list_today.setText(nowOddNum+"");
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
        connect.start();
        // The dialog is shown right after start, and the reply handler calls dismissDialog before
        // parsing.
        showProgressDialog("加载中。。。");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_tixian:
                Intent intent = new Intent(this, RepairWithDrawActivity.class);
                // The withdraw screen gets the balance as displayed, so before the wallet reply
                // arrives it receives the layout's initial text.
                intent.putExtra("money_all",text_amount.getText().toString());
                startActivity(intent);
                break;
            case R.id.item_zhangdan:
                gotoActivity(BillActivity.class);
                break;
            case R.id.item_bankcard:
                gotoActivity(BankCardActivity.class);
        }
    }
}
