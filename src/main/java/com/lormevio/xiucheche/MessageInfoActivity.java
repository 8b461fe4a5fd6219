/*
 * Shows the details of one message, whose id arrives in the "id" intent extra. onCreate calls
 * getMessage, which requests rr_news_detail and passes the parsed response to parseMessage. That
 * method picks a layout from the is_as flag: an order-style layout filled by the eight-argument
 * showMessage, or plain content in a scrolling text view. lookMessage is a second fetch path that
 * picks its endpoint by user type. For userType 0 it also stores news_type and the order id, so
 * showLookListMessage's accept and reject buttons can act on them.
 */
package com.lormevio.xiucheche;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.DisplayUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfoActivity extends ToolbarActivity{

    private static final String TAG = "MessageInfoActivity";
    /**
     * The detail fields below are looked up by initView and filled only by the eight-argument
     * showMessage.
     */
    String json;
    String id;
    private TextView text_order;
    private TextView text_car_num;
    private TextView text_user;
    private TextView text_info;
    private TextView text_car_info;
    private TextView text_time;
    String title;
    /**
     * Holds news_type from lookMessage. The accept and reject buttons act only when it is 2 or 3.
     */
    int action;
    String type;
    String info;
    /**
     * Set from "oid" only when userType is 0. Otherwise it keeps its default of 0.
     */
    int order_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("id");
        setTitle("消息详情");
        getMessage(id);
    }

    /**
     * Always requests rr_news_detail with the id as a GET parameter, whatever the user type. The
     * progress dialog is closed when the response arrives.
     */
    private void getMessage(String id) {
        String action = "http://www.autorepair.example/api/v1/" + "rr_news_detail";
        XConnect connect = new XConnect(action, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String json) {
                dismissDialog();
                parseJson(json, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String msg) {
                        // Turns the object back into text. parseMessage parses it again, reads
                        // "code", "msg" and "data", and only accepts code 200.
                        parseMessage(jsonObject.toString());
                    }

                    @Override
                    public void onMessageError(String msg) {
                        toast(msg);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        connect.addGetParmeter("id",id);
        connect.start();
        showProgressDialog("请稍候。。。");
    }

    /**
     * userType 1 reads rr_news_detail, and any other value reads news_detail. A missing key in
     * "data" throws JSONException, which is shown as a toast.
     */
    public void lookMessage(String id){
        Log.i(TAG, "lookMessage: ");
        String action = "http://www.autorepair.example/api/v1/" + "news_detail";
        if (BaseConfig.userType == 1){
            action = "http://www.autorepair.example/api/v1/" + "rr_news_detail";
        }
        XConnect connect = new XConnect(action, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String json) {
                dismissDialog();
                parseJson(json, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject jsonObject, String msg) {
                        try {
                            JSONObject data = jsonObject.getJSONObject("data");
                            int mid = data.getInt("id");
                            int user_id = data.getInt("uid");
                            String type = data.getString("type");
                            int as_id = data.getInt("is_as");
                            String content = data.getString("content");
                            String time = data.getString("create_time");
                            int is_show = data.getInt("is_show");
                            int action = data.getInt("news_type");
                            // An is_as of 0 shows only the type and content. A nonzero is_as with
                            // a news_type other than 1 shows the order layout. A nonzero is_as
                            // with a news_type of 1 leaves the screen as it is.
                            if (as_id == 0){
                                showMessage(type,content);
                            }else if (action != 1){
                                int oid = 0;
                                // The order id is read only for userType 0, since only that user
                                // type gets the accept and reject buttons.
                                if (BaseConfig.userType == 0){
                                    oid = data.getInt("oid");
                                    MessageInfoActivity.this.action = action;
                                    order_id = oid;
                                }
                                String as_order = data.getString("as_order");
                                String car_plate = data.getString("car_plate");
                                String car_brand = data.getString("car_brand");
                                String car_vehicle = data.getString("car_vehicle");
                                String accept_username = data.getString("accept_username");
                                MessageInfoActivity.this.action = action;
                                showLookListMessage(as_order,car_plate,car_brand,car_vehicle,content,accept_username,time);
                            }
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
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        connect.addGetParmeter("id",id);
        connect.start();
        showProgressDialog("加载中。。。");
    }

    /**
     * Replaces the content with a scrolling text view padded by 16dp on every side, and uses the
     * message type as the screen title.
     */
    public void showMessage(String title,String info){
        TextView textView = new TextView(this);
        this.setTitle(title);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        int pad = DisplayUtil.dip2px(this,16);
        textView.setPadding(pad,pad,pad,pad);
        textView.setText(info);
        setView(scrollView);
    }

    public void showLookListMessage(String order,String carNum,String carBrand,String carInfo,
                         String info,String user,String time){
        Log.i(TAG, "showLookListMessage: ");
        // userType 0 gets the application layout with two buttons. btn_ok sends true and
        // btn_cancel sends false for the stored order_id: news_type 3 goes to sendRepairRecord,
        // news_type 2 goes to sendRepairList, and any other value does nothing.
        if (BaseConfig.userType == 0){
            setView(R.layout.message_application);
            Button btn_ok = (Button)findViewById(R.id.btn_ok);
            Button btn_cancel = (Button)findViewById(R.id.btn_cancel);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action == 3){
                        sendRepairRecord(order_id,true);
                    }else if (action == 2){
                        sendRepairList(order_id,true);
                    }
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action == 3){
                        sendRepairRecord(order_id,false);
                    }else if (action == 2){
                        sendRepairList(order_id,false);
                    }
                }
            });
        }else{
            setView(R.layout.message_order);
        }
        // These lookups run after setView, so they find the views of whichever layout was just
        // set. They are locals and leave the fields filled by initView unchanged.
        TextView text_order = (TextView)findViewById(R.id.text_order);
        TextView text_car_num = (TextView)findViewById(R.id.text_car_num);
        TextView text_user = (TextView)findViewById(R.id.text_user);
        TextView text_info = (TextView)findViewById(R.id.text_info);
        TextView text_car_info = (TextView)findViewById(R.id.text_car_info);
        TextView text_time = (TextView)findViewById(R.id.text_time);
        text_order.setText(order);
        text_car_num.setText("车牌号："+carNum);
        text_car_info.setText(carBrand+" "+carInfo);
        text_info.setText(info);
        text_user.setText(user);
        text_time.setText(time);
    }

    public void showMessage(String title, String info,String user,String order,String car_brand,String car_num,
                            String car_info,String time){
        // initView must run after setView. The lookups search the current content view, and
        // running them earlier would leave the fields pointing at the old layout's views or null.
        setView(R.layout.message_order);
        initView();
        text_order.setText("订单："+order);
        setTitle(title);
        text_info.setText(info);
        text_user.setText("客户ID："+user);
        text_car_info.setText(car_brand+" "+car_info);
        text_car_num.setText("车牌号："+car_num);
        text_time.setText(time);
    }

    /**
     * The "id" and "rid" keys are read but not shown. Like every getInt and getString here, a
     * missing key aborts the display through the JSONException toast.
     */
    private void parseMessage(String json) {
        try {
            JSONObject object = new JSONObject(json);
            int code = object.getInt("code");
            String msg = object.getString("msg");
            if (code == 200){
                JSONObject data = object.getJSONObject("data");
                int as_id = data.getInt("is_as");
                int id = data.getInt("id");
                int rid = data.getInt("rid");
                String type = data.getString("type");
                String content = data.getString("content");
                String time = data.getString("create_time");
                // A nonzero is_as means the message is tied to an order, so the order layout shows
                // the order number, car and customer. A zero is_as shows only the text.
                if (as_id != 0){
                    String order = data.getString("as_order");
                    String car_num = data.getString("car_plate");
                    String car_brand = data.getString("car_brand");
                    String car_info = data.getString("car_vehicle");
                    String user = data.getString("user_nickname");
                    showMessage(type,content,user,order,car_brand,car_num,car_info,time);
                }else {
                    this.showMessage(type,content);
                }

            }else{
                toast("消息获取出错");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            toast(e.toString());
        }
    }



    /**
     * Caches the views of the order layout into fields. It is only valid after
     * setView(R.layout.message_order).
     */
    private void initView() {
        text_order = (TextView)findViewById(R.id.text_order);
        text_car_num = (TextView)findViewById(R.id.text_car_num);
        text_car_info = (TextView)findViewById(R.id.text_car_info);
        text_user = (TextView)findViewById(R.id.text_user);
        text_info = (TextView)findViewById(R.id.text_info);
        text_time = (TextView)findViewById(R.id.text_time);
    }
}
