/*
 * Outcome of an SDK step: a success or failure code plus a message.
 */
package com.weltania.android.bean;

/**
 * 结果状态: 成功或失败,附带一条消息
 */
public class WeltaNiaState {

    public enum Code {
        success,
        failure
    }

    private final Code code;
    private final String msg;

    /**
     * Private, so success and failure are the only ways to build one.
     */
    private WeltaNiaState(Code code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static WeltaNiaState success(String msg) {
        return new WeltaNiaState(Code.success, msg);
    }

    public static WeltaNiaState failure(String msg) {
        return new WeltaNiaState(Code.failure, msg);
    }

    public Code getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
