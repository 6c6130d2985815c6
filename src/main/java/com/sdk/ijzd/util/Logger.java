/*
 * Writes debug log lines under the one tag XZSDK; a null message prints as "null".
 */
package com.sdk.ijzd.util;

import android.util.Log;

public class Logger {
    public static final String TAG = "XZSDK";

    public static void msg(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
