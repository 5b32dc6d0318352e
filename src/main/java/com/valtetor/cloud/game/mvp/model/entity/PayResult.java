/*
 * Copies three known keys from a raw result map into fields and ignores every other key.
 */
package com.valtetor.cloud.game.mvp.model.entity;

import java.util.Map;

/**
 * 支付宝支付结果：从结果 map 中取 resultStatus、result、memo
 */
public class PayResult {
    public String resultStatus;
    public String result;
    public String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves resultStatus, result and memo all null.
        if (rawResult == null) {
            return;
        }
        // Each key is matched exactly, and map keys are unique, so the order of the entries does
        // not change the outcome.
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            if ("resultStatus".equals(entry.getKey())) {
                resultStatus = entry.getValue();
            } else if ("result".equals(entry.getKey())) {
                result = entry.getValue();
            } else if ("memo".equals(entry.getKey())) {
                memo = entry.getValue();
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        // For example, status "A", memo "m" and a null result print as
        // resultStatus={A};memo={m};result={null}.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
