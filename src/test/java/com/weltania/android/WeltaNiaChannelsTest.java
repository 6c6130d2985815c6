/*
 * Drives XiaoZhiChannel and XianWanChannel the way a game does through GameExample, against a
 * freshly started StandInServer, and plays the player's part on the XZSDK screens by typing into
 * fields and clicking views looked up by resource name. Each XiaoZhi test first builds a logged-in
 * state with xiaoZhi(), then calls one channel method and waits with Run.until for the
 * asynchronous answer. Every test checks the game's side through the shared GameExample.results
 * list, which GameExample.start clears. Some tests also check the server's side through the
 * account the test registered.
 */
package com.weltania.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sdk.ijzd.LoginTest;
import com.sdk.ijzd.Run;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.activity.ChargeActivity;
import com.sdk.ijzd.activity.SDKLoginActivity;
import com.sdk.ijzd.activity.Trumpet_Activity;
import com.sdk.ijzd.domain.VHYXUserInfo;
import com.sdk.ijzd.fragment.LoginPasswordFragment;
import com.sdk.ijzd.util.MResource;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.ActivityContextHolder;
import com.weltania.android.platform.XianWanChannel;
import com.weltania.android.platform.XiaoZhiChannel;

import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.Xz;

/** The channels as the game drives them through the example, against the stand-in; the tests play the player's part. */
@RunWith(RobolectricTestRunner.class)
public class WeltaNiaChannelsTest {
    /**
     * Set by xiaoZhi() for every XiaoZhi test, so the tests can reach the server's account table
     * after the channel has been created.
     */
    private StandInServer server;
    /**
     * The same object is registered on the server, so changes the channel causes on the server
     * show up here, such as the voucher count or the roles.
     */
    private Xz.Account account;

    /** XiaoZhi, initialised, with "payer" logged in as the XZSDK login flow leaves it. */
    private XiaoZhiChannel xiaoZhi() throws Exception {
        // Run.fresh() gives a server with no accounts left over from an earlier test.
        server = Run.fresh();
        account = new Xz.Account();
        account.username = "payer";
        account.realName = "张三";
        server.xz.accounts.put("payer", account);
        // Start must come before onInit: it installs the holders and the result listener that
        // onInit reports "init success" to.
        XiaoZhiChannel channel = GameExample.start(XiaoZhiChannel.class);
        channel.onInit(WeltaNiaState.success(""));
        // Setting XZSDKAppService's static login fields directly skips the login screens;
        // trumpetusername "payer_1" is the sub-account name that later role reports are filed
        // under.
        XZSDKAppService.isLogin = true;
        XZSDKAppService.userInfo = new VHYXUserInfo();
        XZSDKAppService.userInfo.username = "payer";
        XZSDKAppService.userInfo.trumpetusername = "payer_1";
        return channel;
    }

