/*
 * Immutable value pairing an integer result code with a result string; both are set once in the
 * constructor and read through getters.
 */
package com.pelvalix.driver.verify;

/**
 * 验证结果事件，经 EventBus 发给驱动接口
 */
public class VerifyEvent {
    private final int code;
    private final String result;

    public VerifyEvent(int code, String result) {
        this.code = code;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }
}
