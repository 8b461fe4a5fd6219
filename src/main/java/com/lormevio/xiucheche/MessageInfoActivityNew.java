/*
 * Shows one message's detail as rich text and, for access-request messages, lets the user accept
 * or reject the request with two buttons. onCreate reads the "id" extra and binds the views, then
 * getMessage fetches the detail. doJSONMessageToHtml turns the response into HTML, which RichText
 * renders into text_info. Rendering also stores the message type in action and, for request
 * messages, the order id in order_id. onClick reads both to choose between sendRepairRecord and
 * sendRepairList. Until a response arrives action is 0, so button clicks do nothing.
 */
package com.lormevio.xiucheche;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.xiucheche.utils.XConnect;
import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.callback.OnUrlClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfoActivityNew extends ToolbarActivity implements View.OnClickListener {

    private TextView text_info;
    private Button btn_ok;
    private Button btn_cancel;
    private String id;
    private static final String TAG = "MessageInfoActivityNew";
    private LinearLayout layout_button;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The message id comes only from the launching Intent's "id" extra and is later sent as
        // the request's "id" parameter.
        id = intent.getStringExtra("id");

        setView(R.layout.activity_message_info_new);

        initView();

        // Called after initView because the response callback writes into text_info and
        // layout_button.
        getMessage(id);

    }

    private void initView() {
        text_info = (TextView) findViewById(R.id.text_info);

        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        layout_button = (LinearLayout) findViewById(R.id.layout_button);


    }

    /**
     * Fetches one message by id: users with BaseConfig.userType 1 hit rr_news_detail, everyone
     * else news_detail. The progress dialog is shown right after the request starts and is
     * dismissed first thing in the response callback, so it closes whether parsing then succeeds
     * or fails.
     */
    private void getMessage(String id) {
        String url;
        if (BaseConfig.userType == 1) {
            url = "http://www.repair-service.example/api/v1/" + "rr_news_detail";
        } else {
            url = "http://www.repair-service.example/api/v1/" + "news_detail";
        }
        XConnect xConnect = new XConnect(url, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String resp) {

                dismissDialog();
                parseJson(resp, new BaseActivity.OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String msg) {
                        try {
                            // A JSONException from any missing key in doJSONMessageToHtml is
                            // caught below and shown as a toast, and text_info keeps its previous
                            // content.
                            RichText.from(doJSONMessageToHtml(jsonObject))
                                    .urlClick(new OnUrlClickListener() {
                                        @Override
                                        public boolean urlClicked(String url) {
                                            Log.i(TAG, "urlClicked: " + url);

                                            if (url.startsWith("repairlist://")) {
                                                String[] split = url.split("=");
                                                String val = split[1];

                                                Intent intent = new Intent(getActivity(), GetMaintainListActivity.class);
                                                intent.putExtra("oid", val);
                                                startActivity(intent);
                                                return true;
                                            }



                                            // Any other link is only logged, and no screen is
                                            // opened for it.
                                            return true;
                                        }
                                    })
                                    .into(text_info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String msg) {
                        toast(msg);
                    }

                    @Override
                    public void onJSONParseError(JSONException error) {
                        toast(error.toString());
                    }
                });
            }
        });
        xConnect.addGetParmeter("id", id);

        xConnect.start();

        showProgressDialog("加载中。。。");
    }

    /**
     * Holds the news_type of the last rendered message; onClick acts only when it is 2 or 3.
     */
    private int action = 0;

    /**
     * Builds HTML from jsonObject, which is the whole response: top-level "code", "msg" and "time"
     * plus a "data" object. Each getInt or getString throws JSONException when its key is absent,
     * so every key read here is required even where its value is not used afterwards. Also sets
     * the screen title, action, order_id and the visibility of the answer buttons.
     */
    private String doJSONMessageToHtml(JSONObject jo) throws JSONException {
        StringBuffer html = new StringBuffer();
        boolean had = false;

        int code = jo.getInt("code");
        String msg = jo.getString("msg");
        String time = jo.getString("time");

        JSONObject dataObject = jo.getJSONObject("data");
        int dataObject_id = dataObject.getInt("id");
        int dataObject_uid = dataObject.getInt("uid");
        String dataObject_type = dataObject.getString("type");
        String dataObject_content = dataObject.getString("content");
        // create_time and the order fields are escaped with htmlEncode, whereas content is
        // appended as-is, so any markup inside content is rendered by RichText.
        String dataObject_create_time = TextUtils.htmlEncode(dataObject.getString("create_time"));
        int dataObject_is_show = dataObject.getInt("is_show");
        int dataObject_news_type = dataObject.getInt("news_type");

        setTitle(dataObject_type);

        action = dataObject_news_type;

        // Type 1 is a plain notice: the content, then the create time right-aligned in grey, with
        // no answer buttons.
        if (dataObject_news_type == 1) {
            html.append(String.format("<p>%s</p>", dataObject_content));
            had = true;

            String dataString = "<div style=\"width:100%;\" align=\"right\"><font color=\"#909090\">" + dataObject_create_time + "" +
                    "</font></div>";
            html.append(dataString);

            layout_button.setVisibility(View.GONE);

        } else if (dataObject_news_type == 2) {
            //申请查看修理清单的消息


            setTitle("申请查看修理清单");

            String dataObject_as_order = TextUtils.htmlEncode(dataObject.getString("as_order"));
            int dataObject_is_as = dataObject.getInt("is_as");
            String dataObject_car_plate = TextUtils.htmlEncode(dataObject.getString("car_plate"));
            String dataObject_car_brand = TextUtils.htmlEncode(dataObject.getString("car_brand"));
            String dataObject_car_vehicle = TextUtils.htmlEncode(dataObject.getString("car_vehicle"));
            String dataObject_accept_username = TextUtils.htmlEncode(dataObject.getString("accept_username"));
            int dataObject_oid = dataObject.getInt("oid");

            order_id = dataObject_oid;

            html.append("关联订单：<font color=\"#909090\">" + dataObject_as_order + "</font><br />");
            html.append("<hr />");
            html.append("<p><h4>车牌号：" + dataObject_car_plate + "</h4></p>");
            html.append("<p><font color=\"#909090\">车型：" + dataObject_car_brand + " " + dataObject_car_vehicle + "</font></p>");
            html.append("<p>修理方：" + dataObject_accept_username + "</p>");
            html.append("<p>" + dataObject_content + "</p>");
            html.append("<a href=\"repairlist://id=" + dataObject_oid + "\">点击查看修理清单</a>");

            String dataString = "<div style=\"width:100%;\" align=\"right\"><font color=\"#909090\">" + dataObject_create_time + "" +
                    "</font></div>";
            html.append(dataString);
            had = true;

            layout_button.setVisibility(View.VISIBLE);

        } else if (dataObject_news_type == 3) {
            //申请查看维修记录的消息

            setTitle("申请查看维修记录");


            // Type 3 is a request to view repair records; it builds the same order summary as type
            // 2 but has no repair-list link.
            String dataObject_as_order = TextUtils.htmlEncode(dataObject.getString("as_order"));
            int dataObject_is_as = dataObject.getInt("is_as");
            String dataObject_car_plate = TextUtils.htmlEncode(dataObject.getString("car_plate"));
            String dataObject_car_brand = TextUtils.htmlEncode(dataObject.getString("car_brand"));
            String dataObject_car_vehicle = TextUtils.htmlEncode(dataObject.getString("car_vehicle"));
            String dataObject_accept_username = TextUtils.htmlEncode(dataObject.getString("accept_username"));
            int dataObject_oid = dataObject.getInt("oid");

            order_id = dataObject_oid;

            html.append("关联订单：<font color=\"#909090\">" + dataObject_as_order + "</font><br />");
            html.append("<hr />");
            html.append("<p><h4>车牌号：" + dataObject_car_plate + "</h4></p>");
            html.append("<p><font color=\"#909090\">车型：" + dataObject_car_brand + " " + dataObject_car_vehicle + "</font></p>");
            html.append("<p>修理方" + dataObject_accept_username + "</p>");
            html.append("<p>" + dataObject_content + "</p>");

            String dataString = "<div style=\"\" align=\"right\"><font color=\"#909090\">" + dataObject_create_time + "" +
                    "</font></div>";
            html.append(dataString);
            had = true;

            layout_button.setVisibility(View.VISIBLE);


        }

        // Any other news_type leaves had false and falls back to the type 1 layout, so unknown
        // types still show their content and time with the buttons hidden.
        if (!had) {
            html.append(String.format("<p>%s</p>", dataObject_content));

            String dataString = "<div style=\"width:100%;\" align=\"right\"><font color=\"#909090\">" + dataObject_create_time + "" +
                    "</font></div>";
            html.append(dataString);

            layout_button.setVisibility(View.GONE);

        }

        return html.toString();
    }


    /**
     * Order id of the last rendered type 2 or 3 message; it stays 0 for other types, which never
     * read it.
     */
    private int order_id;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (action == 3) {
                    sendRepairRecord(order_id, true);
                } else if (action == 2) {
                    sendRepairList(order_id, true);
                }
                break;
            case R.id.btn_cancel:
                if (action == 3) {
                    sendRepairRecord(order_id, false);
                } else if (action == 2) {
                    sendRepairList(order_id, false);
                }
                break;
        }
    }
}
