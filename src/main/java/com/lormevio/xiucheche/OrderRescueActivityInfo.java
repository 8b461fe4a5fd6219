/*
 * Shows the details of one rescue order. onCreate reads the order id from the launching intent,
 * binds the views, then sends a detail request with that id as a query parameter. When the
 * response text arrives it is handed to parseJson. On success the "data" object fills the text
 * views and adds one square image per URL in its "imgs" array. A message error or JSON error is
 * shown as a toast.
 */
package com.lormevio.xiucheche;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.utils.XConnect;
import com.weixinninegridlayout.CustomImageView;
import com.xl.game.tool.DisplayUtil;

import myflowing.FlowingLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderRescueActivityInfo extends ToolbarActivity {

    private TextView text_cartype;
    private TextView text_car_pinpai;
    private TextView text_carnum;
    private TextView text_order_type;
    private TextView text_order_num;
    private TextView text_time;
    private TextView text_location;
    private TextView text_info;
    private FlowingLayout layout_imgs;
    /**
     * Order id from the intent's "oid" extra, held as text and sent unchanged as the "oid" query
     * parameter of the detail request.
     */
    String oid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_rescue_order_info);
        setTitle("订单详情");

        // The id has to be read before refreshInfo, which sends it. initView also has to run
        // first, because the response callback writes into the views it binds.
        oid = getIntent().getStringExtra("oid");
        initView();
        refreshInfo();

    }

    private void initView() {
        text_cartype = (TextView) findViewById(R.id.text_cartype);
        text_car_pinpai = (TextView) findViewById(R.id.text_car_pinpai);
        text_carnum = (TextView) findViewById(R.id.text_carnum);
        text_order_type = (TextView) findViewById(R.id.text_order_type);
        text_order_num = (TextView) findViewById(R.id.text_order_num);
        text_time = (TextView) findViewById(R.id.text_time);
        text_location = (TextView) findViewById(R.id.text_location);
        text_info = (TextView) findViewById(R.id.text_info);
        layout_imgs = (FlowingLayout) findViewById(R.id.layout_imgs);

    }

    private void refreshInfo() {
        // The listener gets the response body as text and passes it to parseJson with three
        // outcomes: success with the parsed object, a message error, or a JSON parse error; the
        // last two only toast.
        XConnect conn = new XConnect("http://www.repairapp.example/api/v1/rescue_order_detail", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String t) {
                parseJson(t, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String message) {
                        try {
                            // Every key is read before any view is touched. A single missing or
                            // mistyped key throws into the catch below, so in that case no view is
                            // filled and no image is added.
                            JSONObject data = json.getJSONObject("data");
                            int oid = data.getInt("oid");
                            String car_plate = data.getString("car_plate");
                            int car_type = data.getInt("car_type");
                            String car_brand = data.getString("car_brand");
                            String car_vehicle = data.getString("car_vehicle");
                            String create_time = data.getString("create_time");
                            String user_nickname = data.getString("user_nickname");
                            int type = data.getInt("type");
                            String order_num = data.getString("order_num");
                            String detail = data.getString("detail");
                            JSONArray imgs = data.getJSONArray("imgs");
                            String car_type_name = data.getString("car_type_name");
                            String type_name = data.getString("type_name");

                            text_cartype.setText(car_type_name);
                            text_carnum.setText(car_plate);
                            text_car_pinpai.setText(car_brand + " " + car_vehicle);
                            text_carnum.setText(car_plate);
                            text_order_type.setText(type_name);
                            text_order_num.setText(order_num);
                            text_time.setText(create_time);
                            text_info.setText(detail);

                            //展示图片
                            int w = DisplayUtil.dip2px(OrderRescueActivityInfo.this, 80);
                            // Adds one image view per entry of imgs, in array order, each w by w,
                            // where w is what DisplayUtil.dip2px returns for 80. An array of three
                            // URLs adds three equal squares; an empty array adds none.
                            for (int i = 0; i < imgs.length(); i++) {
                                CustomImageView im = new CustomImageView(OrderRescueActivityInfo.this);
                                im.setImageUrl(imgs.getString(i));
                                ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(w, w);
                                im.setLayoutParams(p);
                                layout_imgs.addView(im);
                                // The response can arrive after the user has left the screen, so
                                // the Glide load is skipped once the activity is finishing; a
                                // failed load shows R.drawable.photo instead.
                                if (!isFinishing())
                                    Glide.with(OrderRescueActivityInfo.this).load(imgs.getString(i)).error(R.drawable.photo).into(im);
                            }


                        } catch (JSONException e) {
                            // A JSON error while filling the views is printed and also shown to
                            // the user as its toString text.
                            e.printStackTrace();
                            toast(e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String error_message) {
                        toast(error_message);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });

        // The parameter has to be added before start, which sends the request.
        conn.addGetParmeter("oid", oid);
        conn.start();
    }
}
