/*
 * Tests zhaosySDK as a game calls it, against the zhaosy part of StandInServer. Robolectric's
 * WebView loads no pages, so the helpers play their part: they read the URL a screen loaded and
 * call its "Android" JavaScript interface by reflection. A test starts the SDK in init(), then
 * logs a user in with login(), which registers the user, opens the login screen with next() and
 * signs in with signIn(). Requests run on real threads, so until() keeps idling the main looper
 * while it polls. SDK callbacks report by writing into the got field, which the tests then
 * compare.
 */
package sdk.zhaosy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.sdk.ijzd.R;

import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import sdk.zhaosy.activity.SDKActivity;
import sdk.zhaosy.utils.Http;
import standin.StandInServer;
import standin.Zhaosy;

/** The zhaosy SDK as a game calls it, against the stand-in server; the tests play the web pages' part. */
@RunWith(RobolectricTestRunner.class)
public class ZhaosyTest {
    /**
     * The zhaosy part of the server that init() started; tests add users through it and read back
     * what the SDK sent.
     */
    Zhaosy server;
    Activity game;
    /**
     * Set by the callback Init calls; initCallsBackWithTheInstance checks it is
     * zhaosySDK.instance.
     */
    zhaosySDK sdk;
    /**
     * Written by SDK callbacks; null means no answer yet, which is what until() waits on.
     */
    String got;

    @Before
    public void init() throws Exception {
        server = StandInServer.start().zhaosy;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        zhaosySDK.Init(game, instance -> sdk = instance);
    }

