/*
 * Tests the base WeltaNiaPlatform against StandInServer: the channel code read from the APK, the
 * protocol dialog, the platform's own login dialog, the floating ball, identity reports and
 * redirected requests. setUp starts the server and a platform through GameExample.start, so every
 * test begins with a cleared shared results list and the game's listener installed. Dialog steps
 * go through click(), which presses a button on the latest dialog and then idles the main looper.
 * Network answers come back on other threads, so the tests wait with Run.until instead of
 * asserting straight away.
 */
package com.weltania.android.platform;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdk.ijzd.Run;
import com.weltania.android.GameExample;
import com.weltania.android.core.ConfigHolder;
import com.weltania.android.ui.BRUIFloating;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The base platform's jobs, as a game drives them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WeltaNiaTest {
    /**
     * The same static list GameExample's listener fills; GameExample.start in setUp clears it
     * before each test.
     */
    private final List<String> results = GameExample.results;
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private WeltaNiaPlatform platform;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        platform = GameExample.start(WeltaNiaPlatform.class);
    }

    @Test
    public void walleChannelIsTheChannelCode() throws Exception {
        // Builds a file with a channel block: a size, a length-prefixed id-and-JSON pair, the size
        // again and the magic string, then a trailer. The JSON is 22 bytes, so size = 12 + 22 + 24
        // = 58: the pair length 8 + id 4 + JSON 22 + size 8 + magic 16. The pair length is 4 + 22
        // = 26.
        byte[] json = "{\"channel\":\"wn_store\"}".getBytes(UTF_8);
        long size = 12 + json.length + 24;
        ByteBuffer apk = ByteBuffer.allocate((int) size + 30).order(ByteOrder.LITTLE_ENDIAN);
        apk.putLong(size).putLong(4 + json.length).putInt(0x71777777).put(json).putLong(size).put("APK Sig Block 42".getBytes(UTF_8));
        // The trailer's fourth field, size + 8 = 66, equals the bytes written before the trailer,
        // so it marks where the block ends. The trailer is 22 bytes, which fills the buffer to
        // size + 30 = 88.
        apk.putInt(0x06054b50).putLong(0).putInt(0).putInt((int) size + 8).putShort((short) 0);
        File file = File.createTempFile("walle", ".apk");
        Files.write(file.toPath(), apk.array());
        // The application's sourceDir is pointed at the temporary file, so it is read in place of
        // a real APK.
        app.getApplicationInfo().sourceDir = file.getPath();
        // The test expects that building a platform reads sourceDir and puts the channel code into
        // ConfigHolder.
        new WeltaNiaPlatform();
        assertEquals("wn_store", ConfigHolder.getInstance().getChannelCode());
    }

    @Test
    public void protocolAgreedIsStoredAndReported() {
        platform.onProtocol();
        click(AlertDialog.BUTTON_POSITIVE);
        // Agreeing must be stored under "protocol_agreed" in the "weltania" preferences, as well
        // as reported to the listener.
        assertTrue(app.getSharedPreferences("weltania", 0).getBoolean("protocol_agreed", false));
        assertEquals("[protocol success]", results.toString());
    }

    @Test
    public void ownLoginSignsInAndRefusesAWrongPassword() throws Exception {
        server.weltania.accounts.put("wn_alice", "secret");
        platform.onLogin(false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The form's children are used by position: 0 is the user name, 1 the password, 2 the
        // error text.
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((TextView) form.getChildAt(0)).setText("wn_alice");
        ((TextView) form.getChildAt(1)).setText("wrong");
        click(AlertDialog.BUTTON_POSITIVE);
        Run.until("the error", () -> ((TextView) form.getChildAt(2)).length() > 0);
        // A refused password must keep the dialog open, so the player can try again in the same
        // form.
        assertTrue(dialog.isShowing());
        ((TextView) form.getChildAt(1)).setText("secret");
        click(AlertDialog.BUTTON_POSITIVE);
        Run.until("the login", () -> !results.isEmpty());
        assertFalse(dialog.isShowing());
        // With true, the login runs without the dialog and is expected to report the same user a
        // second time.
        platform.onLogin(true);
        Run.until("the auto login", () -> results.size() == 2);
        assertEquals("[login success wn_alice, login success wn_alice]", results.toString());
    }

    @Test
    public void floatingBallOpensItsPopupOnATap() {
        platform.onFloating(true);
        BRUIFloating ball = BRUIFloating.getInstance();
        assertNotNull(ball.getParent());
        // Idling lets the ball's posted setup run before the touches reach it.
        shadowOf(Looper.getMainLooper()).idle();
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A down and an up at the same point (5, 5) with no move between them count as a tap,
        // which opens the popup titled 悬浮菜单.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("悬浮菜单", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void identifyReachesTheStandInAndARefusalIsNoSuccess() throws Exception {
        AtomicReference<Boolean> sent = new AtomicReference<>();
        WeltaNiaPlatform.onSendIdentify("open1", "张三", "110101199001011234", "pi1", WeltaNiaPlatform.PiStatus.success, sent::set);
        Run.until("the report", () -> sent.get() != null);
        assertTrue(sent.get());
        // The server records PiStatus.success as "1".
        assertEquals("张三 1", server.weltania.identified.get(0).get("realName") + " " + server.weltania.identified.get(0).get("piStatus"));
        AtomicReference<Boolean> refused = new AtomicReference<>();
        // An empty id number gets an answer, but it must come back false, not true.
        WeltaNiaPlatform.onSendIdentify("open1", "张三", "", "pi1", WeltaNiaPlatform.PiStatus.success, refused::set);
        Run.until("the refusal", () -> refused.get() != null);
        assertFalse(refused.get());
    }

    @Test
    public void redirectCarriesARequestThroughTheStandIn() throws Exception {
        server.weltania.accounts.put("wn_bob", "pw");
        Map<String, String> data = new HashMap<>();
        data.put("username", "wn_bob");
        data.put("password", "pw");
        AtomicReference<String> body = new AtomicReference<>();
        // Both the success and the failure callback write into body, so the wait ends whichever
        // answer comes; the assert then checks it was the login's success body.
        WeltaNiaPlatform.onReqRedirect(ConfigHolder.buildUrl("/game/sdk/login"), WeltaNiaPlatform.ReqMode.postForm, null, data, body::set, body::set);
        Run.until("the answer", () -> body.get() != null);
        assertEquals("{\"code\":0,\"msg\":\"\",\"data\":{\"username\":\"wn_bob\"}}", body.get());
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
