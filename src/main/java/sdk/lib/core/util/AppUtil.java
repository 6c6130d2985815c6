/*
 * Package helpers that check whether a package is installed, start its launcher activity, and read
 * the last stored account's username. setup must run before getLastUsername, which otherwise has
 * no context to reach AccountStore and returns "".
 */
package sdk.lib.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sdk.ijzd.domain.VHYXUserInfo;

import sdk.lib.core.store.AccountStore;

public class AppUtil {
    private static Context appContext;

    /** Keeps the application context for the calls that take none. */
    public static void setup(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, and the catch
            // turns that into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 打开已安装的应用 */
    public static void launch(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK lets the launch work when the context passed in is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** 最近登录的账号, "" when none is stored */
    public static String getLastUsername() {
        VHYXUserInfo last = appContext == null ? null : AccountStore.getInstance(appContext).getLastAccount();
        return last == null ? "" : last.username;
    }
}
