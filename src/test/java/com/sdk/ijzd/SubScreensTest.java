/*
 * Robolectric tests that drive the user center's secondary screens: platform-coin recharge,
 * messages, vouchers, the month card and its gold record, rebate applications and sub-accounts.
 * Each test starts from a link on the account tab. setUp builds a new server with Run.fresh and
 * logs a player in through UserCenterTest.logIn. Because logIn clears several of the center's
 * collections, each test seeds XzCenter data in its own body, after setUp. Tests move between
 * screens with open and Run.next, find views by resource name through UserCenterTest's static
 * helpers, and check both the screen and the server's Account and center fields.
 * loadMoreFailsThenLoads, tap and list are shared helpers for paged lists, real touch taps and the
 * rebate screen's two tabs.
 */
package com.sdk.ijzd;

import static com.sdk.ijzd.UserCenterTest.app;
import static com.sdk.ijzd.UserCenterTest.dialog;
import static com.sdk.ijzd.UserCenterTest.openUserCenter;
import static com.sdk.ijzd.UserCenterTest.row;
import static com.sdk.ijzd.UserCenterTest.tab;
import static com.sdk.ijzd.UserCenterTest.text;
import static com.sdk.ijzd.UserCenterTest.toast;
import static com.sdk.ijzd.UserCenterTest.type;
import static com.sdk.ijzd.UserCenterTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.sdk.ijzd.activity.ApplyActivity;
import com.sdk.ijzd.activity.BugMonthActivity;
import com.sdk.ijzd.activity.GoldActivity;
import com.sdk.ijzd.activity.MainUserActivity;
import com.sdk.ijzd.activity.Message_Activity;
import com.sdk.ijzd.activity.Particulars_Web;
import com.sdk.ijzd.activity.PtbActivity;
import com.sdk.ijzd.activity.Rebate_Activity;
import com.sdk.ijzd.activity.SaveMoney_Activity;
import com.sdk.ijzd.activity.Trumpet_list;
import com.sdk.ijzd.activity.Voucher_Activity;
import com.sdk.ijzd.floatwindow.FloatWebActivity;
import com.sdk.ijzd.fragment.AccountFragment;
import com.sdk.ijzd.fragment.ProgressFragment;
import com.sdk.ijzd.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Xz;
import standin.XzCenter;

