/*
 * Writes debug, warning and error lines to Logcat, all under one tag.
 */
package com.weltania.android.utils;

import android.util.Log;

public class BRLogger {
    private static final String TAG = "WeltaNia";

    /**
     * 没有参数时原样输出,不做格式化
     */
    public static void d(String msg, Object... args) {
        // With args, "id=%d" and 5 logs "id=5". Without args, text such as "50%" is logged as it
        // is and never goes through String.format.
        Log.d(TAG, args.length == 0 ? msg : String.format(msg, args));
    }

    public static void w(Throwable error, String msg) {
        Log.w(TAG, msg, error);
    }

    public static void w(Throwable error) {
        Log.w(TAG, error);
    }

    public static void e(Throwable error, String msg) {
        Log.e(TAG, msg, error);
    }
}
