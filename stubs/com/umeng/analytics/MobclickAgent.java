// Stand-in for the Umeng analytics SDK: sends nothing, only remembers the last signed-in profile id.
package com.umeng.analytics;

public class MobclickAgent {
    public static volatile String profileId;

    public static void onProfileSignIn(String id) {
        profileId = id;
    }
}
