/*
 * Shows the details of one appointment order. onCreate reads the order id from the launching
 * intent, binds the text views and image layout, then asks the server for the order detail with
 * that id as a GET parameter. When the reply parses, Gson maps its data object onto the nested
 * Info holder, and the values are copied into the views with one thumbnail per image URL. Any
 * error from parsing or from the server message is shown as a toast.
 */
package com.lormevio.xiucheche;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lormevio.xiucheche.utils.XConnect;
import com.weixinninegridlayout.CustomImageView;
import com.xl.game.tool.DisplayUtil;

import java.util.List;

import myflowing.FlowingLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已预约订单信息页面
 */
public class OrderAppintmentActivityInfo extends ToolbarActivity {

    private static final String TAG = "OrderAppintmentActivity";

    private TextView text_cartype; //车型
    private TextView text_pinpai;//车辆品牌
    private TextView text_carnum;//车牌号
    private TextView text_order_type;//订单类型
    private TextView text_order_num;//订单号
    private TextView text_time;//提交时间
    private TextView text_info;//故障信息
    private FlowingLayout layout_imgs;
    /**
     * Read as a string extra under "oid" and sent unchanged as the GET parameter; stays null if
     * the extra is absent.
     */
    String oid;//订单号
    TextView text_ahead_time;
    TextView text_project_name;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oid = getIntent().getStringExtra("oid");
        setView(R.layout.activity_appointment_repair_yuyue_info);
        setTitle("订单详情");
        // initView runs before refreshInfo because the reply callback writes into the views that
        // initView looks up.
        initView();
        refreshInfo();
    }

    /**
     * Gson fills each field whose name matches a key of the reply's data object, so renaming a
     * field breaks its mapping; a missing key leaves the field null or 0.
     */
    class Info {
        private int oid;
        private String user_nickname;
        private int car_type;
        private String car_type_name;
        private String car_vehicle;
        private String car_brand;
        private String car_plate;
        private int type;//订单类型
        private String type_name;//订单类型名称
        private String order_num;
        private String create_time;
        private String detail;
        private List<String> imgs;
        private String ahead_time;
        private String project_name;

    }

    private void refreshInfo() {
        XConnect xc = new XConnect("http://www.service-host.example/api/v1/ahead_order_detail", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String message) {
                        try {
                            // A reply without a data object throws here, and the catch turns it
                            // into a toast with no view updated.
                            JSONObject data = json.getJSONObject("data");
                            Gson gson = new Gson();
                            Info info = gson.fromJson(data.toString(), Info.class);
                            text_cartype.setText(info.car_type_name);//车型
                            // Brand and model share one line, e.g. brand "A" and model "B" give "A
                            // B".
                            text_pinpai.setText(info.car_brand + " " + info.car_vehicle);//车辆品牌
                            text_carnum.setText(info.car_plate);//车牌号
                            text_order_type.setText(info.type_name);//订单类型
                            text_order_num.setText(info.order_num);//订单号
                            text_time.setText(info.create_time);//提交时间
                            text_ahead_time.setText(info.ahead_time);//预约到店时间
                            text_project_name.setText(info.project_name);//项目名称

                            text_info.setText(info.detail);
                            // Each thumbnail is an 80dp square, converted to pixels for the layout
                            // params.
                            int w = DisplayUtil.dip2px(getActivity(), 80);
                            // Cleared first so a repeated refresh replaces the thumbnails instead
                            // of appending to them.
                            layout_imgs.removeAllViews();

                            Log.i(TAG, "onParseSuccess: 图片列表"+info.imgs.toString());
                            for (int i = 0; i < info.imgs.size(); i++) {
                                CustomImageView civ = new CustomImageView(getActivity());
                                civ.setImageUrl(info.imgs.get(i));
                                layout_imgs.addView(civ, new ViewGroup.LayoutParams(w, w));
                                // The view is still added while the activity is finishing; only
                                // the Glide load is skipped, and a failed load shows the photo
                                // drawable.
                                if (!isFinishing()) {
                                    Glide.with(getActivity()).load(info.imgs.get(i)).error(R.drawable.photo)
                                            .into(civ);
                                }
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
        xc.addGetParmeter("oid", oid);
        xc.start();
    }

    private void initView() {
        text_cartype = (TextView) findViewById(R.id.text_cartype);
        text_pinpai = (TextView) findViewById(R.id.text_pinpai);
        text_carnum = (TextView) findViewById(R.id.text_carnum);
        text_order_type = (TextView) findViewById(R.id.text_order_type);
        text_order_num = (TextView) findViewById(R.id.text_order_num);
        text_time = (TextView) findViewById(R.id.text_time);
        text_info = (TextView) findViewById(R.id.text_info);
        layout_imgs = (FlowingLayout) findViewById(R.id.layout_imgs);

        text_ahead_time = (TextView) findViewById(R.id.text_ahead_time);
        text_project_name = (TextView) findViewById(R.id.text_project_name);
    }
}
