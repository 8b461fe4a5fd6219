/*
 * Holds process-wide mutable state as static fields: login and profile data for a car owner or a
 * repair shop, location, the OCR token and debug switches. Screens read and write these fields
 * directly. BaseActivity persists part of them and restores them when a process starts, and
 * enterError clears token.
 */
package com.lormevio.xiucheche;

/**
 * 全局状态。字段都是 public static 且不是 final：调试面板 (PreferenceView) 通过反射读写它们。
 * 登陆状态由 BaseActivity.saveStatus 存入 SharedPreferences，进程启动后的第一个界面再读回来。
 */
public class BaseConfig {

    public BaseConfig() {
    }

    //用户类型 0 车主 1 修理厂
    public static int userType = 0;
    /**
     * Null means logged out; enterError sets it to null on a 401 reply.
     */
    public static String token;
    public static String phone;
    public static String passWord;
    public static String id_user;
    public static String id_repair;

    public static String avatar_url;
    public static String nickName;
    public static String car_num;
    public static String money;
    public static String coupon_num;
    public static String score;
    /**
     * A non-zero value is what makes saveStatus write both times.
     */
    public static long create_time;
    public static long expire_time;

    //修理厂
    public static String store_name;
    public static String scoring;
    public static String skill_score;
    public static String service_score;

    //性别 0 男 1 女 2 未知
    public static int gender = 2;
    public static int GENTER_MAN = 0;
    public static int GENTER_WUMAN = 1;

    //微信开放平台 (真实的值不在代码中)
    public static String WEICHAT_APPID = "wx_appid_placeholder";
    public static String WEICHAT_APPSECRET = "wx_appsecret_placeholder";

    //定位
    public static double latitude;
    /**
     * Together with latitude, stays 0 until restoreStatus finds both saved coordinates;
     * getDistance measures from this pair.
     */
    public static double longitude;
    public static String addressName;
    public static float radius;
    public static String coorType;
    public static int errorCode;

    /**
     * Set by getShareUrl and restored from preferences at startup.
     */
    public static String share_url;
    //百度OCR
    public static String access_token;

    //调试开关
    public static boolean isDebug = false;
    public static boolean isWeiChatLogin = false;
    public static boolean isShowLog = false;
    public static boolean isOpenSocketLog = false;
    public static boolean isShowConnect = false;
    public static boolean isOpenVirtualPositioning = false;
    public static boolean isRefreshMap = false;
    /**
     * Makes every BaseActivity toast its class name in onCreate.
     */
    public static boolean showActivity = false;
    public static boolean showToastLog = false;
}
