/*
 * Quick-login accounts kept as one object: a list of LoginAccount rows, each with a user name,
 * password, nickname and last login time as strings. The outer class and the row class both
 * implement Serializable, and ArrayList does too, so the whole list can be written and read back
 * as a single object.
 */
package com.sdk.ijzd.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 盒子保存的快捷登录账号 (login.txt)
 */
public class LoginFastBean implements Serializable {
    private ArrayList<LoginAccount> accountList;

    public ArrayList<LoginAccount> getAccountList() {
        return accountList;
    }

    public static class LoginAccount implements Serializable {
        private String username;
        private String pwd;
        private String nickname;
        private String loginTime;

        public String getUsername() {
            return username;
        }

        public String getPwd() {
            return pwd;
        }

        public String getNickname() {
            return nickname;
        }

        public String getLoginTime() {
            return loginTime;
        }
    }
}
