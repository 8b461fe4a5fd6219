/*
 * Shows the account's bank cards from a server list, each masked to its last four digits. The list
 * is fetched again on every resume, so it is refreshed each time the user comes back, for example
 * from AddBankCardActivity. With type "select" a tap returns the card's id and bank name to the
 * caller; otherwise rows are display-only. ItemAdapter holds the fetched JSONArray and serves both
 * row rendering and the tap handler's getItem.
 */
package com.lormevio.xiucheche;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.ViewTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡: the account's bank cards. With extra "type"="select" a tapped card goes back as RESULT_OK
 * with "bankcard_id" and "bank_name".
 */
public class BankCardActivity extends ToolbarActivity implements View.OnClickListener {

    private ListView list;
    private TextView text_none;
    private Button btn_add;
    /**
     * Replaced by each successful fetch; the select handler reads the tapped row from whichever
     * adapter is current.
     */
    private ItemAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_bank_card);
        setTitle("银行卡");
        list = (ListView) findViewById(R.id.list);
        text_none = (TextView) findViewById(R.id.text_none);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        // Only selection mode gets an item listener.
        if ("select".equals(getIntent().getStringExtra("type"))) {
            setTitle("选择银行卡");
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        JSONObject obj = adapter.getItem(position);
                        Intent intent = new Intent();
                        // A row missing id or bankName throws, which toasts and leaves the screen
                        // open with no result set.
                        intent.putExtra("bankcard_id", obj.getInt("id"));
                        intent.putExtra("bank_name", obj.getString("bankName"));
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(e.toString());
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list every time the screen comes back
        // to the front.
        getBankCards();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add) {
            gotoActivity(AddBankCardActivity.class);
        }
    }

    private void getBankCards() {
        new XConnect("http://api.carservice.example/api/v1/bank_cards", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                // The progress dialog closes before parsing, so it also closes on errors.
                // parseJson then sends code 200 to onParseSuccess, 401 to the re-login prompt and
                // any other code to onMessageError.
                dismissDialog();
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String message) {
                        try {
                            JSONArray data = json.getJSONArray("data");
                            adapter = new ItemAdapter(BankCardActivity.this, data);
                            list.setAdapter(adapter);
                            // An empty array shows the text_none placeholder in place of rows.
                            text_none.setVisibility(data.length() == 0 ? View.VISIBLE : View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String message) {
                        toast("获取失败：" + message);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        }).start();
        // showProgressDialog does nothing while a dialog is already up, so overlapping fetches do
        // not stack dialogs.
        showProgressDialog("请稍候。。。");
    }

    /**
     * Adapter over the raw JSONArray; row ids are simply positions.
     */
    class ItemAdapter extends BaseAdapter {
        Context context;
        JSONArray array;

        public ItemAdapter(Context context, JSONArray array) {
            this.context = context;
            this.array = array;
        }

        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public JSONObject getItem(int i) {
            // optJSONObject returns null rather than throwing when the entry is missing or is not
            // an object.
            return array.optJSONObject(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a fresh row; the recycled view passed in is not reused.
            View convertView = ViewTool.getView(context, R.layout.list_item_bank_card);
            TextView text_bank = (TextView) convertView.findViewById(R.id.text_bank);
            TextView text_number = (TextView) convertView.findViewById(R.id.text_number);
            TextView text_name = (TextView) convertView.findViewById(R.id.text_name);
            try {
                JSONObject obj = getItem(i);
                String bankNum = obj.getString("bankNum");
                text_bank.setText(obj.getString("bankName"));
                // 只显示卡号后四位
                text_number.setText("**** **** **** " + bankNum.substring(Math.max(0, bankNum.length() - 4)));
                text_name.setText(obj.getString("username"));
            } catch (JSONException e) {
                e.printStackTrace();
                // Fields set before the failing key keep their text, and later ones keep the
                // layout's defaults.
                toast(e.toString());
            }
            return convertView;
        }
    }
}
