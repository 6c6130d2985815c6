/*
 * Robolectric tests of the float window and the user center's tabs, and the static helpers that
 * SubScreensTest imports. logIn registers a new account through the demo's login screen, adds and
 * picks a sub-account, fills the server's account record, and keeps the float window in the static
 * floatWindow. openUserCenter taps that window, so every user-center test needs logIn to run
 * first; setUp does this after Run.fresh. view, text, type, dialog, toast, tab and row find
 * widgets by resource name, the latest dialog or toast, a tab's fragment and an adapter row. Tests
 * act on these widgets, sometimes once offline through failsToReachTheServer and then again
 * online, and check the screen together with the server's Account fields.
 */
package com.sdk.ijzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sdk.ijzd.activity.MainUserActivity;
import com.sdk.ijzd.activity.Particulars_Web;
import com.sdk.ijzd.activity.SDKLoginActivity;
import com.sdk.ijzd.activity.Trumpet_Activity;
import com.sdk.ijzd.domain.LogoutcallBack;
import com.sdk.ijzd.fragment.AccountFragment;
import com.sdk.ijzd.fragment.GiftFragment;
import com.sdk.ijzd.fragment.LoginPasswordFragment;
import com.sdk.ijzd.fragment.MyCouponFragment;
import com.sdk.ijzd.fragment.MyFragment;
import com.sdk.ijzd.fragment.RebateFragment;
import com.sdk.ijzd.fragment.RegFragment;
import com.sdk.ijzd.util.MResource;
import com.sdk.ijzd.util.SaveUserInfoManager;
import com.sdk.ijzd.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdk.lib.core.manager.SdkManager;
import sdk.lib.core.store.AccountStore;
import standin.StandInServer;
import standin.Xz;
import standin.XzCenter;

