// Stand-in for the JPush client SDK (push service): no network and no receivers, only in-memory state.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    private static volatile boolean stopped;
    private static volatile String alias, mobileNumber;

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Empty here, while the real SDK's init starts its push service, so no push message ever
     * arrives in this stub.
     */
    public static void init(Context context) {
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void setChannel(Context context, String id) {
    }

    public static void setMobileNumber(Context context, int sequence, String mobile) {
        mobileNumber = mobile;
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    /** For tests: the last values set. */
    public static String getAlias() {
        return alias;
    }

    public static String getMobileNumber() {
        return mobileNumber;
    }
}