    /** Idles the main looper until the condition holds; requests run on real threads. */
    static void until(Callable<Boolean> condition) throws Exception {
        // Polls for up to 10 seconds, sleeping 10 ms between passes and idling the main looper on
        // each one, so posted callbacks can run; the assert fails the test once the deadline has
        // passed.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The zhaosy screen the SDK started last, created as Android would. */
    public static SDKActivity next() {
        // getNextStartedActivity takes the intent off the queue, so each intent is created at most
        // once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
    }

    /** The URL the screen's WebView loaded, once it has. */
    public static String url(SDKActivity page, String webView) throws Exception {
        WebView web = (WebView) page.findViewByName(webView);
        // The page may load after a request finishes, so this waits until the WebView has a last
        // loaded URL.
        until(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Plays the page: calls its "Android" interface as the page's script would. */
    public static void js(SDKActivity page, String webView, String method, String... args) throws Exception {
        Object android = shadowOf((WebView) page.findViewByName(webView)).getJavascriptInterface("Android");
        // Every argument is a String, so the method is looked up by its name and the number of
        // arguments; a page method with any other parameter types is not found.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = android.getClass().getMethod(method, types);
        // setAccessible lets reflection call the interface even when its class is not public.
        m.setAccessible(true);
        m.invoke(android, (Object[]) args);
    }

    /** Logs a new user in through the login page (its own sign-in call); returns what onSDK got. */
    String login(String name, String subName) throws Exception {
        // Each user is registered with the password "pw", which is the one signIn sends below.
        server.addUser(name, "pw", subName);
        sdk.login((userid, token) -> got = userid + "," + token);
        SDKActivity page = next();
        // Checks the start of the login URL, including q_id 0 and game_id 6122, which
        // initCallsBackWithTheInstance also expects.
        assertTrue(url(page, "webView2").startsWith(sdk.sdk_url + "/other/login.html?q_id=0&sdkversion=2.0.0&game_id=6122&"));
        signIn(page, name, "pw");
        until(() -> got != null);
        return got;
    }

    /** Plays the login page: its form signs the user in against the stand-in and hands the answer to the app. */
    public static void signIn(SDKActivity page, String name, String password) throws Exception {
        // The page's form would post this; its JSON answer holds the five fields that backToApp
        // then gets, in the same order.
        String answer = Http.post(zhaosySDK.instance.sdk_url + "/other/signin", "username=" + name + "&password=" + password);
        JSONObject a = new JSONObject(answer);
        js(page, "webView2", "backToApp", a.getString("user_id"), a.getString("user_name"), a.getString("sub_id"),
                a.getString("sub_name"), a.getString("token"));
    }

    /** The URL, once the stand-in has served its page (else openStream throws). */
    static String served(String url) throws Exception {
        // openStream throws if the server has no page at the URL, which fails the test.
        new URL(url).openStream().close();
        return url;
    }

    @Test
    public void initCallsBackWithTheInstance() {
        assertSame(zhaosySDK.instance, sdk);
        // Both values are joined into one string, so a single assert checks the two of them.
        assertEquals("0 6122", sdk.qid + " " + sdk.gameId);
    }

    @Test
    public void loginEndsInOnSDKWithTheUserAndShowsTheFloatIcon() throws Exception {
        String got = login("ann", "");
        // Without a sub-account, onSDK gets the user's id and name.
        assertEquals(server.users.get("ann").id + ",ann", got);
        assertEquals(server.users.get("ann").token, sdk.user_token);
        assertTrue(floatIcon() != null);
    }

    @Test
    public void loginWithASubAccountReportsTheSubAccount() throws Exception {
        String got = login("bob", "小号B");
        // With a sub-account, onSDK gets the sub-account's id and name instead.
        assertEquals(server.users.get("bob").subId + ",小号B", got);
    }

    /** The float icon's window (the last one added with its ball in it). */
    View floatIcon() {
        // Every window whose view holds Button01 overwrites icon, so the one added last wins; null
        // when none has it.
        View icon = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            icon = view.findViewById(R.id.Button01) != null ? view : icon;
        }
        return icon;
    }

    @Test
    public void floatIconAccountButtonOpensTheAccountPage() throws Exception {
        login("cat", "");
        // Button01 opens the icon's menu, and Button02 in it opens the account page.
        floatIcon().findViewById(R.id.Button01).performClick();
        floatIcon().findViewById(R.id.Button02).performClick();
        String url = url(next(), "webView2");
        assertTrue(url, url.startsWith(sdk.sdk_url + "/other/float/float.html?")
                && url.contains("&user_token=" + server.users.get("cat").token + "&"));
    }

    @Test
    public void upRoleCreateReachesTheStandInAndToastsItsMessage() throws Exception {
        login("dan", "");
        // Cleared because the login already wrote into got.
        got = null;
        sdk.upRole("r1", "勇者", 1, "一区", 2, 1, 0, "100", "", result -> got = result);
        until(() -> got != null);
        // The server files the role's fields under keys such as "role-role_id".
        assertEquals("r1", server.users.get("dan").roles.get(0).get("role-role_id"));
        assertEquals("创建角色成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upRoleRefusesACombatPowerThatIsNoNumber() {
        sdk.upRole("r1", "勇者", 1, "一区", 1, 1, 0, "12a", "", result -> got = result);
        // No wait is needed: the callback has already run when upRole returns, because a combat
        // power of "12a" is not a number.
        assertEquals("{\"code\":102,\"msg\":\"战力参数非法！\",\"data\":\"\"}", got);
    }

    @Test
    public void payOpensThePayPageAndItsBackButtonReports100() throws Exception {
        login("eve", "");
        sdk.pay(6, 1, "r1", "勇者", "g1", "O1", money -> got = "paid " + money);
        SDKActivity page = next();
        // served() also checks that the server answers the pay URL.
        String url = served(url(page, "webView1"));
        assertTrue(url, url.startsWith(sdk.base_url + "/game/payh5/?token=" + sdk.user_token)
                && url.contains("&product_price=6&product_id=g1&") && url.endsWith("&order_number=O1"));
        page.findViewByName("backBtn").performClick();
        // The back button reports 100 to the pay callback and finishes the screen.
        assertEquals("paid 100", got);
        assertTrue(page.isFinishing());
    }

    @Test
    public void heartbeatSendsTheOnlineTime() throws Exception {
        login("fay", "");
        // Moves the main looper's clock on by 15 seconds so the heartbeat's timer fires; exactly
        // one heartbeat is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        until(() -> server.users.get("fay").heartbeats == 1);
    }

    @Test
    public void exitShowsTheDialog() {
        sdk.exit("提示", "今日游戏时间已用完");
        // exit starts a screen, and the dialog appears only once next() has created it.
        next();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("提示 今日游戏时间已用完", dialog.getTitle() + " " + dialog.getMessage());
    }

    @Test
    public void changePasswordChecksOldAndConfirmationThenTheStandInAnswers() throws Exception {
        login("gus", "");
        new ChangePassword(game);
        SDKActivity page = next();
        // A wrong old password is refused before the new ones are compared.
        submit(page, "x", "n1", "n1");
        assertEquals("旧密码不对！", ShadowToast.getTextOfLatestToast());
        // An empty old field gets past the old-password check, as the toast about the confirmation
        // shows.
        submit(page, "", "n1", "n2");
        assertEquals("确认新密码不一至！", ShadowToast.getTextOfLatestToast());
        // The new password holds & and =, and it must reach the server and sdk.password()
        // unchanged.
        submit(page, "", "n&1=", "n&1=");
        until(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("n&1= n&1=", server.users.get("gus").password + " " + sdk.password());
    }

    @Test
    public void aScreenRecreatedWithoutItsContentFinishes() {
        new ChangePassword(game);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A screen recreated from the same intent is expected to finish itself.
        assertTrue(Robolectric.buildActivity(SDKActivity.class, intent).setup().recreate().get().isFinishing());
    }

    static void submit(SDKActivity page, String... texts) {
        // The field names are spelled as the page's layout spells them.
        String[] ids = {"pwssword", "pwssword1", "pwssword2"};
        for (int i = 0; i < 3; i++) {
            ((EditText) page.findViewByName(ids[i])).setText(texts[i]);
        }
        page.findViewByName("button").performClick();
    }

    @Test
    public void customerServiceOpensItsPage() throws Exception {
        login("hal", "");
        new CustomerService(game);
        // served() checks the page exists, not only that it was loaded.
        assertEquals(sdk.base_url + "/sdkapi/server.html?q_id=0", served(url(next(), "webView2")));
    }

    @Test
    public void giftBagOpensItsPage() throws Exception {
        login("ida", "");
        new GiftBag(game);
        assertEquals(sdk.base_url + "/sdkapi/giftbag.html?q_id=0&game_id=6122", served(url(next(), "webView2")));
    }
}
