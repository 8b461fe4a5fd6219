// Stand-in for the Alipay SDK (billing): payment is not available here, so every payment answers unpaid ("6001").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The last order string given to payV2. */
    public static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** Returns at once, without UI, a result that is never "9000". */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "unpaid: payment is not available here");
        return result;
    }
}
