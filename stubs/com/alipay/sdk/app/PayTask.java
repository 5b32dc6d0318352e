package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay pay task (billing). Plain stand-in: payV2 answers unpaid (resultStatus "6001", user
 * cancelled). Only a test may set another answer through {@link #setTestAnswer}.
 */
public class PayTask {

    private static volatile String testResultStatus;

    public PayTask(Activity activity) {
    }

    /** Test hook: the resultStatus the next payV2 calls answer; null restores the unpaid answer. */
    public static void setTestAnswer(String resultStatus) {
        testResultStatus = resultStatus;
    }

    /** Pays the order; answers the result map (resultStatus, result, memo). */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = testResultStatus == null ? "6001" : testResultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "6001".equals(status) ? "user cancelled" : "");
        return result;
    }
}
