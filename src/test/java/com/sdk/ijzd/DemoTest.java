/*
 * Robolectric tests for the launcher activity SDKActivity while no user is logged in. Each test
 * starts from the server that Run.fresh returns and builds the activity from the package's launch
 * intent. Buttons are found by resource name through MResource.
 */
package com.sdk.ijzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;

import com.sdk.ijzd.util.MResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The demo launcher: starting the SDK, and what it does while nobody is logged in. */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = Run.fresh();
    }

    private SDKActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Guards the manifest: the launch intent must point at SDKActivity before the test builds
        // it.
        assertEquals(SDKActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SDKActivity.class, launch).setup().get();
    }

    private Button button(SDKActivity demo, String id) {
        return demo.findViewById(MResource.getIdByName(demo, "id", id));
    }

    @Test
    public void launcherStartsTheServiceAndInitFillsTheGameFromSettingsDeviceAndServer() throws Exception {
        // This value is set only on the server, so finding it in service_qq shows that init's
        // server answer arrived.
        server.xz.game.serviceQq = "800800";
        SDKActivity demo = launch();
        // The next started service after launch must be XZSDKAppService.
        assertEquals(XZSDKAppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // These fields are asserted right after launch without waiting, unlike the server-derived
        // ones below.
        assertEquals("1001", XZSDKAppService.appid);
        assertEquals("2001", XZSDKAppService.gameid);
        assertEquals("3001", XZSDKAppService.agentid);
        assertNotNull(XZSDKAppService.dm.deviceinfo);
        // The theme and the login button text are checked only after the init answer has been
        // seen.
        Run.until("the init answer", () -> "800800".equals(XZSDKAppService.service_qq));
        assertEquals("xz", XZSDKAppService.mTypeTheme);
        assertEquals("登录", button(demo, "btn_login").getText().toString());
    }

    @Test
    public void loggedOutRoleAndPayAskForLoginAndOneBackAsksForAnother() {
        SDKActivity demo = launch();
        // Role and pay are both tried with nobody logged in, and each must raise the login-first
        // toast.
        button(demo, "btn_role").performClick();
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
        // Clearing the toast record makes the next assertion prove that the pay button raised its
        // own toast.
        ShadowToast.reset();
        button(demo, "btn_charger").performClick();
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
        // A single back press only shows the press-again prompt; the activity must not be
        // finishing yet.
        demo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(demo.isFinishing());
    }
}
