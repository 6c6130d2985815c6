package com.sdk.ijzd.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Looks resources up by name in the app package, so the SDK's screens need no R class.
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 颜色值(不是资源id)
     */
    public static int getColor(Context context, String colorName) {
        return ContextCompat.getColor(context, getIdByName(context, "color", colorName));
    }
}
