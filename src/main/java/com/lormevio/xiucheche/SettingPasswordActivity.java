/*
 * Lets a signed-in user change their password by sending the old and new passwords to the server,
 * and offers a link to the forgotten-password screen. A tap on submit checks that both fields are
 * filled, then old_resetPassword posts the account phone number and both passwords while a
 * progress dialog shows. On a successful reply, setSuccessDialog ends the session and sends the
 * user back to login.
 */
package com.lormevio.xiucheche;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.xiucheche.utils.XConnect;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPasswordActivity extends ToolbarActivity implements View.OnClickListener {

    private EditText edit_oldpassword;
    private EditText edit_newpassword;
    private TextView text_forgetpassword;
    private Button btn_submit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password);
        initView();
    }

    private void initView() {
        edit_oldpassword = (EditText) findViewById(R.id.edit_oldpassword);
        edit_oldpassword.setOnClickListener(this);
        edit_newpassword = (EditText) findViewById(R.id.edit_newpassword);
        edit_newpassword.setOnClickListener(this);
        text_forgetpassword = (TextView) findViewById(R.id.text_forgetpassword);
        text_forgetpassword.setOnClickListener(this);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
    }

    /**
     * Runs only after the server accepts the change: the token is cleared before the dialog
     * appears, so the old session is gone even while the dialog is still open.
     */
    private void setSuccessDialog(String message) {
        BaseConfig.token = null;
        // The dialog cannot be cancelled, so the only way out is its button, which always leads to
        // the login screen.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back
                        // cannot return to screens that used the cleared token.
                        Intent intent = new Intent(SettingPasswordActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * The request runs through XConnect; its reply first dismisses the progress dialog and is then
     * handed to the inherited parseJson, which routes it to success, a server message shown as a
     * toast, or a JSON error shown as a toast.
     */
    private void old_resetPassword(String oldpassword, String newpassword) {
        String urlExt = "old_resetpwd";
        // The endpoint depends on the account kind: with userType 1 the URL ends in
        // "rr_old_resetpwd", otherwise in "old_resetpwd".
        if (BaseConfig.userType == 1) {
            urlExt = "rr_old_resetpwd";
        }
        XConnect connect = new XConnect("https://api.carservice.example/api/v1/" + urlExt, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject data, String text) {
                        setSuccessDialog("设置成功，请使用新密码重新登陆账号。");
                    }

                    @Override
                    public void onMessageError(String text) {
                        toast(text);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        // The account is identified by the stored phone number, not by the token.
        connect.addPostParmeter("mobile", BaseConfig.phone);

        connect.addPostParmeter("oldpassword", oldpassword);
        connect.addPostParmeter("newpassword", newpassword);
        connect.start();
        // The progress dialog is shown after the request starts and is dismissed in the reply
        // callback before parsing.
        showProgressDialog("请稍候。。。");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit: {
                // Either empty field shows a toast and stops without sending. Whitespace-only text
                // counts as filled.
                if (edit_oldpassword.length() == 0) {
                    toast("请填写旧密码");
                    break;
                }
                if (edit_newpassword.length() == 0) {
                    toast("请填写新密码");
                    break;
                }
                old_resetPassword(edit_oldpassword.getText().toString(), edit_newpassword.getText().toString());
                break;
            }
            case R.id.text_forgetpassword:
                gotoActivity(ForgetActivity.class);
                break;
        }
    }
}
