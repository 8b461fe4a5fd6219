// Stand-in for the iFlytek speech SDK (TTS needs a device, a native library and a cloud service): no audio, in-memory state only.
// createSynthesizer posts onInit(0) on the main looper (never synchronously). startSpeaking posts begin,
// buffer 100%, progress 100% and completed(null); parameters have no effect.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
    private static final Handler main = new Handler(Looper.getMainLooper());

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer s = new SpeechSynthesizer();
        if (listener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return s;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        if (listener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    int len = text == null ? 0 : text.length();
                    listener.onSpeakBegin();
                    listener.onBufferProgress(100, 0, len, null);
                    listener.onSpeakProgress(100, 0, len);
                    listener.onCompleted(null);
                }
            });
        }
        return 0;
    }
}
