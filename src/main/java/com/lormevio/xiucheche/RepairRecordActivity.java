/*
 * Lists repair records for either role. onCreate reads the optional "oid" extra, and getRecords
 * fetches the list once. The endpoint follows BaseConfig.userType, and oid is sent only when it is
 * nonzero, so a launch without the extra fetches the caller's own records. The response's "data"
 * array feeds ItemAdapter, whose getView builds each row from the record's fields and its fitting
 * list.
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
 * 维修记录. The shop opens it with int extra "oid" (the records of that order's car, once the owner
 * allowed it); the owner opens it from the drawer without extras (his own records).
 */
public class RepairRecordActivity extends ToolbarActivity {

    private ListView list;
    private TextView text_none;
    /**
     * A value of 0 means no order was given.
     */
    private int oid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_repair_record);
        setTitle("维修记录");
        list = (ListView) findViewById(R.id.list);
        text_none = (TextView) findViewById(R.id.text_none);
        oid = getIntent().getIntExtra("oid", 0);
        getRecords();
    }

    private void getRecords() {
        // A userType of 1 selects the rr_ record endpoint; any other value selects the plain one.
        String url = BaseConfig.userType == 1 ? "http://api.carservice.example/api/v1/rr_repair_record" : "http://api.carservice.example/api/v1/repair_record";
        XConnect connect = new XConnect(url, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                // The dialog is closed before parsing, so it goes away on success and on every
                // error.
                dismissDialog();
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String message) {
                        try {
                            JSONArray data = json.getJSONArray("data");
                            list.setAdapter(new ItemAdapter(RepairRecordActivity.this, data));
                            // The "none" label shows only when the array is empty; for example,
                            // zero records shows it and five hide it.
                            text_none.setVisibility(data.length() == 0 ? View.VISIBLE : View.GONE);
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
        // For example, oid 42 adds oid=42 to the query; oid 0 adds nothing, so the server returns
        // the caller's own records.
        if (oid != 0) {
            connect.addGetParmeter("oid", oid);
        }
        connect.start();
        // The dialog is shown after start(); the callback's dismissDialog is what closes it.
        showProgressDialog("请稍候。。。");
    }

    /**
     * Positions map straight onto the JSONArray indices, and the item id is the index itself.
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
            // Returns null instead of throwing when entry i is not a JSON object.
            return array.optJSONObject(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a new row; the view argument passed in is not reused.
            View convertView = ViewTool.getView(context, R.layout.list_item_repair_record);
            TextView text_name = (TextView) convertView.findViewById(R.id.text_name);
            TextView text_price = (TextView) convertView.findViewById(R.id.text_price);
            TextView text_car = (TextView) convertView.findViewById(R.id.text_car);
            TextView text_info = (TextView) convertView.findViewById(R.id.text_info);
            TextView text_time = (TextView) convertView.findViewById(R.id.text_time);
            try {
                JSONObject obj = getItem(i);
                text_name.setText(obj.getString("accept_username"));
                text_price.setText(obj.getString("price") + "元");
                // Plate, brand and vehicle are joined with single spaces; a missing key throws and
                // skips the rest of the row.
                text_car.setText(obj.getString("car_plate") + " " + obj.getString("car_brand") + " " + obj.getString("car_vehicle"));
                // The text starts from maintain_txt, and the fitting section is appended only when
                // the fitting array has entries.
                StringBuilder info = new StringBuilder(obj.getString("maintain_txt"));
                JSONArray fitting = obj.getJSONArray("fitting");
                if (fitting.length() > 0) {
                    info.append("\n配件：");
                    for (int j = 0; j < fitting.length(); j++) {
                        JSONObject item = fitting.getJSONObject(j);
                        // The "，" separator goes before every part except the first. For example,
                        // parts A with num 2 and B with num 1 give "\n配件：Ax2，Bx1".
                        info.append(j == 0 ? "" : "，").append(item.getString("name")).append("x").append(item.getInt("num"));
                    }
                }
                // The StringBuilder is passed directly, as a CharSequence.
                text_info.setText(info);
                text_time.setText("到店时间：" + obj.getString("to_shop_time"));
            } catch (JSONException e) {
                e.printStackTrace();
                toast(e.toString());
            }
            return convertView;
        }
    }
}
