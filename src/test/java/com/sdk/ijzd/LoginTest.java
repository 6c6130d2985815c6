/*
 * Robolectric tests that drive the login flows as a player would, starting from SDKActivity built
 * from the launch intent against the server that Run.fresh returns. Helpers type into views and
 * click them by resource name, turn the login pager to a page, and read toasts, started activities
 * and the lines logged under a tag. Server records are read and set directly to prepare cases.
 * Asynchronous results are checked through Run.until conditions, and Run.offline wraps the steps
 * that are expected to end in the server-error toast.
 */
package com.sdk.ijzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sdk.ijzd.activity.Password_Activity;
import com.sdk.ijzd.activity.Quick_login;
import com.sdk.ijzd.activity.RealName_Activity;
import com.sdk.ijzd.activity.ServiceActivity;
import com.sdk.ijzd.activity.SDKLoginActivity;
import com.sdk.ijzd.activity.Trumpet_Activity;
import com.sdk.ijzd.domain.LoginFastBean;
import com.sdk.ijzd.floatwindow.FloatWebActivity;
import com.sdk.ijzd.fragment.LoginFragment;
import com.sdk.ijzd.fragment.LoginPasswordFragment;
import com.sdk.ijzd.fragment.LoginPhoneFragment;
import com.sdk.ijzd.fragment.RegFragment;
import com.sdk.ijzd.ui.Check_Login_Activity;
import com.sdk.ijzd.ui.HaveUserActivity;
import com.sdk.ijzd.util.Logger;
import com.sdk.ijzd.util.MResource;
import com.sdk.ijzd.util.SaveUserInfoManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sdk.lib.core.dialog.NoticeDialog;
import sdk.lib.core.store.AccountStore;
import sdk.lib.core.util.LoadingDialog;
import standin.StandInServer;
import standin.Xz;

