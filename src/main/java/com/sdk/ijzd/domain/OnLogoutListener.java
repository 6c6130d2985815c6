/*
 * Called with a LogoutcallBack that holds the user name that logged out.
 */
package com.sdk.ijzd.domain;

/**
 * 注销回调
 */
public interface OnLogoutListener {
    void logoutSuccess(LogoutcallBack callBack);
}
