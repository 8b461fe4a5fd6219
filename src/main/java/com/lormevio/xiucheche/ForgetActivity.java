/*
 * Password-reset screen: the user enters a phone number, asks for a verification code, then
 * submits that code with a new password. send() and subilt() build the same kind of XConnect
 * request, and each picks its endpoint from BaseConfig.userType. Each one shows a progress dialog,
 * and its response callback closes it before parseJson hands the reply to one of three handlers. A
 * successful code request starts a 60-unit countdown on the send button. A successful reset shows
 * a dialog whose confirm button closes the screen.
 */
package com.lormevio.xiucheche;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.xiucheche.ui.VerificationButton;
import com.lormevio.xiucheche.utils.XConnect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All three clickable views share this activity as their listener, and onClick tells them apart by
 * view id.
 */
public class ForgetActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTextBack;

    private EditText mEditPhone;
    private EditText mEditYanshengma;
    private VerificationButton mBtnSend;
    private RelativeLayout mLayoutRe;

    private LinearLayout mLayoutYanzheng;
    private EditText mEditPassword;

    private Button mBtnReg;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
    }

    private void initView() {
        mTextBack = findViewById(R.id.text_back);
        mEditPhone = findViewById(R.id.edit_phone);
        mEditYanshengma = findViewById(R.id.edit_yanshengma);
        mBtnSend = findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
        mLayoutRe = findViewById(R.id.layout_re);
        mLayoutYanzheng = findViewById(R.id.layout_yanzheng);
        mEditPassword = findViewById(R.id.edit_password);
        mBtnReg = findViewById(R.id.btn_reg);
        mBtnReg.setOnClickListener(this);
        mTextBack.setOnClickListener(this);
    }

    /**
     * Shows the server's message in a dialog that cannot be cancelled, so the user must pick one
     * of its two buttons. The positive button finishes the activity, returning to the previous
     * screen. The negative button only closes the dialog, so the user stays here and can retry.
     */
    private void showResultDialog(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();
    }

    /**
     * Submits the reset as a POST. The endpoint depends on the user type: when userType is 0 the
     * URL ends in resetpwd, and for any other value it ends in rr_reset_pwd.
     */
    private void subilt() {
        String url = "";
        if (BaseConfig.userType == 0){
            url = "resetpwd";
        }else{
            url = "rr_reset_pwd";
        }
        XConnect connect =new XConnect("https://www.service.example/api/v1/" + url, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String string) {
                // The progress dialog shown at the end of subilt is closed here, before the reply
                // is parsed, so it goes away on every outcome.
                dismissDialog();
                parseJson(string, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject object, String message) {
                        toast(message);
                        // On success the message appears twice, first as a toast and then in the
                        // result dialog.
                        showResultDialog(message);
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
        // The three field values are read at the moment of submission, and none of them is checked
        // for emptiness before sending.
        connect.addPostParmeter("mobile",mEditPhone.getText().toString());
        connect.addPostParmeter("newpassword",mEditPassword.getText().toString());
        connect.addPostParmeter("captcha",mEditYanshengma.getText().toString());
        connect.start();
        // Shown after start() and closed by dismissDialog in the callback.
        showProgressDialog("请稍候。。。");
    }


    /**
     * Requests a verification code for the entered number. It uses a GET parameter, where subilt
     * uses POST parameters, and like subilt it picks its endpoint from userType.
     */
    private void send(){
        String phone = mEditPhone.getText().toString();
        String s = "";
        if (BaseConfig.userType == 0){
            s = "reset_validate";
        }else{
            s = "rr_reset_validate";
        }
        XConnect connect =new XConnect("http://www.service.example/api/v1/" + s, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String string) {
                dismissDialog();
                parseJson(string, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject object, String message) {
                        // The countdown starts only when the server reports success, so a failed
                        // request leaves the button free to press again.
                        mBtnSend.setClickTime(60);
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
        // Reads the field again rather than using the local phone value.
        connect.addGetParmeter("mobile",mEditPhone.getText().toString());
        connect.start();
        showProgressDialog("请稍候。。。");
    }

    @Override
    public void onClick(View view) {
        // Ids that match none of the cases are ignored.
        switch (view.getId()){
            case R.id.text_back:
                finish();
                break;
            case R.id.btn_send:
                send();
                break;
            case R.id.btn_reg:
                subilt();
                break;
        }
    }
}
