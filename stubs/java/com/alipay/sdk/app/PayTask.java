/*
 * Stand-in for Alipay's Android SDK (com.alipay.sdk.app.PayTask), which no registry serves here.
 * It holds only what activity/PayActivity calls. It is a billing stand-in: payV2 never contacts
 * Alipay and answers "unpaid" (resultStatus 6001, user cancelled) unless a test has called
 * PayTask.setAnswerPaid(true), in which case it answers paid (resultStatus 9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean answerPaid = false;

    /** For tests only: makes later payV2 calls answer paid (true) or unpaid (false, the default). */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /**
     * The activity is ignored here, whereas Alipay's PayTask uses it to open its payment page.
     */
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (answerPaid) {
            result.put("resultStatus", "9000");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        return result;
    }
}
