/*
 * Button that locks itself during a resend countdown: setClickTime disables clicks and posts the
 * button itself each second, and run decrements the count and relabels. At zero, run restores the
 * saved label and clickability.
 */
package com.lormevio.xiucheche.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class VerificationButton extends AppCompatButton implements Runnable {
    String text;
    int time = 0;

    public VerificationButton(Context context) {
        this(context, null);
    }

    public VerificationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        text = this.getText().toString();

    }

    public void setClickTime(int time) {
        text = this.getText().toString();
        this.time = time;
        this.setClickable(false);
        postDelayed(this, 1000);
        setText("重新发送("+time+"s)");
    }
    public void cancelClickTime(){
        this.time = 0;
    }
    @Override
    public void run() {
        time--;
        setText("重新发送("+time+"s)");
        if (time <= 0) {
            setText(text);
            this.setClickable(true);
        } else {
            postDelayed(this, 1000);
        }
    }
}
