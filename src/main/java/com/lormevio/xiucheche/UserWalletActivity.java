/*
 * Shows the wallet menu with a plain content layout rather than a toolbar host. Its recharge,
 * bank-card and bill rows each open their activity through gotoActivity.
 */
package com.lormevio.xiucheche;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UserWalletActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout item_bill;
    private LinearLayout item_bankcard;
    private LinearLayout item_rechange;

    private TextView text_balance;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wallet);
        setTitle("钱包");
        initView();
    }

    private void initView() {
        text_balance = (TextView) findViewById(R.id.text_balance);
        // text_balance gets the same listener, but onClick has no case for its id, so tapping it
        // does nothing.
        text_balance.setOnClickListener(this);
        item_bill = (LinearLayout) findViewById(R.id.item_bill);
        item_bill.setOnClickListener(this);
        item_bankcard = (LinearLayout) findViewById(R.id.item_bankcard);
        item_bankcard.setOnClickListener(this);
        item_rechange = (LinearLayout) findViewById(R.id.item_rechange);
        item_rechange.setOnClickListener(this);
    }

    /**
     * Dispatches by view id: each wallet row opens one activity, and any other id falls through
     * the switch untouched.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.item_rechange:
                gotoActivity(UserRechangeActivity.class);
                break;
            case R.id.item_bankcard:
                gotoActivity(BankCardActivity.class);
                break;
            case R.id.item_bill:
                gotoActivity(BillActivity.class);
                break;
        }
    }
}
