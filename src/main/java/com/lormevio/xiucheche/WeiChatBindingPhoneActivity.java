/*
 * Binds a phone number to an account that signed in through the social login, then logs that
 * account in. The account id arrives as the "id" extra. The user first requests a code (onSend),
 * then submits phone, code and password (bind). bind posts these to the bind endpoint chosen by
 * BaseConfig.userType. On success, onBind copies the returned profile into BaseConfig, stores the
 * password, saves state, passes phone and alias to ModelTest and opens the role's main screen in a
 * cleared task. A shop whose profile has no name is sent to finish registration instead.
 */
package com.lormevio.xiucheche;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lormevio.xiucheche.ui.VerificationButton;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.SharedPreferencesUtil;
import com.xl.tool.jpush.ModelTest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登陆后绑定手机号。WXEntryActivity passes the WeChat account's int extra "id"; once bound the
 * account is logged in as LoginActivity does.
 */
public class WeiChatBindingPhoneActivity extends ToolbarActivity implements View.OnClickListener {

    EditText edit_phone;
    EditText edit_yanshengma;
    EditText edit_password;
    Button btn_submit;
    VerificationButton btn_send;
    /**
     * Defaults to 0 when the extra is missing, and is posted as it stands.
     */
    int id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_weichat_binding_phone);
        setTitle("绑定手机号");
        id = getIntent().getIntExtra("id", 0);

        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_yanshengma = (EditText) findViewById(R.id.edit_yanshengma);
        edit_password = (EditText) findViewById(R.id.edit_password);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_send = (VerificationButton) findViewById(R.id.btn_send);
        btn_submit.setOnClickListener(this);
        btn_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The checks run in the order phone, code, password, so only the first empty field
                // is reported; length() counts characters, so a field of spaces passes.
                if (edit_phone.length() <= 0) {
                    toast("请输入手机号");
                } else if (edit_yanshengma.length() <= 0) {
                    toast("请输入验证码");
                } else if (edit_password.length() <= 0) {
                    toast("请输入密码");
                } else {
                    bind();
                }
                break;
            case R.id.btn_send:
                onSend();
                break;
        }
    }

    /**
     * Only emptiness is checked here; the number's format is left to the server.
     */
    private void onSend() {
        if (edit_phone.length() == 0) {
            toast("请输入手机号");
            return;
        }
        XConnect connect = new XConnect("http://api.carservice.example/api/v1/bind_validate", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String message) {
                        // setClickTime(60) runs only after the server accepts the request, so a
                        // failed request leaves the button usable.
                        btn_send.setClickTime(60);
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
        connect.addGetParmeter("mobile", edit_phone.getText().toString());
        connect.start();
        showProgressDialog("请稍候。。。");
    }

    private void bind() {
        // A userType of 0 selects wx_bind; any other value selects rr_wx_bind.
        String url = BaseConfig.userType == 0 ? "https://api.carservice.example/api/v1/wx_bind" : "https://api.carservice.example/api/v1/rr_wx_bind";
        XConnect connect = new XConnect(url, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String message) {
                        try {
                            // A response without a "data" object throws here and shows a toast
                            // without logging in.
                            onBind(json.getJSONObject("data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String message) {
                        toast("绑定失败：" + message);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        });
        connect.addPostParmeter("id", id);
        connect.addPostParmeter("mobile", edit_phone.getText().toString());
        connect.addPostParmeter("signCode", edit_yanshengma.getText().toString());
        connect.addPostParmeter("password", edit_password.getText().toString());
        connect.start();
        showProgressDialog("请稍候。。。");
    }

    private void onBind(JSONObject data) throws JSONException {
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(this);
        // Preset from the input field; the owner branch then overwrites it with the server's
        // mobile.
        BaseConfig.phone = edit_phone.getText().toString();
        if (BaseConfig.userType == 0) {
            // Owner fields come from the nested "userinfo" object, while the shop fields below are
            // read directly from data.
            JSONObject user_data = data.getJSONObject("userinfo");
            BaseConfig.phone = user_data.getString("mobile");
            BaseConfig.avatar_url = user_data.getString("avatar");
            BaseConfig.car_num = user_data.getString("car_num");
            BaseConfig.token = user_data.getString("token");
            BaseConfig.create_time = user_data.getLong("createtime");
            BaseConfig.expire_time = user_data.getLong("expiretime");
            BaseConfig.money = user_data.getString("money");
            BaseConfig.coupon_num = user_data.getString("coupon_num");
            BaseConfig.score = user_data.getString("score");
            BaseConfig.nickName = user_data.getString("nickname");
            // user_id is read as an int and stored as a string by concatenation; for example, 57
            // becomes "57".
            BaseConfig.id_user = user_data.getInt("user_id") + "";
            // Owner passwords are stored under user_password and shop passwords under
            // repair_password, so the two roles keep separate entries.
            sharedPreferencesUtil.setString("user_password", edit_password.getText().toString());
        } else {
            BaseConfig.token = data.getString("token");
            sharedPreferencesUtil.setString("repair_password", edit_password.getText().toString());
            // With Android's org.json, a JSON null comes back from getString as the text "null",
            // which the equals check catches.
            String name = data.getString("name");
            // 修理厂资料未完善时先完善资料
            if (name == null || name.equals("null")) {
                // Token and password are saved before leaving for RegActivityRepairTwo; the shop
                // id, name and scores are not set on this path.
                saveStatus();
                gotoActivity(RegActivityRepairTwo.class);
                finish();
                return;
            }
            BaseConfig.id_repair = data.getInt("id") + "";
            BaseConfig.store_name = name;
            // The numbers are stored as strings; a double shows its decimal point, so 5 becomes
            // "5.0" and 4.5 becomes "4.5".
            BaseConfig.scoring = data.getInt("scoring") + "";
            BaseConfig.skill_score = data.getDouble("skill_score") + "";
            BaseConfig.service_score = data.getDouble("service_score") + "";
            BaseConfig.avatar_url = data.getString("first_img");
        }
        // saveStatus runs after every BaseConfig field has been assigned, so what it saves
        // includes the new values.
        saveStatus();
        toast("绑定成功");
        ModelTest.setPhone(this, BaseConfig.phone);
        if (BaseConfig.userType == 0) {
            // The alias is userType, a hyphen, then the id; for example, userType 0 with id 57
            // gives "0-57".
            ModelTest.setAlias(this, BaseConfig.userType + "-" + BaseConfig.id_user);
            // NEW_TASK together with CLEAR_TASK removes every earlier activity, so Back does not
            // return to the login screens.
            startActivity(new Intent(this, MainMenuUserActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else {
            ModelTest.setAlias(this, BaseConfig.userType + "-" + BaseConfig.id_repair);
            startActivity(new Intent(this, MainRepairActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        finish();
    }
}
