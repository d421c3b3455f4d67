/*
 * Stand-in for Alipay's PayTask (billing, not served): no Alipay here, so every payment answers
 * unpaid (6001, 用户取消) unless a test's own call sets the next answer with setNextAnswer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextStatus;
    private static String nextMemo;

    public PayTask(Activity activity) {
    }

    /** For tests: the answer of the next payV2 call only. */
    public static synchronized void setNextAnswer(String resultStatus, String memo) {
        nextStatus = resultStatus;
        nextMemo = memo;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        synchronized (PayTask.class) {
            result.put("resultStatus", nextStatus == null ? "6001" : nextStatus);
            result.put("memo", nextStatus == null ? "用户取消" : nextMemo);
            nextStatus = null;
        }
        result.put("result", "9000".equals(result.get("resultStatus")) ? orderInfo : "");
        return result;
    }
}
