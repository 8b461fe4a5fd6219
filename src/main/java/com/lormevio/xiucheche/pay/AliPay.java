/*
 * Runs an Alipay payment on a background thread and reports the outcome on the thread that built
 * the object. run() calls the SDK's blocking payV2 and posts the result map to a Handler. The
 * Handler wraps the map in PayResult and calls the listener's success method for status "9000" or
 * its error method for any other status. Set the listener before start(), and call exit() to drop
 * a result that has not yet been delivered.
 */
package com.lormevio.xiucheche.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AliPay extends Thread {

    private static final String TAG = "AliPay";
    private int SDK_PAY_FLAG = 100;
    Activity activity;
    Handler handler;
    String orderInfo;
    OnPayListener mOnPayListener;

    public AliPay(Activity activity, String orderInfo) {
        super();
        this.activity = activity;
        this.orderInfo = orderInfo;
        // The no-argument Handler binds to the Looper of the constructing thread, so the object
        // must be built on a thread that has one, such as the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo = payResult.getResult();
                Log.i(TAG, "handleMessage: resultInfo=" + resultInfo);
                Log.i(TAG, "handleMessage: result" + payResult.toString());
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    if (mOnPayListener != null) {
                        mOnPayListener.onPaySuccess();
                    }
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    if (mOnPayListener != null) {
                        mOnPayListener.onPayError();
                    }
                }
            }
        };
    }

    public AliPay setOnPayListener(OnPayListener mOnPayListener) {
        this.mOnPayListener = mOnPayListener;
        return this;
    }

    public void run() {
        // 构造PayTask 对象
        PayTask alipay = new PayTask(activity);
        // 调用支付接口，获取支付结果
        Map<String, String> result = alipay.payV2(orderInfo, true);
        Message msg = new Message();
        msg.what = SDK_PAY_FLAG;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * Removes any queued result message, so the listener is not called for it.
     */
    public void exit() {
        handler.removeCallbacksAndMessages(null);
    }

    public interface OnPayListener {

        void onPaySuccess();

        void onPayError();
    }
}
