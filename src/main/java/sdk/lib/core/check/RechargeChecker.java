package sdk.lib.core.check;

import android.os.SystemClock;

/**
 * Lets one recharge tap through at a time: a second tap within a second of the last is ignored.
 */
public class RechargeChecker {
    private static long last;

    public static boolean canRecharge() {
        long now = SystemClock.elapsedRealtime();
        if (last != 0 && now - last < 1000) {
            return false;
        }
        last = now;
        return true;
    }
}
