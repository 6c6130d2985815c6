/*
 * Sent to OnLoginListener.loginSuccess: user name, sign and login time.
 */
package com.sdk.ijzd.domain;

public class LogincallBack {
    public String sign;
    public long logintime;
    public String username;
}
