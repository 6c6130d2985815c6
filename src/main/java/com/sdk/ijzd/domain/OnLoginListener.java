/*
 * A successful login gets a LogincallBack and a failed one gets a LoginErrorMsg.
 */
package com.sdk.ijzd.domain;

/**
 * 登录回调
 */
public interface OnLoginListener {
    void loginSuccess(LogincallBack callBackMsg);

    void loginError(LoginErrorMsg errorMsg);
}