    @Test
    public void xiaoZhiLoginOpensTheXzsdkScreenAndReportsThePickedSubAccount() throws Exception {
        // Taking the nanoTime modulo 100000000 keeps the name to at most 8 digits after "wn", and
        // it still differs from run to run.
        String user = "wn" + System.nanoTime() % 100000000;
        XiaoZhiChannel channel = xiaoZhi();
        // Cleared so that onLogin really opens the XZSDK login screen instead of taking the preset
        // login.
        XZSDKAppService.isLogin = false;
        account.username = user;
        account.password = "abc123";
        // The same Account object is registered under the new name too, so the login form's name
        // finds it.
        server.xz.accounts.put(user, account);
        channel.onLogin(false);
        LoginPasswordFragment form = LoginTest.page(Run.next(SDKLoginActivity.class), LoginPasswordFragment.class);
        type(form.getView(), "vh_name", user);
        type(form.getView(), "vh_edit_password", "wrong1");
        click(form.getView(), "vh_login");
        // With the wrong password the form must stay up with this toast; the second attempt below
        // uses the same form.
        LoginTest.toast("密码错误");
        type(form.getView(), "vh_edit_password", "abc123");
        click(form.getView(), "vh_login");
        // The login check runs off the main thread, so this waits until the sub-account list has
        // been started before creating it.
        Run.until("the sub-account list", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Trumpet_Activity trumpets = Run.next(Trumpet_Activity.class);
        // The new account has no sub-accounts yet; "add" opens a dialog, and the name typed into
        // it becomes the only row.
        click(trumpets.getWindow().getDecorView(), "add");
        View add = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(add, "content", "大号");
        click(add, "yes_submit");
        Run.until("the sub-account", () -> trumpets.adapter.getCount() == 1);
        // Nothing beyond init may be reported before a sub-account is picked; making one is not a
        // login.
        assertEquals("[init success]", GameExample.results.toString());
        trumpets.listView.performItemClick(null, 0, 0);
        Run.until("the sub-account's check", trumpets::isFinishing); // the game is told once it passed
        // The reported name is the user plus "_" and a number, for example "wn12345678_17]" at the
        // end of the list; the regex turns that tail into "_", so only the number is left
        // unchecked.
        assertEquals("[init success, login success " + user + "_", GameExample.results.toString().replaceAll("_\\d+]$", "_"));
    }

    /**
     * Views are found by name through MResource, because the XZSDK layouts are resolved at run
     * time.
     */
    private static void type(View screen, String id, String text) {
        ((TextView) screen.findViewById(MResource.getIdByName(screen.getContext(), "id", id))).setText(text);
    }

    private static void click(View screen, String id) {
        screen.findViewById(MResource.getIdByName(screen.getContext(), "id", id)).performClick();
        // Idling runs what the click posted to the main thread, so toasts and dialogs are up
        // before the next step looks for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void xiaoZhiInitAndRoleReportSuccess() throws Exception {
        xiaoZhi().onUpRole(WeltaNiaState.success(""), GameExample.role());
        assertEquals("[init success, upRole success]", GameExample.results.toString());
        // The role is reported asynchronously and is filed under "payer_1", the sub-account set in
        // xiaoZhi().
        Run.until("the role on the stand-in", () -> account.roles.containsKey("payer_1"));
    }

    /** The cashier the channel opened, with its pay channels listed. */
    private ChargeActivity cashier() throws Exception {
        // The cashier is started asynchronously, so this waits for its intent before Run.next
        // creates the screen.
        Run.until("the cashier", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ChargeActivity charge = Run.next(ChargeActivity.class);
        // Two rows are expected because the tests set two pay channels on the server before
        // paying.
        Run.until("the channels", () -> charge.payListView.getChildCount() == 2);
        return charge;
    }

    /** Taps the channel row, then the pay button. */
    private static void pay(ChargeActivity charge, int row) {
        charge.payListView.performItemClick(charge.payListView.getChildAt(row), row, row);
        charge.payButton.performClick();
    }

    @Test
    public void xiaoZhiPaymentOf600OpensTheCashierWith6VouchersPayAndAlipayFails() throws Exception {
        XiaoZhiChannel channel = xiaoZhi();
        // The order of these values sets the rows: row 0 for the first, row 1 for the second.
        server.xz.pay.channels = new int[]{3, 1};
        account.djq = 10;
        XZSDKAppService.djq = 10;
        channel.onPayment(GameExample.pay("600"));
        ChargeActivity charge = cashier();
        // The order was 600 cents, shown as 6.0 yuan.
        assertEquals("6.0元", charge.priceView.getText().toString());
        pay(charge, 1);
        Run.until("the payment", () -> GameExample.results.size() == 2);
        // Paying with row 1 used 6 of the 10 vouchers: 10 − 6 = 4.
        assertEquals(4, account.djq);
        channel.onPayment(GameExample.pay("600"));
        // PayTask.resultStatus is left at its default "6001", so this second order must reach the
        // listener as "payment failure".
        pay(cashier(), 0);
        Run.until("Alipay's answer", () -> GameExample.results.size() == 3);
        assertEquals("[init success, payment success, payment failure]", GameExample.results.toString());
    }

    @Test
    public void xiaoZhiFloatingShowsTheXzsdkFloatWindow() throws Exception {
        xiaoZhi().onFloating(true);
        ViewGroup content = ActivityContextHolder.getCurrentActivity().findViewById(android.R.id.content);
        // The float view is expected to be the first child added to the current activity's content
        // frame.
        TextView floatView = (TextView) content.getChildAt(0);
        assertEquals("XZ " + View.VISIBLE, floatView.getText() + " " + floatView.getVisibility());
    }

    @Test
    public void xiaoZhiLogoutAndExitReport() throws Exception {
        XiaoZhiChannel channel = xiaoZhi();
        channel.onLogout(WeltaNiaState.success(""));
        channel.onExit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Run.until("the exit", () -> GameExample.results.size() == 3);
        assertEquals("[init success, logout success, exit success]", GameExample.results.toString());
    }

    @Test
    public void xianWanReportsInitLoginRoleAndPaymentToTheListener() throws Exception {
        String id = StandInServer.start().zhaosy.addUser("player1", "secret", "").id;
        GameExample.play(GameExample.start(XianWanChannel.class));
        Run.until("the role's answer", () -> GameExample.results.size() == 4);
        // The answers arrive on different threads in no fixed order, so the results are sorted in
        // a TreeSet before the comparison; the login reports the id addUser returned.
        assertEquals("[init success, login success " + id + ", payment success, upRole success]", new TreeSet<>(GameExample.results).toString());
    }
}
