package com.sdk.ijzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sdk.lib.core.util.ApiClient;
import standin.StandInServer;

/** What the tests share: the stand-in server, waiting for background work, the next screen. */
public final class Run {

    /** The stand-in server (started once for the test JVM), with the SDK's statics cleared. */
    public static StandInServer fresh() throws Exception {
        XZSDKManager.instance = null;
        XZSDKManager.mContext = null;
        XZSDKAppService.isLogin = false;
        XZSDKAppService.userInfo = null;
        XZSDKAppService.djq = 0;
        XZSDKAppService.mOnLoginListener = null;
        for (String singleton : new String[]{"sdk.lib.core.util.ApiClient", "sdk.lib.core.store.AccountStore"}) {
            Field instance = Class.forName(singleton).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        return StandInServer.start();
    }

    /** Idles the main looper until the condition holds; requests run on real threads. */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /**
     * Runs step with ApiClient pointed at a closed port and background tasks run at once: each
     * request it starts fails (ApiClient gives null); then the main looper runs what they posted.
     */
    public static void offline(Callable<?> step) throws Exception {
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        Field base = ApiClient.class.getDeclaredField("base");
        base.setAccessible(true);
        Object standIn = base.get(client);
        base.set(client, "http://localhost:1/");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            step.call();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
            base.set(client, standIn);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the services the code started, as Android would (Robolectric only records them). */
    public static void services() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(XZSDKAppService.class, started).create().startCommand(0, 1);
        }
    }

    /** Creates the activity the code started last, with its intent, as Android would. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
