package com.sdk.ijzd.domain;

/**
 * A payment page reports the server's failure message, e.g. "账号未实名,不能充值".
 */
public interface NoNameListener {
    void noNameListener(String msg);
}
