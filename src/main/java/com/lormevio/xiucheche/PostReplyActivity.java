/*
 * Reply screen for a forum post. It reads the post id bid and the reply id rid from the intent. On
 * send, it posts the phone number, both ids and the text to a reply endpoint chosen by userType.
 * Success returns RESULT_OK to the caller and closes the screen; cancel just closes it.
 */
package com.lormevio.xiucheche;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.xiucheche.utils.XConnect;
import com.xl.view.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PostReplyActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private Button btn_cancel;
    private Button btn_send;
    private EditText edit;

    String bid;//帖子编号
    /**
     * Held exactly as given by the intent, and null when the extra is absent.
     */
    String rid;//回复id
    Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_reply);

        initView();
        Intent intent = getIntent();
        bid = intent.getStringExtra("bid");
        rid = intent.getStringExtra("rid");
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        edit = (EditText) findViewById(R.id.edit);
    }

    private void sendReply(String content) {
        // Empty text is rejected before any dialog or request. Whitespace-only text has a length
        // above 0 and is sent.
        if (content.length() == 0) {
            toast("请输入评论内容");
            return;
        }

        String send_type;
        // A userType of 1 uses the rr_reply endpoint, and any other value uses reply.
        if (BaseConfig.userType == 1) {
            send_type = "rr_reply";
        } else {
            send_type = "reply";
        }

        // Kept in a field so the response callback can dismiss it. It is dismissed on every
        // response, before parsing, whatever the outcome.
        dialog = ProgressDialog.show(this, null, "请稍候。。。");

        XConnect conn = new XConnect(
                "http://www.repairapp.example/api/v1/" + send_type,
                new XConnect.PostGetInfoListener() {
                    @Override
                    public void onPostGetText(String t) {
                        //回复
                        dialog.dismiss();
                        parseJson(t,
                                new OnParseJSON() {
                                    @Override
                                    public void onParseSuccess(JSONObject json, String message) {
                                        toast("发表成功");
                                        edit.setText("");
                                        Intent i = new Intent();
                                        // RESULT_OK tells the launching screen that a reply was
                                        // posted. The error outcomes only toast, and the screen
                                        // stays open with the typed text intact.
                                        setResult(RESULT_OK);
                                        finish();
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
                }
        );
        conn.addPostParmeter("mobile",BaseConfig.phone);
        // Concatenating with an empty string turns a null bid into the four-letter text "null"
        // instead of passing null.
        conn.addPostParmeter("bid","" + bid);
        conn.addPostParmeter("rid",rid);
        conn.addPostParmeter("content",content);
        conn.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_send:
                sendReply(edit.getText().toString());
                break;
        }
    }
}
