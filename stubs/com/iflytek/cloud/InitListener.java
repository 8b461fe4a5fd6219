// Stand-in for the iFlytek speech SDK (TTS needs a device, a native library and a cloud service): no audio, in-memory state only.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
