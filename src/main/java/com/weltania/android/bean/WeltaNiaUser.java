/*
 * Holds the immutable username of the account that logged in.
 */
package com.weltania.android.bean;

/**
 * 登录的用户
 */
public class WeltaNiaUser {
    private final String username;

    public WeltaNiaUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
