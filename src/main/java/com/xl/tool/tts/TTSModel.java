/*
 * Wraps the iFlytek speech SDK as static text-to-speech. init registers the SDK utility and
 * creates one shared synthesizer, whose init callback applies the engine, voice, speed, pitch,
 * volume, stream and output-file parameters. playTTS then hands text to that synthesizer, together
 * with one shared listener that logs playback events and stores buffering and playing percentages
 * in static fields. init must run first: until then mTts is null, and playTTS only logs an error
 * and returns. All state is static, so every caller shares one synthesizer and one parameter set.
 */
package com.xl.tool.tts;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 文字转语音
 * 默认的发音人是 xiaoyan。
 */
public class TTSModel {
    private static final  String TAG = "TTSModel";
    /**
     * Holds the last buffering percentage from onBufferProgress; it is only logged, and
     * mPercentForPlaying is updated the same way from onSpeakProgress.
     */
    private static int mPercentForBuffering = 0;
    private static int mPercentForPlaying = 0;


    // 默认发音人
    private static String voicer = "xiaoyan";
    /**
     * Chooses the branch in setParam. With "cloud", the voicer and fixed values of 50 for speed,
     * pitch and volume are set; any other value switches to the local engine with an empty voice
     * name.
     */
    private static String mEngineType = "cloud";
    /**
     * Assigned in init and null before it, which is the case playTTS checks for.
     */
    private static SpeechSynthesizer mTts;
    private static String[] mCloudVoicersEntries;
    private static  String[] mCloudVoicersValue;

    private static String texts = "";

    /**
     * 初始化SDK
     * @param context
     */

    public static void init(Context context){
        SpeechUtility.createUtility(context, "appid=" + "YOUR_APP_ID");
        // Parameters are applied from onInit, so they only take effect once the engine reports
        // initialization; the init code is only logged.
        mTts = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                Log.i(TAG, "onInit: "+code);
                setParam();
            }
        });
    }


    private static void setParam(){
        mTts.setParameter("params",null);
        if(mEngineType.equals("cloud")){
            mTts.setParameter("engine_type","cloud");
            mTts.setParameter("voice_name",voicer);
            mTts.setParameter("speed","50");
            mTts.setParameter("pitch","50");
            mTts.setParameter("volume","50");
        }else{
            mTts.setParameter("engine_type","local");
            mTts.setParameter("voice_name","");
        }

        mTts.setParameter("stream_type","3");//音频流类型
        //参数为true或false
        mTts.setParameter("request_audio_focus","true");
        mTts.setParameter("audio_format","pcm");
        // Synthesized audio is also saved to msc/tts.pcm under external storage, in the pcm format
        // set on the line above.
        mTts.setParameter("tts_audio_path",
                Environment.getExternalStorageDirectory()+"/msc/tts.pcm");

    }

    /**
     * One listener is shared by every startSpeaking call, so callers get no completion or progress
     * callback of their own.
     */
    private static SynthesizerListener mTtsListener =new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            Log.i(TAG, "onSpeakBegin: 开始播放");
        }

        @Override
        public void onSpeakPaused() {
            Log.i(TAG, "onSpeakPaused:暂停播放" );
        }

        @Override
        public void onSpeakResumed() {
            Log.i(TAG, "onSpeakResumed: 继续播放");
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            mPercentForBuffering = percent;
            Log.i(TAG, "onBufferProgress: "+mPercentForBuffering);
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            mPercentForPlaying = percent;
            Log.i(TAG, "onSpeakProgress: ");
        }

        @Override
        public void onCompleted(SpeechError speechError) {
            // A null error means playback finished normally; otherwise the error's plain
            // description is logged instead.
            if (speechError == null) {
                Log.i(TAG, "onCompleted: 播放完成");
            } else if (speechError != null) {
                Log.i(TAG, "onCompleted: "+speechError.getPlainDescription(true));
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    /**
     * context is not used; the text goes as-is to the shared synthesizer.
     */
    public  static  void playTTS(Context context, String text){
        if(null == mTts){
            Log.e(TAG, "playTTS: "+"创建对象失败，请确认 libmsc.so 放置正确，且有调用 createUtility 进行初始化" );
            return;
        }
        mTts.startSpeaking(text,mTtsListener);
    }

    public  static  void test(Context context) {
        // test changes voice_name on the shared mTts before speaking a fixed sentence, so later
        // playTTS calls use that value too.
        mTts.setParameter("voice_name", "50");
        mTts.startSpeaking("科大讯飞，让世界聆听我们的声音", mTtsListener);

    }



}