/** The user center's sub-screens, opened from the account tab after a login, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubScreensTest {
    /**
     * Built anew for each test by Run.fresh; its xz field holds the account records and center
     * data that the screens show and the assertions read back.
     */
    StandInServer server;
    /**
     * Shortcut to server.xz.center, where tests put the lists and values the sub-screens display;
     * filled only after logIn, since logIn empties several of its collections.
     */
    XzCenter center;
    /**
     * The account logIn registered, with ptb 120 and djq 30; tests set and read its fields
     * directly to check what the server recorded.
     */
    Xz.Account player;

    @Before
    public void setUp() throws Exception {
        server = Run.fresh();
        center = server.xz.center;
        player = UserCenterTest.logIn(server);
    }

    /** Taps the account tab's link and gives the screen it opens. */
    <T extends Activity> T open(String link, Class<T> screen) throws Exception {
        // Each call taps the float window again for a new user center, waits for the account tab's
        // view, clicks the view with the resource name link, and hands to Run.next for the
        // activity of type screen that the click started.
        view(tab(openUserCenter(), AccountFragment.class).getView(), link).performClick();
        return Run.next(screen);
    }

    static View root(Activity activity) {
        // The window's decor view is the root that the name-based lookups search, so it covers
        // everything the activity set as content.
        return activity.getWindow().getDecorView();
    }

    @Test
    public void platformCoinsShowSixPresetsAndTheBalanceAndAlipayEndsUnpaid() throws Exception {
        // Six amounts for the six preset buttons: the first, 6, lands on the button named twenty
        // and the last, 648, on five_thousand, as the asserts below read them.
        center.amounts.addAll(Arrays.asList(6, 30, 68, 128, 328, 648));
        MainUserActivity user = openUserCenter();
        View ptb;
        synchronized (server.xz) { // the stand-in answers one call at a time: the prices come after the tap
            view(tab(user, AccountFragment.class).getView(), "ptb").performClick();
            ptb = root(Run.next(PtbActivity.class));
            view(ptb, "twenty").performClick();
        }
        // The last preset price, the balance 120 taken from player.ptb and the static channel list
        // arrive separately, so all three are waited for together.
        Run.until("the presets, balance and channels", () -> text(ptb, "five_thousand").equals("648元")
                && text(ptb, "ptb").equals("120") && PtbActivity.channelList != null);
        assertEquals("6元", text(ptb, "twenty"));
        // The conversion is ten platform coins per yuan, so the 6 preset gives 60.
        assertEquals("可兑换成平台币: 60", text(ptb, "text_ptb"));
        view(ptb, "recharge").performClick();
        // With no Alipay to finish the payment the screen reports failure, and the last order the
        // server got carries price 6, the chosen preset.
        Run.until("the first Alipay result", () -> "支付失败".equals(toast()));
        assertEquals(6.0, server.xz.pay.orders.get(server.xz.pay.orders.size() - 1).get("price").getAsDouble(), 0);
        // With the empty amount field focused, recharge asks for an amount and sends nothing; the
        // clock moves a second between recharge taps.
        view(ptb, "money").requestFocus();
        SystemClock.sleep(1000);
        view(ptb, "recharge").performClick();
        assertEquals("请输入金额!", toast());
        // A lone dot parses to no amount: the conversion reads 0 and recharge still asks for an
        // amount.
        type(ptb, "money", ".");
        assertEquals("可兑换成平台币: 0", text(ptb, "text_ptb"));
        // The reminder toast has the same text as the one just shown, so the toasts are cleared
        // first to make the next assert see a new toast.
        ShadowToast.reset();
        SystemClock.sleep(1000);
        view(ptb, "recharge").performClick();
        assertEquals("请输入金额!", toast());
        // The hundred button holds the second preset, 30. The failed payment leaves player.ptb at
        // 120, and the last order's price is 30.
        view(ptb, "hundred").performClick();
        SystemClock.sleep(1000);
        view(ptb, "recharge").performClick();
        Run.until("the Alipay result", () -> "支付失败".equals(toast()));
        assertEquals(120, player.ptb);
        assertEquals(30.0, server.xz.pay.orders.get(server.xz.pay.orders.size() - 1).get("price").getAsDouble(), 0);
    }

    @Test
    public void messagesPageOnAndOneOpensWithTitleAndTime() throws Exception {
        // Twelve messages: the list pages by ten, so 10 rows show first and load-more brings the
        // total to 12.
        for (int i = 1; i <= 12; i++) {
            center.messages.add(new XzCenter.Message("消息" + i, "1767225600", "内容" + i));
        }
        LoadMoreListView list = (LoadMoreListView) view(root(open("message", Message_Activity.class)), "mListView");
        Run.until("the first page", () -> list.getAdapter().getCount() == 10);
        loadMoreFailsThenLoads(list, 12);
        // Position 10 is the eleventh message, named 消息11 because numbering starts at 1.
        list.performItemClick(row(list, 10), 10, 10);
        View message = root(Run.next(Particulars_Web.class));
        assertEquals("消息11", text(message, "post_title"));
        assertTrue(text(message, "time").startsWith("2026-01-01"));
    }

    /** Scrolls to the last row: that load-more fails, the next one gets the same page. */
    static void loadMoreFailsThenLoads(LoadMoreListView list, int count) throws Exception {
        // Scrolling to the last row puts the list where an idle scroll state asks for the next
        // page.
        list.setSelection(list.getCount() - 1);
        Run.until("the last row", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        // Inside Run.offline the load-more request fails. The idle event after it, outside, must
        // then fetch the page, so a failed load has to leave load-more usable and the adapter has
        // to end with count rows.
        Run.offline(() -> {
            list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            return null;
        });
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Run.until("the next page", () -> list.getAdapter().getCount() == count);
    }

    @Test
    public void goldBuysVouchersTenToOne() throws Exception {
        // Gold 30 at ten gold per voucher: converting 3 spends all 30 gold and raises djq from 30
        // to 33.
        player.gold = 30;
        View voucher = root(open("ticket", Voucher_Activity.class));
        Run.until("the balance", () -> text(voucher, "money").equals("30"));
        type(voucher, "ed_voucher", "3");
        view(voucher, "conversion").performClick();
        Run.until("the new balance", () -> text(voucher, "money").equals("0") && text(voucher, "voucher").equals("33"));
        assertEquals(0, player.gold);
        // Four vouchers would need 40 gold against a balance of 0, so the screen refuses with a
        // toast at once and djq stays 33.
        type(voucher, "ed_voucher", "4");
        view(voucher, "conversion").performClick();
        assertEquals("金币不足", toast());
        assertEquals(33, player.djq);
    }

    @Test
    public void monthCardNotOpenedShowsCardsAndRulesAndBuyingEndsUnpaid() throws Exception {
        // Two cards fill the grid and two rules fill the text. The player has no monthCards entry,
        // so the screen offers opening a card instead of the daily claim.
        center.cards.add(new XzCenter.Card("30", "30", "月卡"));
        center.cards.add(new XzCenter.Card("88", "90", "季卡"));
        center.rules.addAll(Arrays.asList("每日领取金币", "到期后失效"));
        center.dailyGold = 100;
        View card = root(open("block", SaveMoney_Activity.class));
        Run.until("the rules", () -> text(card, "text_content").contains("到期后失效"));
        assertEquals("省钱黑卡", text(card, "card"));
        assertEquals("账号:" + player.username, text(card, "name"));
        assertEquals("立即开通", text(card, "open_text"));
        assertEquals(2, ((GridView) view(card, "grad_view")).getAdapter().getCount());
        view(card, "open_text").performClick();
        View buy = root(Run.next(BugMonthActivity.class));
        // The buy screen's channel list is a static field; Alipay is chosen and pay tapped only
        // once that list is filled.
        Run.until("the channels", () -> BugMonthActivity.channelMessageList != null);
        view(buy, "zfb").performClick();
        view(buy, "btn_pay").performClick();
        Run.until("the Alipay result", () -> "支付失败！".equals(toast()));
    }

    @Test
    public void openedMonthCardGivesDailyGoldOnceAndTheRecordListsIt() throws Exception {
        // A monthCards entry under the player's name makes the screen show the claim button
        // instead of the opening offer.
        center.monthCards.put(player.username, new XzCenter.MonthCard("20991231"));
        center.dailyGold = 100;
        // Eleven earlier records, and the claim below adds one, so 12 in all. The first page shows
        // 10 with the new claim at row 0, and load-more brings 12.
        center.goldRecords.put(player.username, new ArrayList<>(Collections.nCopies(11, new XzCenter.GoldRecord("签到", 10, "20260101"))));
        View card = root(open("block", SaveMoney_Activity.class));
        Run.until("the claim button", () -> text(card, "open_text").equals("点击领取"));
        view(card, "open_text").performClick();
        Run.until("the claim", () -> text(card, "open_text").equals("今日已领取"));
        // A second claim on the same day is refused, and gold stays at one dailyGold of 100.
        view(card, "open_text").performClick();
        Run.until("the refusal", () -> "今日已领取".equals(toast()));
        assertEquals(100, player.gold);
        view(card, "record").performClick();
        LoadMoreListView record = (LoadMoreListView) view(root(Run.next(GoldActivity.class)), "mRecyclerView");
        Run.until("the record", () -> record.getAdapter().getCount() == 10);
        assertEquals("月卡每日领取 +100", text(row(record, 0), "title"));
        loadMoreFailsThenLoads(record, 12);
    }

    @Test
    public void rebateApplicationNeedsTheServerAndShowsOnTheProgressTab() throws Exception {
        center.gameName = "三国";
        // One applicable recharge of 100 for the player; the same amount reappears on the progress
        // tab and in the reopened apply form.
        center.applicable.put(player.username, Arrays.asList(new XzCenter.Apply("2001", "三国", "100", "2026-01-05")));
        Rebate_Activity rebate = open("rebate", Rebate_Activity.class);
        Run.until("the applicable recharge", () -> list(rebate, 0) != null && list(rebate, 0).getCount() == 1);
        list(rebate, 0).performItemClick(row(list(rebate, 0), 0), 0, 0);
        ApplyActivity apply = Run.next(ApplyActivity.class);
        // Submitting with the fields empty is refused at once, on the missing server field.
        view(root(apply), "submit").performClick();
        assertEquals("请输入区服", toast());
        type(root(apply), "dress", "1区");
        type(root(apply), "name", "赵云");
        List<Runnable> requests = new ArrayList<>();
        // While the executor only collects, each submit's AsyncTask is queued, not run, so both
        // taps land before any answer. tap goes through touch events, which a disabled submit
        // ignores, unlike performClick.
        ShadowPausedAsyncTask.overrideExecutor(requests::add); // the requests go out once both taps are in
        tap(view(root(apply), "submit"));
        tap(view(root(apply), "submit"));
        // The executor is restored before the queued requests run so later tasks run normally; the
        // progress tab then has to list a single application after two taps.
        ShadowPausedAsyncTask.overrideExecutor(null);
        requests.forEach(Runnable::run);
        Run.until("the application", apply::isFinishing);
        view(root(rebate), "progress").performClick();
        Run.until("the progress tab", () -> list(rebate, 1) != null && list(rebate, 1).getCount() == 1);
        View progress = row(list(rebate, 1), 0);
        // The row title joins the game name and the amount followed by 元.
        assertEquals("三国 100元", text(progress, "title"));
        view(progress, "action2").performClick();
        // The progress row's second action reopens the apply form with the amount 100 filled in.
        assertEquals("100", text(root(Run.next(ApplyActivity.class)), "money"));
        view(root(rebate), "compass").performClick();
        // Only the class of the started intent is checked; the web activity itself is not built.
        assertEquals(FloatWebActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        ProgressFragment shown = new ProgressFragment();
        // Added straight into the content view without a pager; with lazyEnabled off, the fragment
        // must load its single entry without the tab switch.
        shown.lazyEnabled = false; // loads as soon as it is shown, outside a pager
        rebate.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shown).commitNow();
        Run.until("the progress without lazy loading", () -> ((ListView) view(shown.getView(), "mListView")).getCount() == 1);
    }

    @Test
    public void subAccountListAddsOneAndRenamesIt() throws Exception {
        // The list starts with the one sub-account that logIn created.
        Trumpet_list trumpets = open("small", Trumpet_list.class);
        ListView list = (ListView) view(root(trumpets), "mListView");
        Run.until("the sub-account", () -> list.getAdapter().getCount() == 1);
        view(root(trumpets), "add").performClick();
        // An empty nickname is refused before any request.
        view(dialog(), "yes_submit").performClick();
        assertEquals("昵称不能为空", toast());
        type(dialog(), "content", "小号乙");
        view(dialog(), "yes_submit").performClick();
        Run.until("the new sub-account", () -> list.getAdapter().getCount() == 2);
        // Tapping a row opens the rename dialog, which uses the same content field and yes_submit
        // button as the add dialog.
        list.performItemClick(row(list, 1), 1, 1);
        type(dialog(), "content", "大侠");
        view(dialog(), "yes_submit").performClick();
        Run.until("the new name", () -> text(row(list, 1), "lv_trumpet_username").equals("大侠"));
    }

    /** A finger's tap (a disabled view takes none). */
    static void tap(View view) {
        // Down and up at (1,1) with time 0. View handles the up event by posting its click, so the
        // main looper is idled to run that click before returning.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the rebate screen's tab: 0 apply, 1 progress. */
    static ListView list(Rebate_Activity rebate, int tab) {
        // fragments index 0 is the apply tab and 1 the progress tab. The result is null while that
        // fragment has no view yet, so callers poll until it is non-null.
        View page = rebate.fragments.get(tab).getView();
        return page == null ? null : (ListView) view(page, "mListView");
    }
}
