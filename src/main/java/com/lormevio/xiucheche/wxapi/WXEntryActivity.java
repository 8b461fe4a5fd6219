/*
 * Receives the WeChat OpenSDK login callback and turns it into an app session. onCreate hands the
 * launching intent to the SDK, which calls onResp. On success, taskOpenid exchanges the auth code
 * at the WeChat OAuth endpoint for openid and access_token. weichatLogin (BaseConfig.userType 0)
 * or weichatLoginRepair then posts these to the app's login endpoint. The reply code leads to
 * enter, which stores the profile in BaseConfig and SharedPreferences and restarts into the main
 * screen, or to a phone-binding or registration screen, or to an error toast. Back, a second
 * resume and any new intent all return to SelectActivity.
 */
package com.lormevio.xiucheche.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.lormevio.xiucheche.BaseConfig;
import com.lormevio.xiucheche.MainMenuUserActivity;
import com.lormevio.xiucheche.MainRepairActivity;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.RegActivityRepairTwo;
import com.lormevio.xiucheche.RepairOrderSocketService;
import com.lormevio.xiucheche.SelectActivity;
import com.lormevio.xiucheche.ToolbarActivity;
import com.lormevio.xiucheche.WeiChatBindingPhoneActivity;
import com.lormevio.xiucheche.utils.OConnect;
import com.lormevio.xiucheche.utils.XConnect;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xl.game.tool.SharedPreferencesUtil;
import com.xl.tool.jpush.ModelTest;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends ToolbarActivity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    private IWXAPI api;
    /**
     * Counts onResume calls; the first resume is the normal start, and any later one ends the flow
     * at SelectActivity.
     */
    int load = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("微信登陆");
        // The toolbar back button leaves the login flow for SelectActivity rather than simply
        // closing.
        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(SelectActivity.class);
                finish();
            }
        });

        // The trailing true turns on the SDK's signature check; the app id is registered before
        // the intent is handled.
        api = WXAPIFactory.createWXAPI(this, BaseConfig.WEICHAT_APPID, true);
        api.registerApp(BaseConfig.WEICHAT_APPID);
        try {
            // handleIntent dispatches to onReq or onResp on this activity; false means the intent
            // had no SDK payload, so the activity closes. A thrown exception is only printed and
            // leaves the activity open.
            boolean handleIntent = api.handleIntent(getIntent(), WXEntryActivity.this);
            if (!handleIntent) {
                Log.d(TAG, "参数不合法，未被SDK处理，退出");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exchanges the one-time auth code for tokens using grant_type authorization_code. The reply
     * must contain openid, access_token, expires_in, refresh_token, scope and unionid. If any key
     * is missing, a failure toast appears but the activity stays open. A null or empty body toasts
     * and finishes. The progress dialog is dismissed as soon as any reply arrives.
     */
    private void taskOpenid(final String code, String appid, String secret) {
        XConnect xconnect = new XConnect("https://api.weixin.qq.com/sns/oauth2/access_token", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                Log.i(TAG, "微信登陆信息长度: " + (text == null ? 0 : text.length()));
                if (text != null && text.length() > 0) {
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(text);
                        String openid = jo.getString("openid");
                        String access_token = jo.getString("access_token");
                        int expires_in = jo.getInt("expires_in");
                        String refresh_token = jo.getString("refresh_token");
                        String scope = jo.getString("scope");
                        String wx_unionid = jo.getString("unionid");

                        // userType 0 goes to weichatLogin and any other value to
                        // weichatLoginRepair; the same auth code travels along with openid and
                        // access_token.
                        if (BaseConfig.userType == 0) {//登陆
                            weichatLogin(openid, code, access_token);
                        } else {
                            weichatLoginRepair(openid, code, access_token);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast("登陆失败：" + e.toString());
                    }

                } else {
                    toast("数据获取失败");
                    finish();
                }
            }
        });
        // These values are sent as query-string parameters of the GET request.
        xconnect.addGetParmeter("appid", appid);
        xconnect.addGetParmeter("secret", secret);
        xconnect.addGetParmeter("code", code);
        xconnect.addGetParmeter("grant_type", "authorization_code");
        xconnect.start();
        showProgressDialog("获取信息中");

    }

    /**
     * Requests from WeChat are ignored; only responses drive this screen.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK continues; cancel, denial and every other error code close the activity
        // without a message.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The cast assumes an auth response; its code is the one-time value exchanged in
                // taskOpenid.
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                String code = resp.code;
                Log.i(TAG, "onResp: 登陆成功 " + resp.openId);
                taskOpenid(code, BaseConfig.WEICHAT_APPID, BaseConfig.WEICHAT_APPSECRET);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.i(TAG, "onResp: 用户取消");
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.i(TAG, "onResp: 用户拒绝");
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Posts openid, code and access_token to the login endpoint, and is reached only when userType
     * is not 0. Reply 200 logs in via enter. Reply 300 stores data.token, saves status and
     * continues registration at RegActivityRepairTwo. Reply 400 sends data.id to the phone-binding
     * screen. Any other code toasts "[code]msg" and closes. A JSON error toasts but leaves the
     * activity open.
     */
    private void weichatLoginRepair(String openid, String code, String access_token) {
        String url = BaseConfig.userType == 0 ? "https://www.carrepair.example/api/v1/wx_login" : "https://www.carrepair.example/api/v2/rr_wx_login";
        OConnect xConnect = new OConnect(url, new OConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                try {
                    JSONObject jo = new JSONObject(text);
                    String msg = jo.getString("msg");
                    int errorCode = jo.getInt("code");
                    Log.i(TAG, "onPostGetText: 微信登陆" + BaseConfig.userType + " " + errorCode);
                    switch (errorCode) {
                        case 200:
                            Log.i(TAG, "onPostGetText: code ok");
                            enter(jo);
                            finish();
                            break;
                        case 300: {
                            Log.i(TAG, "onPostGetText: 未绑定手机号");
                            JSONObject data = jo.getJSONObject("data");
                            String token = data.getString("token");
                            BaseConfig.token = token;
                            saveStatus();
                            gotoActivity(RegActivityRepairTwo.class);
                            finish();
                        }
                        break;
                        case 400: {
                            JSONObject data = jo.getJSONObject("data");
                            int user_id = data.getInt("id");
                            toast("未注册");
                            gotoWeiChatBindingPhoneActivity(user_id);
                            finish();
                        }
                        break;
                        default:
                            toast("[" + errorCode + "]" + msg);
                            finish();
                            return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(e.toString());
                }
            }
        });
        xConnect.addPostParmeter("openid", openid);
        xConnect.addPostParmeter("code", code);
        xConnect.addPostParmeter("access_token", access_token);
        xConnect.start();
        showProgressDialog("登陆中。。。");
    }

    /**
     * Same request as weichatLoginRepair, for userType 0, but both 300 and 400 open the
     * phone-binding screen. The id comes from data.userinfo.id for 300 and from data.id for 400.
     * data is read with optJSONObject, so a reply without it still parses for the 200 and default
     * branches.
     */
    private void weichatLogin(String openid, String code, String access_token) {
        String url = BaseConfig.userType == 0 ? "https://www.carrepair.example/api/v1/wx_login" : "https://www.carrepair.example/api/v2/rr_wx_login";
        OConnect xConnect = new OConnect(url, new OConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                dismissDialog();
                try {
                    JSONObject jo = new JSONObject(text);
                    String msg = jo.getString("msg");
                    int errorCode = jo.getInt("code");
                    JSONObject data = jo.optJSONObject("data");
                    Log.i(TAG, "onPostGetText: 微信登陆" + BaseConfig.userType + " " + errorCode);
                    switch (errorCode) {
                        case 200:
                            Log.i(TAG, "onPostGetText: code ok");
                            enter(jo);
                            finish();
                            break;
                        case 300: {
                            Log.i(TAG, "onPostGetText: 未绑定手机号");
                            JSONObject userinfo = data.getJSONObject("userinfo");
                            int userId = userinfo.getInt("id");
                            gotoWeiChatBindingPhoneActivity(userId);
                            finish();
                        }
                        break;
                        case 400: {
                            int user_id = data.getInt("id");
                            toast("未注册");
                            gotoWeiChatBindingPhoneActivity(user_id);
                            finish();
                        }
                        break;
                        default:
                            toast("[" + errorCode + "]" + msg);
                            finish();
                            return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(e.toString());
                }
            }
        });
        xConnect.addPostParmeter("openid", openid);
        xConnect.addPostParmeter("code", code);
        xConnect.addPostParmeter("access_token", access_token);
        xConnect.start();
        showProgressDialog("登陆中。。。");
    }

    /**
     * Copies the login reply's data object into BaseConfig and SharedPreferences, then starts the
     * main screen in a fresh task. Car owners (userType 0) read their profile from data.userinfo
     * and first stop RepairOrderSocketService; repair shops read fields straight from data. A
     * missing required key throws JSONException to the caller, which toasts it; fields copied
     * before that key stay set.
     */
    private void enter(JSONObject jo) throws JSONException {
        JSONObject losin_data = jo.getJSONObject("data");
        SharedPreferencesUtil sUtil = new SharedPreferencesUtil(this);
        if (BaseConfig.userType == 0) {
            stopService(new Intent(this, RepairOrderSocketService.class));

            JSONObject data = null;
            if (losin_data != null) {
                data = losin_data.getJSONObject("userinfo");
            }
            BaseConfig.phone = data.getString("mobile");
            BaseConfig.avatar_url = data.getString("avatar");
            // relative avatar paths are resolved against the API base
            if (BaseConfig.avatar_url != null && BaseConfig.avatar_url.indexOf("://") == -1) {
                // Example: "/upload/a.jpg" becomes "upload/a.jpg" before the base prefix is added,
                // so no double slash appears.
                if (BaseConfig.avatar_url.startsWith("/")) {
                    BaseConfig.avatar_url = BaseConfig.avatar_url.substring(1);
                }
                BaseConfig.avatar_url = "http://www.carrepair.example/api/v1/" + BaseConfig.avatar_url;
            }
            BaseConfig.car_num = data.getString("car_num");
            BaseConfig.token = data.getString("token");
            BaseConfig.create_time = data.getLong("createtime");
            BaseConfig.expire_time = data.getLong("expiretime");
            BaseConfig.money = data.getString("money");
            BaseConfig.coupon_num = data.getString("coupon_num");
            BaseConfig.score = data.getString("score");
            BaseConfig.nickName = data.getString("nickname");
            // The numeric user_id is kept as a string, like the times saved below.
            BaseConfig.id_user = data.getInt("user_id") + "";

            sUtil.setString("user_phone", BaseConfig.phone);
            sUtil.setString("avatar_url", BaseConfig.avatar_url);
            sUtil.setString("car_num", BaseConfig.car_num);
            sUtil.setString("token", BaseConfig.token);
            sUtil.setInt("userType", BaseConfig.userType);
            // Create and expire times are persisted as decimal strings, not longs.
            sUtil.setString("create_time", BaseConfig.create_time + "");
            sUtil.setString("expiretime", BaseConfig.expire_time + "");
            sUtil.setString("money", BaseConfig.money);
            sUtil.setString("money", BaseConfig.money);
            sUtil.setString("coupon_num", BaseConfig.coupon_num);
            sUtil.setString("score", BaseConfig.score);
            sUtil.setString("nickname", BaseConfig.nickName);
            sUtil.setString("id_user", BaseConfig.id_user);
        } else {
            Log.i(TAG, "登陆成功1");
            int id = losin_data.getInt("id");
            String name = losin_data.getString("name");
            int scoring = losin_data.getInt("scoring");
            double skill_score = losin_data.getDouble("skill_score");
            double service_score = losin_data.getDouble("service_score");
            int total_order = losin_data.getInt("total_order");
            String first_img = losin_data.getString("first_img");
            String token = losin_data.getString("token");

            BaseConfig.token = token;
            BaseConfig.avatar_url = first_img;
            BaseConfig.id_repair = id + "";
            BaseConfig.scoring = scoring + "";
            BaseConfig.store_name = name;
            BaseConfig.skill_score = skill_score + "";
            BaseConfig.service_score = service_score + "";
            // optString, so a missing mobile does not fail the login the way the getString calls
            // above would.
            BaseConfig.phone = losin_data.optString("mobile");

            sUtil.setString("avatar_url", BaseConfig.avatar_url);
            sUtil.setInt("userType", BaseConfig.userType);
            sUtil.setString("scoring", BaseConfig.scoring);
            sUtil.setString("skill_score", BaseConfig.skill_score);
            sUtil.setString("service_score", BaseConfig.service_score);
            sUtil.setString("token", BaseConfig.token);

            sUtil.setString("repair_phone", BaseConfig.phone);
            sUtil.setString("id_repair", BaseConfig.id_repair);
        }
        toast("登陆成功！");
        // Registers the phone and an alias "<userType>-<id>" with the push helper; for example,
        // car owner 42 becomes "0-42".
        ModelTest.setPhone(this, BaseConfig.phone);
        if (BaseConfig.userType == 0) {
            ModelTest.setAlias(this, BaseConfig.userType+"-"+BaseConfig.id_user);
            // NEW_TASK with CLEAR_TASK drops the whole back stack, so Back from the main screen
            // cannot return to the login flow.
            startActivity(new Intent(this, MainMenuUserActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else {
            Log.i(TAG, "登陆成功2");
            ModelTest.setAlias(this, BaseConfig.userType+"-"+BaseConfig.id_repair);
            startActivity(new Intent(this, MainRepairActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }

    }

    /**
     * Passes the server's user id under extra "id"; every caller finishes this activity right
     * after.
     */
    private void gotoWeiChatBindingPhoneActivity(int userId) {
        Intent intent = new Intent(this, WeiChatBindingPhoneActivity.class);
        intent.putExtra("id", userId);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed on key down and handled on key up, so one press acts only once.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back goes to SelectActivity instead of the previous screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoActivity(SelectActivity.class);
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume sets load to 1 and does nothing; the second sets it to 2 and leaves for
        // SelectActivity.
        load += 1;
        if (load > 1) {
            gotoActivity(SelectActivity.class);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A newly delivered intent is not passed to the SDK; it just ends the flow at
        // SelectActivity.
        gotoActivity(SelectActivity.class);
        finish();
    }

}
