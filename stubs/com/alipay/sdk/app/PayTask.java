/*
 * Stand-in for the payment SDK's PayTask. The payment service is not part of this build: payV2
 * answers unpaid ("6001", cancelled by the user) unless a test has called setPaid(true).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid = false;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: makes payV2 answer paid ("9000").
     */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Unlike the real SDK, this stub ignores isShowPayLoading.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? orderInfo : "");
        result.put("memo", paid ? "" : "payment service not available");
        return result;
    }
}
