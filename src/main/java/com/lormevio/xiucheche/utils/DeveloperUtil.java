/*
 * Shows a non-cancelable dialog with the given title and text after a quick burst of taps on a
 * view.
 */
package com.lormevio.xiucheche.utils;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

public class DeveloperUtil {
    int load;
    long uptime;
    private static final String TAG="DeveloperUtil";
    public void setToolbarDialog(final View toolbar,final String title,final String info){
        Log.i(TAG, "setToolbarDialog: "+load);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap within 1000 ms of the previous one adds to load, and a slower tap
                // resets it to 0. The first tap of a burst resets it as well, so the dialog needs
                // 11 rapid taps. Further rapid taps push load past 10 and show nothing more until
                // a reset.
                if (System.currentTimeMillis()-uptime<1000){
                    load++;
                    if (load==10){
                        new AlertDialog.Builder(toolbar.getContext())
                                .setTitle(title).setMessage(info)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).setCancelable(false).create().show();
                    }
                }else {
                    load = 0;
                }
                uptime = System.currentTimeMillis();
            }
        });
    }
}