/** Account login from the demo launcher: register, sub-account, real name, notice, role, logout, switch. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    final Application app = RuntimeEnvironment.getApplication();
    StandInServer server;
    SDKActivity demo;
    /**
     * A per-run name: "u" plus up to eight digits of the nanosecond clock, which keeps usernames
     * apart between tests. Tests append letters to it for extra accounts.
     */
    String user = "u" + System.nanoTime() % 100000000;

    @Before
    public void setUp() throws Exception {
        server = Run.fresh();
        // Deriving the service fields from the username lets a test tell this run's init answer
        // from any earlier value.
        server.xz.game.serviceQq = "qq" + user;
        server.xz.game.serviceTel = "tel" + user;
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        demo = Robolectric.buildActivity(SDKActivity.class, launch).setup().get();
    }

    <T extends View> T view(Object screen, String id) {
        // Chooses the root to search by the kind of screen: a fragment's view, or the decor view
        // of a dialog's or an activity's window. Any other object is cast to Activity and fails.
        View root = screen instanceof Fragment ? ((Fragment) screen).getView()
                : screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView()
                : ((Activity) screen).getWindow().getDecorView();
        return root.findViewById(MResource.getIdByName(app, "id", id));
    }

    void type(Object screen, String id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    void click(Object screen, String id) {
        view(screen, id).performClick();
        // Idling the main looper runs what the click posted, so its immediate UI effects are
        // visible when click returns; results from other threads still need Run.until.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void toast(String text) throws Exception {
        // Only the latest toast counts, so an expected toast that is quickly replaced by another
        // is missed.
        Run.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    void started(Class<?> type) throws Exception {
        Run.until(type.getSimpleName(), () -> {
            // peek leaves the intent queued, so later calls can still take it.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(type.getName());
        });
    }

    /** The demo's login button: the login screen. */
    SDKLoginActivity login() {
        demo.btnLogin.performClick();
        return Run.next(SDKLoginActivity.class);
    }

    /** The login screen turned to the page of the given class. */
    public static <T extends Fragment> T page(SDKLoginActivity login, Class<T> type) {
        // Moves the pager one page further on each pass until a fragment of the type is the
        // visible one. The loop has no bound, so the type must be one of the pager's pages.
        for (int i = 0; ; i++) {
            login.viewPager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
                // The user-visible hint picks the current page, since the pager also keeps
                // neighbouring fragments alive.
                if (type.isInstance(fragment) && fragment.getUserVisibleHint()) {
                    return type.cast(fragment);
                }
            }
        }
    }

    /** Registers the user, which logs straight in: the sub-account list, with a sub-account added. */
    Trumpet_Activity register() throws Exception {
        // The password meets the 6 to 12 character rule that the first test checks.
        RegFragment reg = page(login(), RegFragment.class);
        type(reg, "vh_name", user);
        type(reg, "vh_edit_password", "abc123");
        click(reg, "vh_reg");
        return trumpets();
    }

    /** The sub-account list that a login opened, with a sub-account added. */
    Trumpet_Activity trumpets() throws Exception {
        started(Trumpet_Activity.class);
        Trumpet_Activity trumpets = Run.next(Trumpet_Activity.class);
        // Adds one sub-account through the add dialog and waits until the adapter lists it, so
        // that callers can pick position 0.
        click(trumpets, "add");
        // The add dialog is the latest dialog shown; it is read back as an AlertDialog to reach
        // its fields.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        type(dialog, "content", "大号");
        click(dialog, "yes_submit");
        Run.until("the sub-account", () -> trumpets.adapter.getCount() == 1);
        return trumpets;
    }

    void pick(Trumpet_Activity trumpets) {
        // Picks the first row by position only, with a null view.
        trumpets.listView.performItemClick(null, 0, 0);
    }

    /** What the demo's listener logged with the given start. */
    static List<String> logged(String tag, String start) {
        List<String> found = new ArrayList<>();
        // Keeps every entry under the tag that starts with the prefix; an empty list means nothing
        // matched.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    /**
     * Covers the agreement page, password validation, a real-name step that fails offline and then
     * succeeds, and the notice that follows, ending in one login callback.
     */
    @Test
    public void registerPickRealNameAndNoticeLogTheGameIn() throws Exception {
        // A non-empty notice makes a NoticeDialog follow a successful verification.
        server.xz.game.notice = "今晚维护";
        RegFragment reg = page(login(), RegFragment.class);
        click(reg, "vh_agreement");
        FloatWebActivity web = Run.next(FloatWebActivity.class);
        assertEquals("用户协议", ((TextView) view(web, "title")).getText().toString());
        type(reg, "vh_name", user);
        // A five-character password is refused with the 6 to 12 character toast, and no screen is
        // started.
        type(reg, "vh_edit_password", "abcde");
        click(reg, "vh_reg");
        toast("密码只能由6到12位英文或数字组成");
        assertTrue(shadowOf(app).peekNextStartedActivity() == null);

        type(reg, "vh_name", " " + user + " ");
        type(reg, "vh_edit_password", "abc123 "); // registered and logged in without the spaces
        click(reg, "vh_reg");
        Trumpet_Activity trumpets = trumpets();
        assertEquals(user, ((TextView) view(trumpets, "name")).getText().toString());
        pick(trumpets);
        // Picking a sub-account with no real name on record opens RealName_Activity and finishes
        // the list.
        started(RealName_Activity.class);
        assertTrue(trumpets.isFinishing());
        RealName_Activity realName = Run.next(RealName_Activity.class);
        // Submitting the empty form is refused with a toast asking for the real name.
        click(realName, "yes_submit");
        toast("请填写真实姓名");
        type(realName, "name", "张三");
        type(realName, "phone", "110101199001011234");
        // The first submission fails with the server-error toast and must not tell the game of a
        // login.
        Run.offline(() -> {
            click(realName, "yes_submit");
            return null;
        });
        toast("服务器内部错误，请您联系客服");
        assertTrue(logged("登录回调", "sign:").isEmpty());
        click(realName, "yes_submit");
        toast("实名认证成功");
        // The notice's message must be exactly the server's notice text; the real-name screen is
        // expected to finish once the notice is dismissed.
        Run.until("the notice", () -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("今晚维护", shadowOf(notice).getMessage().toString());
        notice.dismiss();
        Run.until("the notice read", realName::isFinishing);

        // The server record now holds the verified name, and the service reports a login under a
        // sub-account whose name starts with the account's name.
        assertEquals("张三", server.xz.account(user).realName);
        assertTrue(XZSDKAppService.isLogin);
        String sub = XZSDKAppService.userInfo.trumpetusername;
        assertTrue(sub.startsWith(user));
        // Exactly one callback line is expected, built from sign, login time and sub-account name
        // in that order.
        assertEquals(Arrays.asList("sign:" + XZSDKAppService.userInfo.sign + "login_time:" + XZSDKAppService.userInfo.time
                + "username:" + sub), logged("登录回调", "sign:"));
    }

    @Test
    public void realNameOnRecordIsConfirmedThenRoleAndLogoutReachTheServer() throws Exception {
        Trumpet_Activity trumpets = register();
        // With a real name and id already on the server, picking the sub-account confirms it
        // without queuing RealName_Activity.
        server.xz.account(user).realName = "李四";
        server.xz.account(user).idCard = "110101199001011234";
        pick(trumpets);
        Run.until("the real name confirmed", trumpets::isFinishing);
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        assertEquals(1, logged("登录回调", "sign:").size());

        // The role button uploads a fixed demo role. The server keeps roles per account, keyed by
        // sub-account name, and the test checks the first role's roleid.
        demo.btnRole.performClick();
        Run.until("role code 1", () -> !logged(Logger.TAG, "角色信息设置成功!").isEmpty());
        String first = user;
        String sub = XZSDKAppService.userInfo.trumpetusername;
        assertEquals("caobawang158", server.xz.account(first).roles.get(sub).get(0).get("roleid").getAsString());
        // Logout must reach the server, write a logout_time containing the username to the
        // xzsdk_user_info preferences, and stop XZSDKAppService.
        demo.btnLogout.performClick();
        Run.until("logout", () -> !XZSDKAppService.isLogin);
        assertTrue(server.xz.loggedOut.contains(user));
        assertTrue(app.getSharedPreferences("xzsdk_user_info", 0).getString("logout_time", "").contains(user));
        assertEquals(XZSDKAppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        user = first + "b"; // a second player, whose game uploads its own role
        Trumpet_Activity second = register();
        server.xz.account(user).realName = "王五";
        server.xz.account(user).idCard = "110101199003033456";
        pick(second);
        Run.until("the second login", second::isFinishing);
        // The game's own setRoleDate call must file the role under the second player's sub-account
        // and leave the first account's single role alone.
        XZSDKManager.getInstance(app).setRoleDate(app, "r2", "二号", "5", "3", "三区", null);
        Run.until("the second role", () -> server.xz.account(user).roles.containsKey(XZSDKAppService.userInfo.trumpetusername));
        assertEquals(1, server.xz.account(first).roles.size());
    }

    @Test
    public void rememberedAccountWrongThenRightPasswordThenSwitchAndForget() throws Exception {
        register();
        LoginPasswordFragment form = page(login(), LoginPasswordFragment.class);
        // Clearing the field first shows that the remembered-accounts dropdown fills it.
        type(form, "vh_name", "");
        click(form, "vh_down_load");
        form.accountListView.performItemClick(null, 0, 0);
        assertEquals(user, ((TextView) view(form, "vh_name")).getText().toString());
        type(form, "vh_edit_password", "wrong1");
        click(form, "vh_login");
        // A wrong password gives the wrong-password toast; the right one then opens the
        // sub-account list.
        toast("密码错误");
        type(form, "vh_edit_password", "abc123");
        click(form, "vh_login");
        started(Trumpet_Activity.class);
        Trumpet_Activity trumpets = Run.next(Trumpet_Activity.class);
        // No sub-account is added here, because the one made at registration is listed again.
        Run.until("the sub-account list", () -> trumpets.adapter.getCount() == 1);
        // The check button asks for confirmation. Accepting it closes the list and opens the new
        // login screen used below.
        click(trumpets, "check");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(trumpets.isFinishing());

        LoginPasswordFragment again = page(Run.next(SDKLoginActivity.class), LoginPasswordFragment.class);
        Run.until("the last account", () -> user.equals(((TextView) view(again, "vh_name")).getText().toString()));
        click(again, "vh_down_load");
        // Builds the first dropdown row through the adapter and clicks its delete button. That
        // must remove the account from AccountStore and clear the name field.
        again.accountAdapter.getView(0, null, again.accountListView).findViewById(MResource.getIdByName(app, "id", "ib_delete")).performClick();
        assertFalse(AccountStore.getInstance(app).hasAccount(user));
        assertEquals("", ((TextView) view(again, "vh_name")).getText().toString());
    }

    @Test
    public void aLoginEndingAfterTheScreenTurnedIsKeptAndARegistrationDoesNotCrash() throws Exception {
        // The account goes straight into the server's records, so the test starts with a login.
        account(user, "abc123", "");
        demo.btnLogin.performClick();
        // The login screen is built by hand from the started intent, so the test holds its
        // controller and can recreate it.
        ActivityController<SDKLoginActivity> screen = Robolectric.buildActivity(SDKLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        LoginPasswordFragment form = page(screen.get(), LoginPasswordFragment.class);
        type(form, "vh_name", user);
        type(form, "vh_edit_password", "abc123");
        synchronized (server.xz) { // the stand-in answers once the screen has turned
            click(form, "vh_login");
            screen.recreate();
        }
        // A login answered after recreation must still open the list, remember the account and set
        // the service's user.
        started(Trumpet_Activity.class);
        assertTrue(AccountStore.getInstance(app).hasAccount(user));
        assertEquals(user, XZSDKAppService.userInfo.username);
        user = user + "r"; // a registration, answered once the screen has turned
        // Earlier intents are cleared so that getNextStartedActivity below returns the new login
        // screen.
        shadowOf(app).clearNextStartedActivities();
        demo.btnLogin.performClick();
        screen = Robolectric.buildActivity(SDKLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        RegFragment reg = page(screen.get(), RegFragment.class);
        type(reg, "vh_name", user);
        type(reg, "vh_edit_password", "abc123");
        synchronized (server.xz) {
            click(reg, "vh_reg");
            screen.recreate();
        }
        // For the registration, success means the account reached the server and the loading
        // dialog is gone.
        Run.until("the registration", () -> server.xz.accounts.containsKey(user) && !LoadingDialog.isShowing());
    }

    @Test
    public void aSubAccountTheServerRejectsIsNotLoggedIn() throws Exception {
        Trumpet_Activity trumpets = register();
        server.xz.accounts.remove(user); // gone from the server after the list came
        pick(trumpets);
        // The server refuses the sub-account with the not-found toast; nothing is logged in and
        // the list stays open.
        toast("小号不存在");
        assertFalse(XZSDKAppService.isLogin);
        assertTrue(logged("登录回调", "sign:").isEmpty());
        assertFalse(trumpets.isFinishing());
    }

    @Test
    public void skippedRealNameLogsInOnceAndClosesWithoutANoticeOrAnAnswer() throws Exception {
        // An empty notice means no notice dialog follows the real-name step.
        server.xz.game.notice = "";
        pick(register());
        started(RealName_Activity.class);
        RealName_Activity realName = Run.next(RealName_Activity.class);
        // Skipping while offline must still close the screen and log the game in exactly once.
        Run.offline(() -> {
            click(realName, "no_submit");
            return null;
        });
        Run.until("closed without an answer", realName::isFinishing);
        assertEquals(1, logged("登录回调", "sign:").size());
        // A second real-name screen, built without an intent, tests skipping while online.
        RealName_Activity again = Robolectric.buildActivity(RealName_Activity.class).setup().get();
        click(again, "no_submit");
        Run.until("closed without a notice", again::isFinishing); // the game has none: code 1, no data
    }

    String sms(String phone) throws Exception {
        // Fetches the code the server holds for the phone from its /xz/sms endpoint, as the text
        // of the JSON reply's code field.
        try (InputStream in = new URL("http://localhost:" + StandInServer.PORT + "/xz/sms?phone=" + phone).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject().get("code").getAsString();
        }
    }

    void account(String name, String password, String phone) {
        // Puts an account straight into the server's map, keyed by name, in place of registering;
        // an entry with the same name is replaced.
        Xz.Account account = new Xz.Account();
        account.username = name;
        account.password = password;
        account.phone = phone;
        server.xz.accounts.put(name, account);
    }

    @Test
    public void phoneCodeRegistersANewNumberAndLogsIn() throws Exception {
        LoginPhoneFragment form = page(login(), LoginPhoneFragment.class);
        // Ten digits: sending must be refused with the not-11-digits toast.
        type(form, "vh_name", "1380000000");
        click(form, "vh_send");
        toast("手机号码为空或者非11位数字号码");
        // Builds 139 followed by eight zero-padded clock digits; a remainder of 12345 gives
        // 13900012345.
        String phone = String.format("139%08d", System.nanoTime() % 100000000);
        type(form, "vh_name", phone);
        Run.offline(() -> {
            click(form, "vh_send");
            return null;
        });
        toast("服务器内部错误，请您联系客服");
        // After the offline send fails, the next send succeeds, and the send view must be disabled
        // while the countdown runs.
        click(form, "vh_send");
        toast("验证码已发送");
        assertFalse(view(form, "vh_send").isEnabled());
        // A made-up code is refused with the wrong-code toast; the code read back from the server
        // then logs in.
        type(form, "vh_edit_password", "12345");
        click(form, "vh_login");
        toast("验证码错误");
        type(form, "vh_edit_password", sms(phone));
        click(form, "vh_login");
        Trumpet_Activity trumpets = trumpets();
        pick(trumpets);
        Run.until("the sub-account verified", trumpets::isFinishing);
        assertTrue(logged("登录回调", "sign:").isEmpty()); // told once the real name is given or skipped
        started(RealName_Activity.class);
        click(Run.next(RealName_Activity.class), "no_submit");
        // The server's account for the new number is named by that number and stores it as its
        // phone, and the sub-account name starts with it.
        assertEquals(phone, server.xz.account(phone).phone);
        assertTrue(XZSDKAppService.userInfo.trumpetusername.startsWith(phone));
        assertEquals(1, logged("登录回调", "sign:" + XZSDKAppService.userInfo.sign).size());

        // register returns the sub-account list; its first entry's name is kept to compare with
        // the callback later.
        String sub = register().trumpets.get(0).getUsername(); // an account with a sub-account
        String bound = String.format("136%08d", System.nanoTime() % 100000000);
        server.xz.account(user).phone = bound; // as the user center binds it
        server.xz.account(user).realName = "张三";
        server.xz.account(user).idCard = "110101199001011234";
        // A phone login with a bound number must reach the existing account: its one sub-account
        // is listed, and picking it logs in under that name.
        LoginPhoneFragment again = page(login(), LoginPhoneFragment.class);
        type(again, "vh_name", bound);
        click(again, "vh_send");
        toast("验证码已发送");
        type(again, "vh_edit_password", sms(bound));
        click(again, "vh_login");
        started(Trumpet_Activity.class);
        Trumpet_Activity own = Run.next(Trumpet_Activity.class);
        Run.until("the account's sub-account", () -> own.adapter.getCount() == 1);
        pick(own);
        Run.until("the sub-account picked", own::isFinishing);
        assertTrue(logged("登录回调", "sign:" + XZSDKAppService.userInfo.sign).get(0).endsWith("username:" + sub));
    }

    @Test
    public void boxAccountsLogInQuicklyAndWithoutTheBoxTheAccountScreenOpens() throws Exception {
        // Three server accounts. Only a and b are later written to the box file, and c is used for
        // the manual login.
        account(user + "a", "pwd111", "");
        account(user + "b", "pwd222", "");
        account(user + "c", "pwd333", "");
        // With the QuickLogin preference on and no box app installed, LoginFragment's login button
        // opens Check_Login_Activity.
        SaveUserInfoManager.getInstance(app).saveIsQuick("QuickLogin", true);
        SDKLoginActivity login = login();
        click(page(login, LoginFragment.class), "vh_login");
        Check_Login_Activity check = Run.next(Check_Login_Activity.class);
        type(check, "name", user + "c");
        type(check, "edit_password", "pwd333");
        click(check, "login");
        trumpets();
        assertTrue(login.isFinishing());

        // Installing a package with this name through the shadow package manager makes the box app
        // count as installed.
        PackageInfo gamebox = new PackageInfo();
        gamebox.packageName = "com.ijzd.gamebox";
        shadowOf(app.getPackageManager()).installPackage(gamebox);
        String box = "{\"accountList\":[{\"username\":\"" + user + "a\",\"pwd\":\"pwd111\",\"nickname\":\"甲\",\"loginTime\":\"1000\"},"
                + "{\"username\":\"" + user + "b\",\"pwd\":\"pwd222\",\"nickname\":\"乙\",\"loginTime\":\"2000\"}]}";
        // The box file is login.txt in LOGIN_FAST_PATH, written as Base64 of the account-list
        // JSON.
        new File(XZSDKAppService.LOGIN_FAST_PATH).mkdirs();
        File file = new File(XZSDKAppService.LOGIN_FAST_PATH, "login.txt");
        Files.write(file.toPath(), Base64.getEncoder().encode("{\"accountList\":[{\"user".getBytes("UTF-8"))); // cut short
        // Unparsable JSON leads back to Check_Login_Activity.
        click(page(login(), LoginFragment.class), "vh_login");
        Run.next(Check_Login_Activity.class);
        Files.write(file.toPath(), Base64.getEncoder().encode(box.getBytes("UTF-8")));
        click(page(login(), LoginFragment.class), "vh_login");
        // Quick_login must show user b, whose entry has the later loginTime, 2000 against 1000.
        Quick_login quick = Run.next(Quick_login.class);
        assertEquals(user + "b", ((TextView) view(quick, "name")).getText().toString());
        click(quick, "login");
        trumpets();
        assertEquals(user + "b", XZSDKAppService.userInfo.username);

        click(page(login(), LoginFragment.class), "vh_login");
        // The check button opens HaveUserActivity with both box accounts. User a's row is found by
        // name, so the list order is not assumed.
        click(Run.next(Quick_login.class), "check");
        HaveUserActivity have = Run.next(HaveUserActivity.class);
        assertEquals(2, have.accounts.size());
        ListView list = view(have, "listView");
        list.performItemClick(null, have.accounts.get(0).getUsername().equals(user + "a") ? 0 : 1, 0);
        trumpets();
        assertEquals(user + "a", XZSDKAppService.userInfo.username);

        // A bean with an empty account list, passed to Quick_login in the intent, makes its login
        // button report that the account does not exist.
        LoginFastBean none = new Gson().fromJson("{\"accountList\":[]}", LoginFastBean.class);
        Quick_login empty = Robolectric.buildActivity(Quick_login.class, new Intent(app, Quick_login.class).putExtra("loginBean", none)).setup().get();
        click(empty, "login");
        toast("账号不存在");
    }

    @Test
    public void forgottenPasswordIsResetWithACodeAndServiceShowsInit() throws Exception {
        // A fresh 137 number is tied to this account for the reset.
        String phone = String.format("137%08d", System.nanoTime() % 100000000);
        account(user, "old111", phone);
        LoginPasswordFragment form = page(login(), LoginPasswordFragment.class);
        click(form, "vh_no_password");
        Password_Activity reset = Run.next(Password_Activity.class);
        // The service screen opened from the reset screen must show the init answer's QQ and phone
        // with their label prefixes.
        click(reset, "service");
        ServiceActivity service = Run.next(ServiceActivity.class);
        Run.until("init", () -> ("qq" + user).equals(XZSDKAppService.service_qq));
        assertEquals("客服QQ: qq" + user, ((TextView) view(service, "qq")).getText().toString());
        assertEquals("客服电话: tel" + user, ((TextView) view(service, "phone")).getText().toString());

        type(reset, "name", phone);
        // The offline send fails with the server-error toast; the online send reports that the
        // code was sent.
        Run.offline(() -> {
            click(reset, "send");
            return null;
        });
        toast("服务器内部错误，请您联系客服");
        click(reset, "send");
        toast("获取验证码成功,请查看手机!");
        // Both password fields hold the same new password, and the code is read back from the
        // server.
        type(reset, "code", sms(phone));
        type(reset, "password", "new222");
        type(reset, "new_password", "new222");
        click(reset, "login");
        toast("密码修改成功");
        assertTrue(reset.isFinishing());
        // Back on the original form, the old password is now refused and the new one opens the
        // sub-account list.
        type(form, "vh_name", user);
        type(form, "vh_edit_password", "old111");
        click(form, "vh_login");
        toast("密码错误");
        type(form, "vh_edit_password", "new222");
        click(form, "vh_login");
        started(Trumpet_Activity.class);
    }
}
