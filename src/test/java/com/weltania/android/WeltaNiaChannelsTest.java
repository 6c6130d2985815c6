package com.weltania.android;

import static org.junit.Assert.assertEquals;

import com.sdk.ijzd.Run;
import com.weltania.android.platform.XianWanChannel;

import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The channels as the game drives them through the example, against the stand-in; the tests play the player's part. */
@RunWith(RobolectricTestRunner.class)
public class WeltaNiaChannelsTest {

    @Test
    public void xianWanReportsInitLoginRoleAndPaymentToTheListener() throws Exception {
        String id = StandInServer.start().zhaosy.addUser("player1", "secret", "").id;
        GameExample.play(GameExample.start(XianWanChannel.class));
        Run.until("the role's answer", () -> GameExample.results.size() == 4);
        assertEquals("[init success, login success " + id + ", payment success, upRole success]", new TreeSet<>(GameExample.results).toString());
    }
}
