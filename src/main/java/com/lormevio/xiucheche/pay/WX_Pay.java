/*
 * Builds a WeChat Pay PayReq and hands it to the WeChat app through the open SDK's IWXAPI. One pay
 * overload takes fields that were already signed elsewhere. The other fills in a random nonce and
 * a Unix timestamp in seconds and signs the request itself with getSign. getSign reads the req
 * fields set just before it, so it must run after those fields are filled.
 */
package com.lormevio.xiucheche.pay;

import android.content.Context;
import android.support.annotation.NonNull;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zzhoujay.richtext.ext.MD5;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;


public class WX_Pay {

    public IWXAPI api;
    private PayReq req;
    private String WX_APPID;

    public WX_Pay(Context context, String WX_APPID) {
        this.WX_APPID = WX_APPID;
        api = WXAPIFactory.createWXAPI(context, WX_APPID, false);
    }

    public void pay(String appId, String partnerId, String prepayId, String key) {
        req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = getRoundString();
        req.timeStamp = getTimeStamp();
        req.packageValue = "Sign=WXPay";
        String sign = getSign(key);
        req.sign = sign;
        api.registerApp(WX_APPID);
        api.sendReq(req);
    }

    public void pay(String appId, String partnerId, String prepayId, String timeStamp, String sign, String packageValue, String nonceStr) {
        req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = packageValue;
        req.sign = sign;
        api.registerApp(WX_APPID);
        api.sendReq(req);
    }

    /**
     * Joins the six fields as name=value pairs, sorted by name and separated by &, appends &key=
     * and the key, and upper-cases the MD5 of that string. The sorted order is appid, noncestr,
     * package, partnerid, prepayid, timestamp.
     */
    @NonNull
    private String getSign(String key) {
        Map<String, Object> map = new HashMap<>();
        map.put("appid", req.appId);
        map.put("partnerid", req.partnerId);
        map.put("prepayid", req.prepayId);
        map.put("package", req.packageValue);
        map.put("noncestr", req.nonceStr);
        map.put("timestamp", req.timeStamp);
        ArrayList<String> names = new ArrayList<>();
        names.add("appid");
        names.add("partnerid");
        names.add("prepayid");
        names.add("package");
        names.add("noncestr");
        names.add("timestamp");
        sort(names);
        String values = "";
        for (int i = 0, size = names.size(); i < size; i++) {
            if (i == 0) {
                values += names.get(i) + "=" + map.get(names.get(i));
            } else {
                values += "&" + names.get(i) + "=" + map.get(names.get(i));
            }
        }
        values += "&key=" + key;
        return MD5.generate(values).toUpperCase();
    }

    private String getRoundString() {
        // The nonce is a decimal number from 0 to 9999.
        return new SecureRandom().nextInt(10000) + "";
    }

    private String getTimeStamp() {
        // Seconds since the epoch: for example, 1500000000123 ms becomes 1500000000.
        return new Date().getTime() / 1000 + "";
    }

    private static void sort(ArrayList<String> testList) {
        Collections.sort(testList);
    }
}
