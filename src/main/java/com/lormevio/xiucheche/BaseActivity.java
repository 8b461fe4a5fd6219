/*
 * Base for the app's screens. On the first create in a process it restores the saved login state
 * into BaseConfig, and it provides shared helpers: toasts, progress and info dialogs, server-reply
 * handling, update and share-link checks, ad banners, order confirmations and a bottom sheet of
 * navigation apps. The network helpers start an XConnect request and handle the returned text in a
 * listener, mostly through parseJson, which maps the server's code to success, re-login or error
 * callbacks. saveStatus and restoreStatus mirror each other over SharedPreferences keys, and both
 * choose the phone key by userType.
 */
package com.lormevio.xiucheche;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RippleHelper;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.utils.LocalGlideUrlLoader;
import com.lormevio.xiucheche.utils.MapUtil;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.math.Str;
import com.xl.game.tool.AppTool;
import com.xl.game.tool.SharedPreferencesUtil;
import com.xl.game.tool.ViewTool;
import com.xl.view.ProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    /**
     * 已经从 SharedPreferences 读回登陆状态的 Application（每个进程一次）
     */
    private static Application restoredApplication;
    /**
     * The re-login prompt; keeping it lets repeated 401 replies show only one prompt while it is
     * up.
     */
    private Dialog dialog;
    private Dialog progressDialog;
    /**
     * Navigation sheet, created once and given fresh content on each call.
     */
    private Dialog dialog_ni;
    /**
     * isBackX turns on double-back-to-exit; backTime holds the time of the last press that showed
     * the hint.
     */
    private boolean isBackX;
    private long backTime;

    /**
     * parseJson calls onParseSuccess for code 200 with the whole reply and its msg, and
     * onMessageError for any other code except 401. It calls onJSONParseError when the text is not
     * JSON or lacks code or msg.
     */
    public interface OnParseJSON {
        void onParseSuccess(JSONObject json, String msg);

        void onMessageError(String msg);

        void onJSONParseError(JSONException e);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore runs first, so subclass onCreate code, which calls super first, already sees the
        // saved token and profile.
        restoreStatus();
        LocalGlideUrlLoader.install(this);
        if (BaseConfig.showActivity) {
            // With the showActivity switch on, each screen toasts its class name when it opens.
            toast(getClass().getSimpleName());
        }
    }

    public Activity getActivity() {
        return this;
    }

    public void toast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setText(text);
        toast.show();
    }

    public void gotoActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    public void setRipple(View view) {
        // Below API 15 nothing is added. Each call builds a new helper that reads the view's
        // current background, so calling this twice on one view wraps the first ripple in a second
        // one.
        if (Build.VERSION.SDK_INT >= 15) {
            RippleHelper rippleHelper = new RippleHelper(view);
            rippleHelper.setRippleColor(0x30808080);
        }
    }

    public void diallPhone(String mobile) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        intent.setData(Uri.parse("tel:" + mobile));
        startActivity(intent);
    }

    public boolean isApkInDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    protected void showProgressDialog(String text) {
        // The early return keeps a single dialog across back-to-back calls, so one dismissDialog
        // closes it.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = ProgressDialog.show(this, null, text);
    }

    protected void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showInfoDialog(String title, String msg) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    public void enterError() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // The token is cleared first, so any code that reads BaseConfig.token now sees a
        // logged-out user.
        BaseConfig.token = null;
        dialog = new AlertDialog.Builder(this).setMessage("登陆状态异常，请重新登陆").show();
        dialog.setCancelable(true);
        // The dialog has no buttons; cancelling it restarts at SelectActivity in a new task, with
        // the old back stack cleared.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Intent intent = new Intent(BaseActivity.this, SelectActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    public void parseJson(String result, OnParseJSON listener) {
        // For empty or null text no listener callback fires; only the toast appears.
        if (result == null || result.length() == 0) {
            toast("获取数据失败");
            return;
        }
        String info;
        JSONObject json_result;
        int code;
        try {
            json_result = new JSONObject(result);
            // Both code and msg are required, so a reply missing either is reported as a parse
            // error even if it carries valid data.
            code = json_result.getInt("code");
            info = json_result.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onJSONParseError(e);
            }
            return;
        }
        if (code == 200) {
            if (listener != null) {
                listener.onParseSuccess(json_result, info);
            }
        } else if (code == 401) {
            enterError();
        } else {
            if (listener != null) {
                listener.onMessageError(info);
            }
        }
    }

    /**
     * 保存登陆状态（LoginActivity、WXEntryActivity 使用的那些键），下次启动时读回
     */
    public void saveStatus() {
        SharedPreferencesUtil sp = new SharedPreferencesUtil(this);
        // token and userType are written even when null or unchanged. The other strings go through
        // putString, which skips nulls, so a value saved earlier survives.
        sp.setString("token", BaseConfig.token);
        sp.setInt("userType", BaseConfig.userType);
        // The phone goes under a key chosen by userType: 0 uses user_phone and any other value
        // uses repair_phone. restoreStatus reads it back by the same rule.
        putString(sp, BaseConfig.userType == 0 ? "user_phone" : "repair_phone", BaseConfig.phone);
        putString(sp, "avatar_url", BaseConfig.avatar_url);
        putString(sp, "car_num", BaseConfig.car_num);
        putString(sp, "money", BaseConfig.money);
        putString(sp, "coupon_num", BaseConfig.coupon_num);
        putString(sp, "score", BaseConfig.score);
        putString(sp, "nickname", BaseConfig.nickName);
        putString(sp, "id_user", BaseConfig.id_user);
        putString(sp, "id_repair", BaseConfig.id_repair);
        putString(sp, "scoring", BaseConfig.scoring);
        putString(sp, "skill_score", BaseConfig.skill_score);
        putString(sp, "service_score", BaseConfig.service_score);
        // The times are saved only once create_time is non-zero, as decimal strings that
        // restoreStatus reads back through Str.atoi.
        if (BaseConfig.create_time != 0) {
            sp.setString("create_time", BaseConfig.create_time + "");
            sp.setString("expiretime", BaseConfig.expire_time + "");
        }
    }

    private void putString(SharedPreferencesUtil sp, String key, String value) {
        if (value != null) {
            sp.setString(key, value);
        }
    }

    /**
     * 进程启动后的第一个界面把 saveStatus 和登陆时保存的状态读回 BaseConfig；没有保存的字段保持不变
     */
    private void restoreStatus() {
        // The static field is compared with the current Application, so the restore runs once per
        // process, and later screens keep any in-memory changes instead of reloading them.
        if (restoredApplication == getApplication()) {
            return;
        }
        restoredApplication = getApplication();
        SharedPreferencesUtil sp = new SharedPreferencesUtil(this);
        // userType is read first because it decides which phone key is read below.
        BaseConfig.userType = sp.getInt("userType", BaseConfig.userType);
        BaseConfig.token = sp.getString("token", BaseConfig.token);
        BaseConfig.phone = sp.getString(BaseConfig.userType == 0 ? "user_phone" : "repair_phone", BaseConfig.phone);
        BaseConfig.avatar_url = sp.getString("avatar_url", BaseConfig.avatar_url);
        BaseConfig.car_num = sp.getString("car_num", BaseConfig.car_num);
        BaseConfig.money = sp.getString("money", BaseConfig.money);
        BaseConfig.coupon_num = sp.getString("coupon_num", BaseConfig.coupon_num);
        BaseConfig.score = sp.getString("score", BaseConfig.score);
        BaseConfig.nickName = sp.getString("nickname", BaseConfig.nickName);
        BaseConfig.id_user = sp.getString("id_user", BaseConfig.id_user);
        BaseConfig.id_repair = sp.getString("id_repair", BaseConfig.id_repair);
        BaseConfig.scoring = sp.getString("scoring", BaseConfig.scoring);
        BaseConfig.skill_score = sp.getString("skill_score", BaseConfig.skill_score);
        BaseConfig.service_score = sp.getString("service_score", BaseConfig.service_score);
        // These two keys are not written by saveStatus; share_url is stored by getShareUrl.
        BaseConfig.addressName = sp.getString("addressName", BaseConfig.addressName);
        BaseConfig.share_url = sp.getString("share_url", BaseConfig.share_url);
        String time = sp.getString("create_time", null);
        if (time != null) {
            BaseConfig.create_time = Str.atoi(time);
            BaseConfig.expire_time = Str.atoi(sp.getString("expiretime", "0"));
        }
        // The NaN defaults separate "never saved" from a saved 0. The position is replaced only
        // when both values exist, and it comes back at float precision.
        float lat = sp.getFloat("latitude", Float.NaN);
        float lng = sp.getFloat("longitude", Float.NaN);
        if (!Float.isNaN(lat) && !Float.isNaN(lng)) {
            BaseConfig.latitude = lat;
            BaseConfig.longitude = lng;
        }
    }

    /**
     * 主界面：按两次返回键才退出
     */
    public void setBackX() {
        isBackX = true;
    }

    @Override
    public void onBackPressed() {
        // A press more than 2000 ms after the last hinted one only records the time and shows the
        // hint; a press within 2 s goes on to the normal back. Since backTime starts at 0, the
        // first press always hints. Presses at 0 and 1500 ms exit; presses at 0 and 2500 ms show
        // the hint twice.
        if (isBackX && System.currentTimeMillis() - backTime > 2000) {
            backTime = System.currentTimeMillis();
            toast("再按一次退出程序");
            return;
        }
        super.onBackPressed();
    }

    /**
     * 当前位置 (BaseConfig.latitude/longitude) 到这个点的距离
     */
    public String getDistance(double lat, double lng) {
        // Haversine great-circle distance from BaseConfig's position on a sphere of radius
        // 6378.137 km.
        double radLat1 = BaseConfig.latitude * Math.PI / 180.0;
        double radLat2 = lat * Math.PI / 180.0;
        double a = radLat1 - radLat2;
        double b = (BaseConfig.longitude - lng) * Math.PI / 180.0;
        double km = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2))) * 6378.137;
        // Below 1 km the result is whole metres, truncated; otherwise km with one decimal. For
        // example 0.4567 km gives "456m" and 12.34 km gives "12.3km".
        if (km < 1) {
            return (int) (km * 1000) + "m";
        }
        return String.format("%.1fkm", km);
    }

    /**
     * 取分享地址存入 BaseConfig.share_url（不生成二维码）
     */
    public void getShareUrl() {
        XConnect connect = new XConnect("http://api.carservice.example/api/v1/prize", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                // An empty reply is ignored and JSON errors are only logged; in both cases the old
                // share_url stays.
                if (text.length() != 0) {
                    try {
                        JSONObject data = new JSONObject(text).getJSONObject("data");
                        BaseConfig.share_url = data.getString("url");
                        // Persisted so restoreStatus brings it back on the next launch.
                        new SharedPreferencesUtil(getBaseContext()).setString("share_url", BaseConfig.share_url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        connect.start();
    }

    /**
     * 检查新版本。manual 为 false 时只在有新版本时提示；为 true（用户点击）时也提示已是最新版本和出错
     */
    public void checkUpdate(final boolean manual) {
        XConnect connect = new XConnect("http://api.carservice.example/api/v1/version", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                // The reply can arrive after the screen has started finishing, and then nothing is
                // shown.
                if (isFinishing()) {
                    return;
                }
                if (text.length() == 0) {
                    // Automatic checks stay silent on failures; only manual ones toast.
                    if (manual) toast("获取数据失败");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(text);
                    if (json.getInt("code") != 200) {
                        if (manual) toast(json.getString("msg"));
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    String version = data.getString("version");
                    final String url = data.getString("url");
                    // Only a strictly newer server version prompts. The button opens the url with
                    // ACTION_VIEW in whichever app handles it.
                    if (compareVersion(version, AppTool.getVersionName(BaseActivity.this)) > 0) {
                        new AlertDialog.Builder(BaseActivity.this).setTitle("发现新版本 v" + version)
                                .setMessage(data.optString("content"))
                                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    }
                                })
                                .setNegativeButton("以后再说", null).create().show();
                    } else if (manual) {
                        toast("已经是最新版本");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (manual) toast(e.toString());
                }
            }
        });
        // The installed version name is also sent as the version request parameter.
        connect.addGetParmeter("version", AppTool.getVersionName(this));
        connect.start();
    }

    /**
     * Compares the dot-separated parts one by one, each parsed by Str.atoi, and counts a missing
     * part as 0. The first unequal pair decides, and a positive result means a is newer. For
     * example "1.2" against "1.2.1" compares 0 with the parsed 1 in the third slot.
     */
    private static int compareVersion(String a, String b) {
        String[] as = a.split("\\."), bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int x = i < as.length ? Str.atoi(as[i]) : 0;
            int y = i < bs.length ? Str.atoi(bs[i]) : 0;
            if (x != y) return x - y;
        }
        return 0;
    }

    /**
     * 广告横幅：每条一张图片，点击打开 AdvActivity（int "id"）
     */
    public void addAdvLayout(ViewGroup layout, JSONArray array) {
        // Old banners are removed first, so each call replaces the banners rather than adding to
        // them.
        layout.removeAllViews();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Non-object entries are skipped, and a missing id becomes 0 through optInt.
            if (item == null) {
                continue;
            }
            final int id = item.optInt("id");
            ImageView img = new ImageView(this);
            img.setAdjustViewBounds(true);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BaseActivity.this, AdvActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
            });
            layout.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Image loading is skipped once the activity is finishing, but the clickable view is
            // still added.
            if (!isFinishing()) {
                Glide.with(this).load(item.optString("img")).into(img);
            }
        }
    }

    /**
     * 车主同意/拒绝修理方查看维修记录
     */
    public void sendRepairRecord(int oid, boolean isOK) {
        sendAllow("http://api.carservice.example/api/v1/allowRecord", oid, isOK);
    }

    /**
     * 车主同意/拒绝修理清单
     */
    public void sendRepairList(int oid, boolean isOK) {
        sendAllow("http://www.carfix.example/api/v1/allowMaintain", oid, isOK);
    }

    /**
     * Shared by both confirm calls: posts oid and is_confirm (1 agree, 2 refuse) and shows every
     * outcome except 401 in an info dialog, errors included.
     */
    private void sendAllow(String url, int oid, boolean isOK) {
        XConnect xConnect = new XConnect(url, new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String str) {
                dismissDialog();
                parseJson(str, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject data, String msg) {
                        showInfoDialog("提示", msg);
                    }

                    @Override
                    public void onMessageError(String msg) {
                        showInfoDialog("提示", msg);
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        showInfoDialog("提示", "发生错误：" + e.toString());
                    }
                });
            }
        });
        xConnect.addPostParmeter("oid", oid);
        xConnect.addPostParmeter("is_confirm", isOK ? 1 : 2);
        xConnect.start();
        showProgressDialog("请稍候。。。");
    }

    /**
     * 从底部弹出选择导航软件（百度、高德、腾讯）
     */
    public void navigationDialog(final String startName, final double start_lat, final double start_lng,
                                 final String endName, final double lat, final double lng) {
        // A new content view is inflated on each call while the Dialog object is reused, so the
        // buttons always act on this call's coordinates.
        View view = ViewTool.getView(this, R.layout.dlg_nagivation_select);
        Button baidu = (Button) view.findViewById(R.id.dlg_item_baidu);
        Button gaode = (Button) view.findViewById(R.id.dlg_item_gaode);
        Button tencent = (Button) view.findViewById(R.id.dlg_item_tencent);
        Button cancel = (Button) view.findViewById(R.id.dlg_item_cancel);
        if (dialog_ni == null) {
            dialog_ni = new Dialog(this, R.style.transparentFrameWindowStyle);
        }
        dialog_ni.setContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog_ni.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // A y offset of the full display height, together with MATCH_PARENT width, places the
        // window along the bottom edge.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog_ni.onWindowAttributesChanged(wl);
        dialog_ni.setCanceledOnTouchOutside(true);
        dialog_ni.show();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button, cancel included, closes the sheet first, and cancel then falls
                // through to the default case. Each app launch catches ActivityNotFoundException,
                // which is thrown when no installed app handles the request, and toasts instead.
                dialog_ni.cancel();
                switch (v.getId()) {
                    case R.id.dlg_item_baidu:
                        try {
                            MapUtil.startBaiDuNaviNew(BaseActivity.this, start_lat, start_lng, startName, lat, lng, endName);
                        } catch (ActivityNotFoundException e) {
                            toast("调用导航失败，请安装百度地图");
                        }
                        break;
                    case R.id.dlg_item_gaode:
                        try {
                            MapUtil.openGaoDeNavi(BaseActivity.this, start_lat, start_lng, startName, lat, lng, endName);
                        } catch (ActivityNotFoundException e) {
                            toast("调用导航失败，请安装高德地图");
                        }
                        break;
                    case R.id.dlg_item_tencent:
                        try {
                            MapUtil.openTencentMap(BaseActivity.this, start_lat, start_lng, startName, lat, lng, endName);
                        } catch (ActivityNotFoundException e) {
                            toast("调用导航失败，请安装腾讯地图");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        baidu.setOnClickListener(listener);
        gaode.setOnClickListener(listener);
        tencent.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
    }
}
