/*
 * Runs the wallet screen: it shows the balance and four rows that open other screens. The balance
 * is fetched again on every onResume, so coming back from recharge or any other screen shows a
 * fresh value. The request puts BaseConfig.id_user into the URL path and sends BaseConfig.phone as
 * "mobile", and both are read each time the request is built.
 */
package com.lormevio.xiucheche;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.xiucheche.utils.XConnect;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceActivity extends ToolbarActivity implements View.OnClickListener {
    private TextView text_balance;
    private LinearLayout item_chongzhi;
    private LinearLayout item_bill;
    private LinearLayout item_bankcard;
    private LinearLayout item_rechange;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layout_wallet);
        setTitle("钱包");
        initView();
    }

    private void initView() {
        text_balance = (TextView) findViewById(R.id.text_balance);
        item_chongzhi = (LinearLayout) findViewById(R.id.item_chongzhi);
        item_chongzhi.setOnClickListener(this);
        item_bill = (LinearLayout) findViewById(R.id.item_bill);
        item_bill.setOnClickListener(this);
        item_bankcard = (LinearLayout) findViewById(R.id.item_bankcard);
        item_bankcard.setOnClickListener(this);
        item_rechange = (LinearLayout) findViewById(R.id.item_rechange);
        item_rechange.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so text_balance is already bound before any reply can set
        // it.
        getMoney();
    }

    private void getMoney(){
        XConnect connect = new XConnect("http://www.repairshop.example/api/v1/left/"+BaseConfig.id_user, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                // No progress dialog is opened for this request, so there is none to dismiss here.
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String message) {
                        try {
                            JSONObject data = json.getJSONObject("data");
                            // The amount is shown exactly as the server sends it, with no number
                            // formatting. A missing "data" or "money" field shows a toast and
                            // leaves the previous text in place.
                            String money = data.getString("money");
                            text_balance.setText(money);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String error) {
                        toast(error);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        connect.addGetParmeter("mobile",BaseConfig.phone);
        connect.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.item_bankcard:
                gotoActivity(BankCardActivity.class);
                break;
            case R.id.item_bill:
                gotoActivity(BillActivity.class);
                break;
            // Both item_chongzhi and item_rechange open UserRechangeActivity.
            case R.id.item_chongzhi:
                gotoActivity(UserRechangeActivity.class);
                break;
            case R.id.item_rechange:
                gotoActivity(UserRechangeActivity.class);
                break;
        }
    }
}
