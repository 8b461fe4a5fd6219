// Stand-in for the iFlytek speech SDK (TTS needs a device, a native library and a cloud service): no audio, in-memory state only.
// createSynthesizer posts onInit(0) on the main looper (never synchronously). startSpeaking records the text and
// posts begin, buffer 100%, progress 100% and completed(null).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpeechSynthesizer {
    /** Every text given to startSpeaking, in order (for tests). */
    public static final List<String> spoken = new CopyOnWriteArrayList<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new ConcurrentHashMap<>();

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

    /** ("params", null) clears every parameter; a null value removes the key. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        spoken.add(text);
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
