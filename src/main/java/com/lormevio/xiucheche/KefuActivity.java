/*
 * Customer-service screen with two entries: the online entry only shows a toast, and the phone
 * entry fetches the service number from the server and passes it to diallPhone. getTell shows a
 * progress dialog that the response callback dismisses before parsing.
 */
package com.lormevio.xiucheche;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lormevio.xiucheche.utils.XConnect;

import org.json.JSONException;
import org.json.JSONObject;

public class KefuActivity extends ToolbarActivity implements View.OnClickListener {

    private LinearLayout layout_zaixian;
    private LinearLayout layout_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_kefu);
        setTitle("客服");
        initView();
    }

    private void initView() {
        layout_zaixian = (LinearLayout) findViewById(R.id.layout_zaixian);
        layout_zaixian.setOnClickListener(this);
        layout_phone = (LinearLayout) findViewById(R.id.layout_phone);
        layout_phone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_zaixian:
                toast("暂未实现");
                break;
            case R.id.layout_phone:
                getTell();
                break;
        }
    }

    /**
     * Sends no parameters and reads the number from data.phone in the response. A missing key
     * toasts the JSONException instead of dialling, and server messages and parse errors are
     * toasted too.
     */
    public void getTell() {
        XConnect xConnect = new XConnect("http://www.carfix.example/api/v1/getServicePhone", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String str) {
                dismissDialog();
                parseJson(str, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String msg) {

                        try {
                            JSONObject data = json.getJSONObject("data");
                            String phone = data.getString("phone");
                            diallPhone(phone);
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
        xConnect.start();
        showProgressDialog("请稍候。。。");
    }
}
