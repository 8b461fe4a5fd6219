/*
 * Plays a bundled raw sound clip and vibrates the device. It uses a context and a vibrator service
 * looked up once in the constructor.
 */
package com.lormevio.xiucheche.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.lormevio.xiucheche.R;

public class PlaySoundHelper {
    Context context;
    Vibrator vibrator;
    public PlaySoundHelper(Context context){
        this.context = context;
        vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
    }
    public void playSound(){
        // Creates a new MediaPlayer on every call; each one is released when its sound ends.
        MediaPlayer player = MediaPlayer.create(context, R.raw.water3);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
    public void playText(String text){

    }
    /**
     * Vibrates for the given number of milliseconds. This needs the VIBRATE permission.
     */
    public void stack(long milliseconds){
        vibrator.vibrate(milliseconds);
    }
}
