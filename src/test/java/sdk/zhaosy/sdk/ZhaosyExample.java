package sdk.zhaosy.sdk;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sdk.zhaosy.activity.SDKActivity;
import standin.StandInServer;

/**
 * The zhaosy SDK example (mvn -q test -Dtest=ZhaosyExample): plays the game's part in Robolectric against the
 * stand-in server (Init, login, upRole, pay) and prints what the SDK answers. WebView loads nothing here, so
 * it plays each page's part by calling the page's "Android" interface as the page's script would.
 */
@RunWith(RobolectricTestRunner.class)
public class ZhaosyExample {
    zhaosySDK sdk;
    String said;

    void say(String line) {
        System.out.println(line);
        said = line;
    }

    @Test
    public void run() throws Exception {
        StandInServer.start().zhaosy.addUser("player1", "secret", "");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        zhaosySDK.Init(game, instance -> sdk = instance);
        say("Init: " + sdk);

        sdk.login((userid, name) -> say("login: onSDK(" + userid + ", " + name + ")"));
        SDKActivity login = ZhaosyTest.next();
        say("login page: " + ZhaosyTest.url(login, "webView2"));
        ZhaosyTest.signIn(login, "player1", "secret");
        ZhaosyTest.until(() -> said.startsWith("login:"));
        say("toast: " + ShadowToast.getTextOfLatestToast());

        sdk.upRole("r1", "勇者", 1, "一区", 2, 1, 0, "100", "", result -> say("upRole: " + result));
        ZhaosyTest.until(() -> said.startsWith("upRole:"));

        sdk.pay(6, 1, "r1", "勇者", "g1", "O1", code -> say("pay: onPay(" + code + ")"));
        SDKActivity pay = ZhaosyTest.next();
        say("pay page: " + ZhaosyTest.url(pay, "webView1"));
        ZhaosyTest.js(pay, "webView1", "backToApp"); // the page's 返回游戏 button
    }
}
