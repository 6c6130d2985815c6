/*
 * Drives the SDK's cashier screen end to end under Robolectric against a local test server. Each
 * test seeds the server's state (discount, coupons, channels, account balances), then starts an
 * order through showPay. It then taps rows and buttons and checks the texts shown, the server's
 * records and which listener callback fired. setUp clears the SDK's statics through Run.fresh and
 * marks a user logged in. open and pay reach the channel list, while chooseCoupon and pull work
 * the coupon picker. Requests run on real threads, so every check that follows one waits through
 * Run.until instead of asserting at once.
 */
package com.sdk.ijzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sdk.ijzd.activity.ChargeActivity;
import com.sdk.ijzd.activity.Pay_List;
import com.sdk.ijzd.domain.OnPaymentListener;
import com.sdk.ijzd.domain.PaymentCallbackInfo;
import com.sdk.ijzd.domain.PaymentErrorMsg;
import com.sdk.ijzd.domain.VHYXUserInfo;
import com.sdk.ijzd.ui.WXH5SYHPayActivity;
import com.sdk.ijzd.util.MResource;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Xz;

/** The cashier (ChargeActivity): from XZSDKManager.showPay through each pay channel to the game's callback. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private StandInServer server;
    private Xz.Account account;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last outcome the game's listener received; show resets both, so a test waits for one of
     * them to become non-null.
     */
    private PaymentCallbackInfo paid;
    private PaymentErrorMsg failed;

    /** Logged in as the login flow leaves it, with a real name on record. */
    @Before
    public void setUp() throws Exception {
        // Run.fresh sets isLogin to false and userInfo to null, so it must run before the login
        // statics below are set, or it would wipe them.
        server = Run.fresh();
        // A neutral price: no discount and no coupons, so a test that wants either sets it itself.
        server.xz.game.discount = 1.0;
        server.xz.pay.coupons.clear();
        account = new Xz.Account();
        account.username = "payer";
        account.realName = "张三";
        server.xz.accounts.put("payer", account);
        // The logged-in state is written straight into the SDK's statics rather than going through
        // the login screens.
        XZSDKAppService.isLogin = true;
        XZSDKAppService.userInfo = new VHYXUserInfo();
        XZSDKAppService.userInfo.username = "payer";
        XZSDKAppService.userInfo.trumpetusername = "payer_1";
    }

    /**
     * Returns the cashier once it shows one row per requested channel, so open("6", 3, 2) waits
     * for two rows.
     */
    private ChargeActivity open(String money, int... channels) throws Exception {
        show(money, channels);
        ChargeActivity charge = Run.next(ChargeActivity.class);
        Run.until("the channels", () -> charge.payListView.getChildCount() == channels.length);
        return charge;
    }

    /** The game's showPay, up to the cashier's start. */
    private void show(String money, int... channels) throws Exception {
        // The channels must be on the server before showPay, since the cashier asks for its list
        // as it starts.
        server.xz.pay.channels = channels;
        // Cleared so a wait sees only this order's outcome; payWaitsForTheChannelList calls show
        // twice in one test.
        paid = null;
        failed = null;
        XZSDKManager.getInstance(app).showPay(app, "r1", money, "2", "宝石", "金币", "o1", new OnPaymentListener() {
            @Override
            public void paymentSuccess(PaymentCallbackInfo info) {
                paid = info;
            }

            @Override
            public void paymentError(PaymentErrorMsg error) {
                failed = error;
            }
        });
        // Only waits until a start is recorded; Run.next then creates the cashier from that
        // intent.
        Run.until("the cashier", () -> shadowOf(app).peekNextStartedActivity() != null);
    }

    /** Taps the channel row, then the pay button. */
    private void pay(ChargeActivity charge, int row) {
        // Position and id are both the row index; the pay button then acts on the channel this
        // selects.
        charge.payListView.performItemClick(charge.payListView.getChildAt(row), row, row);
        charge.payButton.performClick();
    }

    /**
     * Opens Pay_List and taps a coupon row as a finger does (the list asks its adapter whether the
     * row is enabled); a coupon it picks goes back to the cashier.
     */
    private Pay_List chooseCoupon(ChargeActivity charge, int row) throws Exception {
        charge.deductionView.performClick();
        Pay_List list = Run.next(Pay_List.class);
        // Captured now, while the request is still queued, so the picker's result can be handed
        // back to the cashier below.
        ShadowActivity.IntentForResult request = shadowOf(charge).getNextStartedActivityForResult();
        ListView coupons = list.findViewById(MResource.getIdByName(list, "id", "mRecyclerView"));
        Run.until("the coupons", () -> coupons.getChildCount() > row);
        View child = coupons.getChildAt(row);
        // Taps the row's centre with real touch events so the ListView checks the adapter's
        // isEnabled; performItemClick would skip that check.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        coupons.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        coupons.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the looper's clock so the click the list posts after the up event gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only a usable coupon finishes the picker; a disabled row leaves it open, and nothing is
        // delivered to the cashier.
        if (list.isFinishing()) {
            // Robolectric does not route results between activities, so the picker's result code
            // and intent are passed to the cashier here.
            shadowOf(charge).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        }
        return list;
    }

    /** What a pull on the list ends in (Robolectric runs no view animation): the spinner, then the list's listener. */
    private static void pull(SwipeRefreshLayout refresh) throws Exception {
        // setRefreshing shows the spinner without calling the listener, so the private mListener
        // is read by reflection and called directly.
        refresh.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void demoPaysTheDefaultAmountAndShowPayRefusesANonNumber() throws Exception {
        SDKActivity demo = Robolectric.buildActivity(SDKActivity.class).setup().get();
        demo.btnCharger.performClick();
        // The dialog's yes button calls showPay with the demo's default amount, which the cashier
        // shows as 0.1元.
        demo.payDialog.mYes.performClick();
        Run.until("the cashier", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("0.1元", text(Run.next(ChargeActivity.class).priceView));
        // A non-numeric amount is refused with a toast and starts no cashier; the listener passed
        // here is null.
        XZSDKManager.getInstance(app).showPay(app, "r1", "abc", "2", "宝石", "金币", "o1", null);
        assertEquals("请输入金额,金额为数字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGamesDiscountAndAChosenCouponLowerThePrice() throws Exception {
        // Worked through: the 2元 coupon comes off before the discount, so (6 − 2) × 0.8 = 3.20.
        // Without a coupon, 6 × 0.8 gives 4.8. The 40元 coupon exceeds the 6元 order, so its row is
        // disabled.
        server.xz.game.discount = 0.8;
        server.xz.pay.coupon("payer", 2);
        server.xz.pay.coupon("payer", 40);
        ChargeActivity charge = open("6", 3, 2);
        assertEquals("6.0元", text(charge.priceView));
        // The original price is struck through once a discount applies.
        assertTrue((charge.priceView.getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("8.0折", text(charge.discountView));
        assertEquals("4.8元", text(charge.valuesView));
        assertFalse(chooseCoupon(charge, 1).isFinishing()); // 40元: 不可用 for this order
        assertEquals("4.8元", text(charge.valuesView));
        chooseCoupon(charge, 0);
        assertEquals("-2元", text(charge.deductionView));
        assertEquals("3.20元", text(charge.valuesView));
    }

    @Test
    public void theCouponPickersSecondTabListsMyCoupons() throws Exception {
        // Adds a used 2元 coupon and an unused 50元 one; the second tab lists both, with the used
        // one in the first row.
        server.xz.pay.coupon("payer", 2).used = true;
        server.xz.pay.coupon("payer", 50);
        open("6", 3).deductionView.performClick();
        Pay_List list = Run.next(Pay_List.class);
        list.rebateRadio.setChecked(true);
        ListView mine = list.findViewById(MResource.getIdByName(list, "id", "mListView"));
        Run.until("my coupons", () -> mine.getChildCount() == 2);
        assertEquals("2元", text(mine.getChildAt(0).findViewById(MResource.getIdByName(list, "id", "money"))));
    }

    @Test
    public void pullingTheCouponsAgainShowsTheRowsLeftAndAFailedPullStopsSpinning() throws Exception {
        server.xz.pay.coupon("payer", 2);
        open("6", 3).deductionView.performClick();
        Pay_List list = Run.next(Pay_List.class);
        ListView coupons = list.findViewById(MResource.getIdByName(list, "id", "mRecyclerView"));
        SwipeRefreshLayout refresh = list.findViewById(MResource.getIdByName(list, "id", "smartRefresh"));
        Run.until("the coupon", () -> coupons.getChildCount() == 1);
        // The coupons are removed on the server after the first load, so the next pull must empty
        // the list and stop the spinner.
        server.xz.pay.coupons.clear(); // spent meanwhile
        pull(refresh);
        Run.until("no coupon", () -> coupons.getChildCount() == 0 && !refresh.isRefreshing());
        // Offline runs the request at once and fails it, so the spinner must already be stopped
        // when this returns.
        Run.offline(() -> {
            pull(refresh);
            return null;
        });
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void vouchersPayFromTheBalanceLearnedAtLoginAndAfterEachPayment() throws Exception {
        // The login leaves 30 vouchers on the server; Run.services lets XZSDKAppService fetch that
        // balance into djq.
        account = UserCenterTest.logIn(server); // 30 vouchers on the backend
        Run.services();
        Run.until("the voucher balance", () -> XZSDKAppService.djq == 30);
        // Two payments of 12: 30 − 12 = 18, then 18 − 12 = 6. The remaining 6 is then too little
        // for a third order.
        for (int left = 18; left >= 6; left -= 12) {
            ChargeActivity charge = open("12", 3, 1);
            pay(charge, 1);
            Run.until("the payment", () -> paid != null);
            assertEquals(12.0, paid.money, 0);
            assertTrue(charge.isFinishing());
            Run.services(); // DzqFragment asks for the balances again
            int expected = left;
            Run.until("the balance left", () -> XZSDKAppService.djq == expected);
        }
        assertEquals(6, account.djq);
        // The toast is asserted with no wait after the tap, because the refusal follows from the
        // balance of 6 against a price of 12.
        pay(open("12", 1), 0);
        assertEquals("代金券余额不足，请前往盒子获取", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void platformCoinsPayTenAYuan() throws Exception {
        // At ten coins a yuan, the 6元 order shows as 60.0 coins and leaves 100 − 60 = 40.
        account.ptb = 100;
        ChargeActivity charge = open("6", 3, 2);
        pay(charge, 1);
        assertEquals("60.0平台币", text(charge.valuesView));
        Run.until("the payment", () -> paid != null);
        assertEquals(40, account.ptb);
    }

    /** Until the channel list is there (late, or its request failed) the pay button does nothing. */
    @Test
    public void payWaitsForTheChannelList() throws Exception {
        // Uses show, not open, because here the channel rows are expected late.
        show("6", 3);
        ChargeActivity late;
        // While the test holds this lock, the server cannot answer the channel list, so the tap
        // lands on an empty list and must do nothing.
        synchronized (server.xz) { // the stand-in answers the channel list after the tap
            late = Run.next(ChargeActivity.class);
            late.payButton.performClick();
        }
        Run.until("the channels", () -> late.payListView.getChildCount() == 1);
        // Channel 3 is the one alipayEndsUnpaid covers, so this order ends in the game's error.
        pay(late, 0);
        Run.until("the game's error", () -> failed != null);
        show("6", 3);
        ChargeActivity[] none = new ChargeActivity[1];
        // The array lets the lambda hand the cashier back. That cashier's channel request fails,
        // so it has no rows, the pay tap sends no callback and the cashier stays open.
        Run.offline(() -> none[0] = Run.next(ChargeActivity.class));
        none[0].payButton.performClick();
        assertEquals(0, none[0].payListView.getChildCount());
        assertTrue(failed == null && !none[0].isFinishing());
    }

    @Test
    public void alipayEndsUnpaid() throws Exception {
        ChargeActivity charge = open("6", 3);
        pay(charge, 0);
        Run.until("the game's error", () -> failed != null);
        assertTrue(charge.isFinishing());
    }

    /** 4 WeChat H5, 5 HaiBei, 6 SDe: each opens the stand-in's pay page, which answers unpaid. */
    @Test
    public void eachWeChatChannelEndsUnpaid() throws Exception {
        // Registers this package as installed with the shadow package manager before channels 4 to
        // 6 are tried.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        for (int channel = 4; channel <= 6; channel++) {
            ChargeActivity charge = open("6", channel);
            pay(charge, 0);
            Run.until("the pay page", () -> shadowOf(app).peekNextStartedActivity() != null);
            WXH5SYHPayActivity page = Run.next(WXH5SYHPayActivity.class);
            ShadowActivity.IntentForResult request = shadowOf(charge).getNextStartedActivityForResult();
            // The pay page's WebView is the first child of its content view.
            WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            // Robolectric's WebView runs no page, so the page it last loaded is fetched from the
            // server and read whole; the \A delimiter returns everything in one token.
            String html = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
            // The argument the page's script passes to Android.payResult is extracted. It is then
            // passed to the activity registered under "Android", as the script would do.
            Matcher answer = Pattern.compile("Android\\.payResult\\(\"(\\w+)\"\\)").matcher(html);
            assertTrue(answer.find());
            ((WXH5SYHPayActivity) shadowOf(web).getJavascriptInterface("Android")).payResult(answer.group(1));
            // The page's result code goes back to the cashier with no intent, and the cashier
            // reports this error to the game.
            shadowOf(charge).receiveResult(request.intent, shadowOf(page).getResultCode(), null);
            assertEquals("这不是准确的回调", failed.msg);
            assertTrue(charge.isFinishing());
        }
    }

    @Test
    public void aCouponCoveringThePricePaysNothing() throws Exception {
        // A 6元 coupon on a 6元 order brings the total to 0, so the pay tap needs no channel row and
        // reports 0.0.
        server.xz.pay.coupon("payer", 6);
        ChargeActivity charge = open("6", 3);
        chooseCoupon(charge, 0);
        charge.payButton.performClick();
        Run.until("the payment", () -> paid != null);
        assertEquals(0.0, paid.money, 0);
        assertTrue(server.xz.pay.coupons.get(0).used);
    }

    @Test
    public void closingTheCashierIsAnError() throws Exception {
        ChargeActivity charge = open("6", 3);
        charge.closeButton.performClick();
        assertTrue(failed != null && charge.isFinishing());
    }

    @Test
    public void anAccountWithoutARealNameIsAskedForOneAndThenPays() throws Exception {
        // With no real name, the first pay is refused through the error callback and a dialog asks
        // for a name and ID. Submitting it stores the name on the server, and the same pay tap
        // then succeeds from the 10 vouchers.
        account.realName = "";
        account.djq = 10;
        XZSDKAppService.djq = 10;
        ChargeActivity charge = open("6", 1);
        pay(charge, 0);
        Run.until("the refusal", () -> failed != null);
        assertEquals("账号未实名,不能充值", failed.msg);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(MResource.getIdByName(app, "id", "name"))).setText("李四");
        ((EditText) dialog.findViewById(MResource.getIdByName(app, "id", "card"))).setText("110101199001011234");
        dialog.findViewById(MResource.getIdByName(app, "id", "submit")).performClick();
        Run.until("the real name", () -> !dialog.isShowing());
        assertEquals("李四", account.realName);
        charge.payButton.performClick();
        Run.until("the payment", () -> paid != null);
        // Checks only that the voucher balance moved from 10, not by how much.
        assertFalse(account.djq == 10);
    }
}
