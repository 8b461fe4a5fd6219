/*
 * Lists the user's coupons and, when the caller passes a spend amount, lets the user pick one
 * coupon to hand back. Each time the screen resumes, getCoupon requests the list for
 * BaseConfig.phone and shows a progress dialog until the reply arrives. It then fills a new
 * ItemAdapter with the raw JSON objects from the reply's "data" array. coupon_max is shared by the
 * click listener and ItemAdapter.getView: a nonzero value turns on picking, and both use the same
 * rule for which coupons are usable. With no "max" extra it stays 0, taps do nothing and only
 * stopped coupons are dimmed.
 */
package com.lormevio.xiucheche;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.Log;
import com.xl.game.tool.ViewTool;
import com.xl.view.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends ToolbarActivity implements View.OnClickListener {

    private static final String TAG = "CouponActivity";
    private ListView list;
    /**
     * Spend amount sent by the caller. 0 means browse-only mode, in which no item listener is
     * attached and no row is dimmed for its threshold.
     */
    double coupon_max;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_coupon);
        setTitle("优惠券");
        initView();
        // The fallback is the field's own current value, 0, so a caller that sends no "max" leaves
        // the screen in browse-only mode.
        coupon_max = getIntent().getDoubleExtra("max", coupon_max);
        // The listener is only attached in picking mode. In browse-only mode, tapping a row has no
        // effect.
        if (coupon_max != 0) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // adapter is the instance from the latest reply. Rows only exist after that
                    // adapter was set on the list, so it is non-null here.
                    JSONObject jsonObject = adapter.getItem(position);
                    try {
                        final String key = jsonObject.getString("keys");
                        final int max = jsonObject.getInt("max");
                        // Only coupons that are not stopped and whose spend threshold is at or
                        // below coupon_max can be picked. With coupon_max 150 and max 200 the tap
                        // does nothing and the screen stays open.
                        if (coupon_max >= max && jsonObject.getInt("is_stop") != 1) {
                            Intent intent = new Intent();
                            intent.putExtra("coupon_key", key);
                            // Same label that getView shows in text_num_info, so the caller can
                            // display the picked coupon's condition without another request.
                            intent.putExtra("coupon_text", "满" + max + "可用");
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(e.toString());
                    }

                }
            });
        }
    }

    private void initView() {
        list = (ListView) findViewById(R.id.list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume. Coming back to this screen reloads the list and replaces the
        // adapter.
        getCoupon();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }


    ItemAdapter adapter;

    /**
     * Builds a GET request with the phone number as a parameter, starts it and then shows a
     * blocking progress dialog. The reply callback closes that dialog and fills the list.
     */
    private void getCoupon() {
        XConnect getCoupon = new XConnect("http://api.autorepair.example/api/v1/coupons", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                // Dismissed before parsing, so the dialog also closes when parsing ends in an
                // error toast.
                dialog.dismiss();
                Log.i(TAG, text);
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String data) {
                        try {
                            JSONArray array = jsonObject.getJSONArray("data");
                            // A fresh adapter is built per reply, so coupons from an earlier load
                            // are not carried over.
                            adapter = new ItemAdapter(CouponActivity.this);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject subObject = array.getJSONObject(i);
                                // These reads throw JSONException when a field is absent. That
                                // stops the loop with a toast, and elements added before it stay
                                // visible.
                                String name = subObject.getString("name");
                                int mix = subObject.getInt("mix");
                                int max = subObject.getInt("max");
                                String create_time = subObject.getString("create_time");
                                String exp_time = subObject.getString("exp_time");
                                adapter.add(subObject);
                                // setAdapter runs inside the loop. With an empty "data" array it
                                // never runs, and the list keeps whatever adapter it had before.
                                list.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String text) {
                        toast("获取失败：" + text);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                        e.printStackTrace();
                    }
                });
            }
        });
        getCoupon.addGetParmeter("mobile", BaseConfig.phone);
        getCoupon.start();
        dialog = ProgressDialog.show(this, null, "请稍候。。。");
    }


    /**
     * Keeps the coupons as raw JSONObjects in arrival order. The item id is simply the position.
     */
    class ItemAdapter extends BaseAdapter {

        Context context;
        private List<JSONObject> list_object;

        public ItemAdapter(Context context) {
            this.context = context;
            this.list_object = new ArrayList<>();
        }

        public void add(String num, String num_info, String name, String name_info, String key) {
            Map<String, String> map = new HashMap<>();
            map.put("num", num);
            map.put("num_info", num_info);
            map.put("name", name);
            map.put("name_info", name_info);
            map.put("key", key);
        }


        public void add(JSONObject jsonObject) {
            list_object.add(jsonObject);
        }

        public void remove(int i) {
            list_object.remove(i);
        }

        public void clear() {
            list_object.clear();
        }

        @Override
        public int getCount() {
            return list_object.size();
        }

        @Override
        public JSONObject getItem(int i) {
            return list_object.get(i);
        }

        public List<JSONObject> getData() {
            return this.list_object;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call instead of reusing the passed view. As a result,
            // the 0.5 alpha set on a dimmed row never leaks into another coupon's row.
            View convertView = ViewTool.getView(context, R.layout.list_item_coupon);
            JSONObject jsonObject = getItem(i);
            TextView text_num = (TextView) convertView.findViewById(R.id.text_num);
            TextView text_num_info = (TextView) convertView.findViewById(R.id.text_num_info);
            TextView text_name = (TextView) convertView.findViewById(R.id.text_name);
            TextView text_info = (TextView) convertView.findViewById(R.id.text_info);
            try {
                // All fields are read before any text is set. A missing field therefore leaves all
                // four texts at their layout defaults and shows a toast.
                int uid = jsonObject.getInt("uid");
                final String name = jsonObject.getString("name");
                final int mix = jsonObject.getInt("mix");
                final int max = jsonObject.getInt("max");
                final int is_stop = jsonObject.getInt("is_stop");
                String create_time = jsonObject.getString("create_time");
                String exp_time = jsonObject.getString("exp_time");
                final String key = jsonObject.getString("keys");
                text_num.setText(mix + "");
                text_num_info.setText("满" + max + "可用");
                text_name.setText(name);
                text_info.setText(create_time + "至" + exp_time);

                // Same rule as the click listener. With coupon_max 150, a coupon with max 200 is
                // dimmed. With coupon_max 0, only coupons whose is_stop is 1 are dimmed.
                if (is_stop == 1 || (coupon_max != 0 && coupon_max < max)) {
                    text_num.setAlpha(0.5f);
                    text_num_info.setAlpha(0.5f);
                    text_name.setAlpha(0.5f);
                    text_info.setAlpha(0.5f);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                toast(e.toString());
            }

            return convertView;
        }
    }

    /**
     * Progress dialog from getCoupon, closed when the coupon reply arrives.
     */
    Dialog dialog;
}
