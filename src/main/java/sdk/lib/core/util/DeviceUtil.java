/*
 * Returns the device's ANDROID_ID setting, with "" in place of null, so callers get no null.
 */
package sdk.lib.core.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {

    /** The device's identifier (ANDROID_ID). */
    public static String getImei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