/** The float window and the user center's tabs, after a login, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * The Robolectric application, used for resource lookups, for the shadow that records started
     * activities, and for the SDK's stores.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
    StandInServer server;
    Xz.Account player;

    @Before
    public void setUp() throws Exception {
        server = Run.fresh();
        player = logIn(server);
    }

    /**
     * Controller of the last demo built. Each demo() call, including the one inside logIn,
     * replaces it, so after a new login launcher.get() is the new demo activity.
     */
    static ActivityController<SDKActivity> launcher;

    /** The demo launcher, as the manifest names it. */
    static SDKActivity demo() {
        // The manifest's launch intent for the package, so the demo starts the way a launcher
        // would start it.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        launcher = Robolectric.buildActivity(SDKActivity.class, launch).setup();
        return launcher.get();
    }

    /** The float window on the demo's screen, or null. */
    static TextView floatOn(SDKActivity demo) {
        ViewGroup content = demo.findViewById(android.R.id.content);
        // Reads the content view's last child; a TextView there is taken as the float window,
        // anything else gives null.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof TextView ? (TextView) last : null;
    }

    /**
     * Logs a new account in through the demo: register, add a sub-account and pick it (a real name
     * on record); the game's settings the tests put into the stand-in before are cleared.
     */
    static Xz.Account logIn(StandInServer server) throws Exception {
        XzCenter center = server.xz.center;
        // Only these six collections and resetBySms are reset. monthCards, goldRecords,
        // applicable, dailyGold and the text fields keep what a test set, and tests fill the
        // cleared ones after logging in.
        for (Collection<?> kept : Arrays.<Collection<?>>asList(center.gifts, center.posts, center.amounts,
                center.messages, center.cards, center.rules)) {
            kept.clear();
        }
        center.resetBySms = false;
        // Removes a float view left by an earlier login, so the one found after this login is the
        // new one.
        SdkManager.getInstance().removeFloatView();
        SDKActivity demo = demo();
        demo.btnLogin.performClick();
        View reg = LoginTest.page(Run.next(SDKLoginActivity.class), RegFragment.class).getView();
        // c followed by the clock's low eight digits, so repeated logins in one run register
        // different names.
        String user = "c" + System.nanoTime() % 100000000;
        type(reg, "vh_name", user);
        type(reg, "vh_edit_password", "secret1");
        view(reg, "vh_reg").performClick();
        // The register answer starts the next activity; the test waits for it and takes it as the
        // sub-account list.
        Run.until("the sub-account list", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Trumpet_Activity trumpets = Run.next(Trumpet_Activity.class);
        view(trumpets.getWindow().getDecorView(), "add").performClick();
        type(dialog(), "content", "小号甲");
        view(dialog(), "yes_submit").performClick();
        Run.until("the sub-account", () -> trumpets.adapter.getCount() == 1);
        // The record is changed after registration but before the sub-account is picked, so the
        // login's summary sees the real name, id card, 120 ptb and 30 djq.
        Xz.Account player = server.xz.account(user);
        player.realName = "张三";
        player.idCard = "110101199001011234";
        player.ptb = 120;
        player.djq = 30;
        // Picking row 0 with a null view completes the login and finishes the list screen.
        trumpets.listView.performItemClick(null, 0, 0);
        Run.until("the login", trumpets::isFinishing);
        floatWindow = floatOn(demo);
        return player;
    }

    /**
     * Set by each logIn and tapped by openUserCenter; it holds the float window of the latest
     * login.
     */
    static TextView floatWindow;

    /** The float window that the login showed is tapped: the user center, on the account tab. */
    static MainUserActivity openUserCenter() throws Exception {
        // XZ is the float window's label after a login. The tap starts the user center, whose
        // account tab counts as ready once the nickname field has text.
        assertEquals("XZ", floatWindow.getText().toString());
        floatWindow.performClick();
        MainUserActivity center = Run.next(MainUserActivity.class);
        View account = tab(center, AccountFragment.class).getView();
        Run.until("the account summary", () -> text(account, "nickName").length() > 0);
        return center;
    }

    static <T extends Fragment> T tab(MainUserActivity center, Class<T> type) throws Exception {
        // Polls because the fragment is added and its view created after the activity starts, not
        // at once.
        Run.until(type.getSimpleName(), () -> find(center, type) != null && find(center, type).getView() != null);
        return find(center, type);
    }

    private static <T extends Fragment> T find(MainUserActivity center, Class<T> type) {
        // Returns the first fragment of that type among the manager's fragments, or null.
        for (Fragment fragment : center.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    static View view(View root, String id) {
        // Resolves the id from its resource name through MResource; callers cast the result to the
        // widget type they expect.
        return root.findViewById(MResource.getIdByName(app(), "id", id));
    }

    static String text(View root, String id) {
        // The named view must be a TextView or a subclass, or the cast throws.
        return ((TextView) view(root, id)).getText().toString();
    }

    static void type(View root, String id, String text) {
        ((EditText) view(root, id)).setText(text);
    }

    static View dialog() {
        // The dialog shown most recently; tests read it right after the click that opens it.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static String toast() {
        // Repeated toasts with the same text leave this value unchanged, so tests reset
        // ShadowToast or count toasts to prove a new one appeared.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Acts with the API pointed away from the stand-in: the request fails and the error is shown. */
    static void failsToReachTheServer(Runnable act) throws Exception {
        // The count is taken first so the check proves this act showed a toast, not an earlier one
        // with the same server-error text.
        int shown = ShadowToast.shownToastCount();
        Run.offline(() -> {
            act.run();
            return null;
        });
        assertTrue(ShadowToast.shownToastCount() > shown);
        assertEquals("服务器内部错误，请您联系客服", toast());
    }

    @Test
    public void floatWindowOpensTheAccountTabWithTheStandInsSummary() throws Exception {
        View account = tab(openUserCenter(), AccountFragment.class).getView();
        // All values come from logIn: sub-account 小号甲, ptb 120, djq 30, and a recorded real name,
        // so the status reads verified.
        assertEquals("小号甲", text(account, "name"));
        assertEquals("账号: " + player.username, text(account, "nickName"));
        assertEquals("120", text(account, "text_ptb"));
        assertEquals("30", text(account, "text_ticket"));
        assertEquals("已认证", text(account, "attestation"));
    }

    @Test
    public void realNameFromTheAccountTabIsSentAndShown() throws Exception {
        // Clearing the real name on the server record before opening makes the tab show unverified
        // and offer the form.
        player.realName = "";
        View account = tab(openUserCenter(), AccountFragment.class).getView();
        assertEquals("未认证", text(account, "attestation"));
        view(account, "indulge").performClick();
        View form = dialog();
        type(form, "name", "李四");
        type(form, "card", "110101199002022345");
        // The first submit fails offline, and the same form is submitted again online, so a failed
        // request must leave the dialog usable.
        failsToReachTheServer(() -> view(form, "submit").performClick());
        view(form, "submit").performClick();
        Run.until("the real name", () -> text(account, "attestation").equals("已认证"));
        assertEquals("李四", player.realName);
    }

    @Test
    public void bindingAPhoneTakesElevenDigitsAndTheCodeSentAndUnbindingClearsIt() throws Exception {
        View account = tab(openUserCenter(), AccountFragment.class).getView();
        view(account, "re_phone").performClick();
        View bind = dialog();
        // Ten digits are rejected before any request.
        type(bind, "phone", "1381234567");
        view(bind, "send").performClick();
        assertEquals("手机号码为空或者非11位数字号码", toast());
        String phone = phone();
        type(bind, "phone", phone);
        failsToReachTheServer(() -> view(bind, "send").performClick());
        view(bind, "send").performClick();
        // The send button going disabled is taken as the sign that the code went out.
        Run.until("the SMS code", () -> !view(bind, "send").isEnabled());
        type(bind, "code", sms(phone));
        type(bind, "password", "secret1");
        failsToReachTheServer(() -> view(bind, "yes_submit").performClick());
        view(bind, "yes_submit").performClick();
        // All but the first three and last three of the eleven digits are replaced by five
        // asterisks.
        Run.until("the masked number", () -> text(account, "phone_text").equals(phone.substring(0, 3) + "*****" + phone.substring(8)));
        assertEquals(phone, player.phone);
        view(account, "re_phone").performClick();
        View unbind = dialog();
        // With a number bound, the same link opens the unbinding form with the number filled in.
        assertEquals(phone, text(unbind, "phone"));
        failsToReachTheServer(() -> view(unbind, "send").performClick());
        view(unbind, "send").performClick();
        Run.until("the unbinding code", () -> !view(unbind, "send").isEnabled());
        type(unbind, "code", sms(phone));
        failsToReachTheServer(() -> view(unbind, "yes_submit").performClick());
        view(unbind, "yes_submit").performClick();
        Run.until("the number unbound", () -> text(account, "phone_text").isEmpty() && player.phone.isEmpty());
    }

    static String phone() {
        // 138 followed by eight clock digits, giving the eleven-digit number the bind form
        // accepts.
        return String.format("138%08d", System.nanoTime() % 100000000);
    }

    String sms(String phone) {
        // Asks the server's login part directly with a JSON object holding the phone, and returns
        // the code field of its answer.
        JsonObject lookup = new JsonObject();
        lookup.addProperty("phone", phone);
        return server.xz.login.sms(lookup).get("code").getAsString();
    }

    @Test
    public void changingThePasswordNeedsTheSameNewOneTwiceAndSavesIt() throws Exception {
        View account = tab(openUserCenter(), AccountFragment.class).getView();
        view(account, "password").performClick();
        View change = dialog();
        type(change, "old_password", "secret1");
        type(change, "password", "secret2");
        type(change, "new_password", "secret3");
        // The new password and its confirmation differ, so the form refuses before any request.
        view(change, "yes_submit").performClick();
        assertEquals("请输入一致!", toast());
        type(change, "new_password", "secret2");
        view(change, "yes_submit").performClick();
        Run.until("the change", () -> "密码修改成功".equals(toast()));
        // The saved last account holds the new password; logging in anew with it then has to reach
        // the sub-account list.
        assertEquals("secret2", AccountStore.getInstance(app()).getLastAccount().password);
        demo().btnLogin.performClick();
        View login = LoginTest.page(Run.next(SDKLoginActivity.class), LoginPasswordFragment.class).getView();
        type(login, "vh_name", player.username);
        type(login, "vh_edit_password", "secret2");
        view(login, "vh_login").performClick();
        Run.until("the login", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Run.next(Trumpet_Activity.class);
    }

    @Test
    public void passwordIsResetBySmsWhenTheStandInSaysSo() throws Exception {
        // With resetBySms set, the password link opens an SMS reset form, and the player needs a
        // phone on record for the code.
        server.xz.center.resetBySms = true;
        player.phone = phone();
        View account = tab(openUserCenter(), AccountFragment.class).getView();
        view(account, "password").performClick();
        View reset = dialog();
        failsToReachTheServer(() -> view(reset, "send").performClick());
        view(reset, "send").performClick();
        Run.until("the SMS code", () -> !view(reset, "send").isEnabled());
        type(reset, "code", sms(player.phone));
        type(reset, "password", "secret9");
        view(reset, "yes_submit").performClick();
        Run.until("the new password", () -> "secret9".equals(player.password));
    }

    @Test
    public void quickLoginSwitchBoxLinkAndHidingTheFloatBall() throws Exception {
        server.xz.center.boxUrl = "http://box.example/download";
        View account = tab(openUserCenter(), AccountFragment.class).getView();
        view(account, "choose_login").performClick();
        // The quick-login switch is stored in SaveUserInfoManager under QuickLogin.
        assertTrue(SaveUserInfoManager.getInstance(app()).getBoolean("QuickLogin"));
        view(account, "re_game").performClick();
        // The box link starts an intent whose data is the server's boxUrl.
        assertEquals("http://box.example/download", shadowOf(app()).getNextStartedActivity().getDataString());
        view(account, "choose_ball").performClick();
        // Confirming the hide dialog detaches the float window from its parent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Run.until("the float ball gone", () -> floatWindow.getParent() == null);
        // A pause and resume, a full stop and restart, and a direct showFloatView call all leave
        // the float hidden.
        launcher.pause().resume();
        launcher.pause().stop().restart().start().resume();
        XZSDKManager.getInstance(app()).showFloatView();
        assertNull(floatOn(launcher.get()));
        launcher.get().btnLogout.performClick();
        Run.until("the logout", () -> !XZSDKAppService.isLogin);
        // logIn builds a new demo, so launcher.get() is now that activity, and the fresh login
        // shows the float again.
        logIn(server);
        assertNotNull(floatOn(launcher.get()));
    }

    @Test
    public void rebateTabShowsTheStandInsRebateText() throws Exception {
        server.xz.center.fanli = "单日充值满100元返10%";
        MainUserActivity center = openUserCenter();
        view(center.getWindow().getDecorView(), "rebate").performClick();
        View rebate = tab(center, RebateFragment.class).getView();
        Run.until("the rebate text", () -> text(rebate, "content").equals("单日充值满100元返10%"));
    }

    /** Recreated from saved state (the process was killed), the user center shows one tab's fragment. */
    @Test
    public void aRecreatedUserCenterShowsOneTabAtATime() throws Exception {
        floatWindow.performClick();
        // Built from the intent the float's click started, so the controller can recreate the
        // activity as after the process was killed.
        ActivityController<MainUserActivity> controller =
                Robolectric.buildActivity(MainUserActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        view(controller.get().getWindow().getDecorView(), "rebate").performClick();
        MainUserActivity center = controller.recreate().get();
        // Only the tab chosen before recreation is visible; the other restored fragments stay
        // hidden.
        assertEquals(Arrays.asList(RebateFragment.class), shown(center));
        view(center.getWindow().getDecorView(), "account").performClick();
        Run.until("the account tab alone", () -> shown(center).equals(Arrays.asList(AccountFragment.class)));
    }

    private static List<Class<?>> shown(MainUserActivity center) {
        // Classes of the manager's fragments that are not hidden, in the manager's order.
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment fragment : center.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                shown.add(fragment.getClass());
            }
        }
        return shown;
    }

    @Test
    public void giftTabListsPacksAndHandsOutACodeOncePerAccount() throws Exception {
        // Pack 1 has two codes and pack 2 one; the first claim on pack 1 gets NEW-001.
        server.xz.center.gifts.add(new XzCenter.Gift("1", "新手礼包", "2030-01-01", "金币x100", "NEW-001", "NEW-002"));
        server.xz.center.gifts.add(new XzCenter.Gift("2", "VIP礼包", "2030-01-01", "元宝x10", "VIP-001"));
        MainUserActivity center = openUserCenter();
        view(center.getWindow().getDecorView(), "image_gift").performClick();
        ListView list = (ListView) view(tab(center, GiftFragment.class).getView(), "mListView");
        Run.until("two packs", () -> list.getAdapter().getCount() == 2);
        row(list, 0).findViewById(MResource.getIdByName(app(), "id", "action1")).performClick();
        Run.until("the code", () -> text(row(list, 0), "code").equals("NEW-001"));
        row(list, 0).findViewById(MResource.getIdByName(app(), "id", "action1")).performClick();
        Run.until("the refusal", () -> "您已领取过该礼包".equals(toast()));
        // Tapping the row opens a dialog showing the code already claimed.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("NEW-001", text(dialog(), "code"));
        XZSDKAppService.userInfo = null; // no user logged in, which the list allows: the claim is refused
        row(list, 1).findViewById(MResource.getIdByName(app(), "id", "action1")).performClick();
        Run.until("the refusal without a user", () -> "账号不存在".equals(toast()));
    }

    static View row(ListView list, int position) {
        // A new row view from the adapter with no recycled view, so positions off screen, such as
        // 11, can be read as well.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void couponTabListsUsedAndUnusedCoupons() throws Exception {
        // One coupon marked used and one not; the tab has to list both.
        server.xz.pay.coupon(player.username, 5).used = true;
        server.xz.pay.coupon(player.username, 8);
        MainUserActivity center = openUserCenter();
        view(center.getWindow().getDecorView(), "coupon").performClick();
        ListView list = (ListView) view(tab(center, MyCouponFragment.class).getView(), "mListView");
        Run.until("both coupons", () -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void activityTabPagesOnAndOpensAPost() throws Exception {
        for (int i = 1; i <= 12; i++) {
            // Twelve posts: 10 on the first page and 2 more after load-more. Each body holds % and
            // # so the check can show it reaches the web view unchanged.
            server.xz.center.posts.add(new XzCenter.Post(String.valueOf(i), "活动" + i, "2026-01-0" + (i % 9 + 1), "<p>内容" + i + ": 100% #" + i + "</p>"));
        }
        MainUserActivity center = openUserCenter();
        view(center.getWindow().getDecorView(), "my").performClick();
        LoadMoreListView list = (LoadMoreListView) view(tab(center, MyFragment.class).getView(), "mListView");
        Run.until("the first page", () -> list.getAdapter().getCount() == 10);
        // Position 9 is the first page's last row; an idle scroll there asks for the next page.
        list.setSelection(9);
        Run.until("the last row", () -> list.getLastVisiblePosition() == 9);
        failsToReachTheServer(() -> list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Run.until("the second page", () -> list.getAdapter().getCount() == 12);
        list.performItemClick(row(list, 11), 11, 11);
        Particulars_Web post = Run.next(Particulars_Web.class);
        Run.until("the post", () -> text(post.getWindow().getDecorView(), "post_title").equals("活动12"));
        // The post body has to reach loadDataWithBaseURL exactly as the server sent it.
        assertEquals("<p>内容12: 100% #12</p>", shadowOf(post.webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void logoutEndsTheLoginAndCallsTheGame() throws Exception {
        List<LogoutcallBack> logouts = new ArrayList<>();
        // Collects each logout callback the SDK makes.
        XZSDKAppService.mOnLogoutListener = logouts::add;
        MainUserActivity center = openUserCenter();
        view(tab(center, AccountFragment.class).getView(), "check").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Run.until("the game's logout callback", () -> !logouts.isEmpty());
        // The callback carries the account's username, the login flag is cleared, and the user
        // center is finishing.
        assertEquals(player.username, logouts.get(0).username);
        assertFalse(XZSDKAppService.isLogin);
        assertTrue(center.isFinishing());
    }
}
