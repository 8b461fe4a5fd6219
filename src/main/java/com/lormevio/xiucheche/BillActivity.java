/*
 * Shows the account's bill list: onCreate binds the list and the empty-state label, then getBills
 * fetches the records once. getBills picks the endpoint from BaseConfig.userType and starts the
 * request, then shows a progress dialog. The response callback closes the dialog and hands the
 * text to parseJson. On success the "data" array becomes a new ItemAdapter, and the empty label is
 * shown only when that array has no entries; every error path just shows a toast.
 */
package com.lormevio.xiucheche;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.ViewTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单: the money movements of the account, the owner's or the shop's by BaseConfig.userType.
 */
public class BillActivity extends ToolbarActivity {

    private ListView list;
    private TextView text_none;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_bill);
        setTitle("账单");
        list = (ListView) findViewById(R.id.list);
        text_none = (TextView) findViewById(R.id.text_none);
        // The views must be bound before this call, because the request's callback writes to both
        // list and text_none.
        getBills();
    }

    private void getBills() {
        // A userType of 1 selects the rr_ bills endpoint; any other value selects the plain one.
        String url = BaseConfig.userType == 1 ? "http://api.carservice.example/api/v1/rr_bills" : "http://api.carservice.example/api/v1/bills";
        new XConnect(url, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                // The dialog is dismissed before parsing so that it closes on every outcome,
                // including message errors and JSON errors.
                dismissDialog();
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String message) {
                        try {
                            JSONArray data = json.getJSONArray("data");
                            list.setAdapter(new ItemAdapter(BillActivity.this, data));
                            // For example, an empty array has length 0, so the "none" label shows
                            // over an empty list; an array of three bills hides it.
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
        // The dialog is shown right after start(); closing it depends on the callback's
        // dismissDialog.
        showProgressDialog("请稍候。。。");
    }

    /**
     * Wraps the raw JSONArray; list positions map straight to array indices, and getItemId returns
     * the index itself.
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
            // When entry i is not an object, optJSONObject returns null instead of throwing.
            return array.optJSONObject(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a fresh row from the layout; the view argument passed in is not
            // used.
            View convertView = ViewTool.getView(context, R.layout.list_item_bill);
            TextView text_title = (TextView) convertView.findViewById(R.id.text_title);
            TextView text_time = (TextView) convertView.findViewById(R.id.text_time);
            TextView text_money = (TextView) convertView.findViewById(R.id.text_money);
            // A missing title, create_time or money key throws here. The row is still returned,
            // with the fields set before the failure filled in, and the error is shown as a toast.
            try {
                JSONObject obj = getItem(i);
                text_title.setText(obj.getString("title"));
                text_time.setText(obj.getString("create_time"));
                // The money value is shown exactly as the server's string, with no formatting.
                text_money.setText(obj.getString("money"));
            } catch (JSONException e) {
                e.printStackTrace();
                toast(e.toString());
            }
            return convertView;
        }
    }
}
