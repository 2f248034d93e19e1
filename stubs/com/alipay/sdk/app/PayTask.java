// Stand-in for the Alipay SDK's PayTask. Paying is the Alipay service's job and there is none
// here, so every payment answers unpaid: resultStatus "4000" (order payment failed). Only a
// test's own call to answerNextPaymentForTest can set the answer of the next payV2 call.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String TAG = "PayTask";

    private static Map<String, String> nextAnswer;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the next payV2 call (one call) answers with these values, e.g. "9000" for
     * paid.
     */
    public static synchronized void answerNextPaymentForTest(String resultStatus, String memo, String result) {
        Map<String, String> answer = new HashMap<String, String>();
        answer.put("resultStatus", resultStatus);
        answer.put("memo", memo);
        answer.put("result", result);
        nextAnswer = answer;
    }

    private static synchronized Map<String, String> takeNextAnswer() {
        Map<String, String> answer = nextAnswer;
        nextAnswer = null;
        return answer;
    }

    /** Blocks like the real call would; returns the keys resultStatus, memo and result. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> answer = takeNextAnswer();
        if (answer == null) {
            answer = new HashMap<String, String>();
            answer.put("resultStatus", "4000");
            answer.put("memo", "支付服务不可用");
            answer.put("result", "");
        }
        Log.d(TAG, "payV2() resultStatus = " + answer.get("resultStatus"));
        return answer;
    }
}
