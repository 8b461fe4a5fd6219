// Stand-in for the WeChat open SDK (sign-in and pay): WeChat is not installed here, so nothing is signed in or paid.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
