// Stand-in for the WeChat open SDK (sign-in and pay): WeChat is not installed here, so nothing is signed in or paid.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}
