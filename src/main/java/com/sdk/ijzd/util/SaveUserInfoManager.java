/*
 * Reads and writes strings and booleans in the private preference file xzsdk_user_info.
 */
package com.sdk.ijzd.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preference store ("QuickLogin", "logout_time" ...).
 */
public class SaveUserInfoManager {
    private final SharedPreferences preferences;

    private SaveUserInfoManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("xzsdk_user_info", Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new wrapper, but all of them open the same file through the application
     * context.
     */
    public static SaveUserInfoManager getInstance(Context context) {
        return new SaveUserInfoManager(context);
    }

    public void save(String key, String value) {
        // apply queues the write to disk without blocking the caller.
        preferences.edit().putString(key, value).apply();
    }

    public void saveIsQuick(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // A key that was never saved reads as false.
        return preferences.getBoolean(key, false);
    }
}
