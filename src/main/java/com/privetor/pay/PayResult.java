package com.privetor.pay;

import java.util.Map;

/**
 * The answer of an Alipay payment (PayTask.payV2): its status code ("9000" paid, "8000" being
 * confirmed, anything else failed) and the result string.
 */
public class PayResult {

    private String resultStatus;

    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
