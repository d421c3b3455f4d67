/*
 * Turns the map that Alipay's payV2 returns into two named fields: the status code and the result
 * text.
 */
package com.pribevel.wechatrestore.http.response;

import java.util.Map;

/**
 * Alipay's payV2 answer.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A key missing from the map leaves its field null.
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
