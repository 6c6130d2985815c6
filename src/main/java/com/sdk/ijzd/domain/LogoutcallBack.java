/*
 * Carries only the user name to OnLogoutListener.logoutSuccess.
 */
package com.sdk.ijzd.domain;

public class LogoutcallBack {
    public String username;
}
