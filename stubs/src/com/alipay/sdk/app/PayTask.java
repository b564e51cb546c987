// Stand-in for Alipay's PayTask: payment is not rebuilt here, so every payment answers "cancelled by the user" (6001), unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "payment cancelled");
        result.put("result", "");
        return result;
    }
}
