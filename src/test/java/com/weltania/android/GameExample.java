package com.weltania.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.ActivityContextHolder;
import com.weltania.android.core.AppContextHolder;
import com.weltania.android.platform.WeltaNiaPlatform;
import com.weltania.android.platform.XianWanChannel;
import com.weltania.android.platform.XiaoZhiChannel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdk.zhaosy.activity.SDKActivity;
import sdk.zhaosy.sdk.ZhaosyTest;
import standin.StandInServer;

/**
 * The WeltaNia channels example (mvn -q test -Dtest=GameExample): plays the game's part in Robolectric against
 * the stand-in server. It installs the holders on the application, starts the game's activity (which forwards
 * its calls), creates a channel, sets the result listener and calls onInit, onLogin, onUpRole, onPayment,
 * onFloating, onLogout and onExit; it prints what the listener gets and each screen, toast and dialog a call
 * brings up. The player's part on the SDK's own screens is not played (the tests play it). WebView loads nothing
 * here, so it plays the zhaosy web pages' part through their "Android" interface, as their script would.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /** What the game's listener got: "action state [username]". */
    public static final List<String> results = new CopyOnWriteArrayList<>();
    static Dialog shown;

    /** The game's activity: forwards the calls the holders cannot see for themselves. */
    public static class GameActivity extends Activity {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ActivityContextHolder.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            ActivityContextHolder.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            ActivityContextHolder.getInstance().onConfigurationChanged(newConfig);
        }
    }

    /** The game starts: the holders on its application, its activity, the channel, the result listener. */
    public static <T extends WeltaNiaPlatform> T start(Class<T> type) throws Exception {
        results.clear();
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(GameActivity.class).setup();
        T channel = type.getConstructor().newInstance();
        AppContextHolder.getInstance().setResultListener((action, state, data) -> {
            String result = action + " " + state.getCode() + (data instanceof WeltaNiaUser ? " " + ((WeltaNiaUser) data).getUsername() : "");
            results.add(result);
            System.out.println("   listener: " + result);
        });
        return channel;
    }

    public static WeltaNiaRole role() {
        return new WeltaNiaRole("r1", "勇者", "1", "一区", "10", "2", "100", WeltaNiaRole.Event.online);
    }

    /** An order of the given price in cents. */
    public static WeltaNiaPay pay(String cents) {
        return new WeltaNiaPay("O" + System.nanoTime(), "g1", "60钻石", "60钻石", cents, "r1", "勇者", "1");
    }

    @Test
    public void run() throws Exception {
        StandInServer.start().zhaosy.addUser("player1", "secret", "");
        play(start(XiaoZhiChannel.class));
        play(start(XianWanChannel.class));
    }

    public static void play(WeltaNiaPlatform channel) throws Exception {
        System.out.println("== " + channel.getClass().getSimpleName());
        call("onInit", () -> channel.onInit(WeltaNiaState.success("")));
        call("onLogin", () -> channel.onLogin(false));
        call("onUpRole", () -> channel.onUpRole(WeltaNiaState.success(""), role()));
        call("onPayment", () -> channel.onPayment(pay("600")));
        call("onFloating", () -> channel.onFloating(true));
        call("onLogout", () -> channel.onLogout(WeltaNiaState.success("")));
        call("onExit", channel::onExit);
    }

    /** The game's call, then Android's part: runs what is due, creates the screens it started, shows what came up. */
    static void call(String name, Runnable call) throws Exception {
        System.out.println(" " + name);
        call.run();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("   screen: " + next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            if (screen instanceof SDKActivity && ((SDKActivity) screen).findViewByName("webView1") != null) {
                System.out.println("   page: " + ZhaosyTest.url((SDKActivity) screen, "webView1") + " -> backToApp()");
                ZhaosyTest.js((SDKActivity) screen, "webView1", "backToApp");
            } else if (screen instanceof SDKActivity) {
                System.out.println("   page: " + ZhaosyTest.url((SDKActivity) screen, "webView2") + " -> signs player1 in");
                ZhaosyTest.signIn((SDKActivity) screen, "player1", "secret");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        if (ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing()) {
            shown = ShadowDialog.getLatestDialog();
            System.out.println("   dialog: " + shadowOf(shown).getTitle());
        }
    }
}
