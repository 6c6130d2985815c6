/*
 * Initialises the SDK from a context. It reads the app, game and agent ids from string resources
 * into XZSDKAppService's static fields and stores a device description there. It then registers
 * SdkManager for the application's activity lifecycle callbacks.
 */
package sdk.lib.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.domain.DeviceMsg;
import com.sdk.ijzd.util.MResource;

import sdk.lib.core.manager.SdkManager;

/**
 * SDK 初始化: the game's identity from the settings, the device description, and the activity
 * tracking the float window follows.
 */
public class InitManager {
    private static final InitManager instance = new InitManager();

    public static InitManager getInstance() {
        return instance;
    }

    public void init(Context context, String channel) {
        XZSDKAppService.appid = setting(context, "xz_appid");
        XZSDKAppService.gameid = setting(context, "xz_gameid");
        XZSDKAppService.agentid = setting(context, "xz_agentid");
        DeviceMsg dm = new DeviceMsg();
        // For example: manufacturer, model and release joined with spaces after "Android".
        dm.deviceinfo = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
        XZSDKAppService.dm = dm;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(SdkManager.getInstance());
        // Callbacks registered now do not replay events that already happened, so an activity
        // passed in is reported to SdkManager as resumed by hand.
        if (context instanceof Activity) {
            SdkManager.getInstance().onActivityResumed((Activity) context);
        }
    }

    private static String setting(Context context, String name) {
        // Resolves the resource id by name through MResource, then reads that string.
        return context.getString(MResource.getIdByName(context, "string", name));
    }
}
