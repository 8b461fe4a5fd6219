// Stand-in for the iFlytek speech SDK (TTS needs a device, a native library and a cloud service): no audio, in-memory state only.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
