/*
 * Keeps the protocol choice and the last username and password in the private "weltania"
 * SharedPreferences file. The file is opened again through AppContextHolder on every call.
 */
package com.weltania.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltania.android.core.AppContextHolder;

/**
 * 平台保存的信息: 是否同意了隐私协议,最后登录的账号
 */
public class BRShared {
    private static final BRShared instance = new BRShared();

    public static BRShared getInstance() {
        return instance;
    }

    /**
     * AppContextHolder must already hold a context before any method here runs.
     */
    private SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences("weltania", Context.MODE_PRIVATE);
    }

    public void setProtocolAgreed(boolean agreed) {
        prefs().edit().putBoolean("protocol_agreed", agreed).apply();
    }

    public void setLastAccount(String username, String password) {
        prefs().edit().putString("username", username).putString("password", password).apply();
    }

    public String getLastUsername() {
        // Returns "" when nothing has been saved yet, and getLastPassword does the same.
        return prefs().getString("username", "");
    }

    public String getLastPassword() {
        return prefs().getString("password", "");
    }
}
