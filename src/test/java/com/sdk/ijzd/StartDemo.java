/*
 * Launches the demo activity the manifest names as launcher, with the server started and the SDK's
 * statics cleared by Run.fresh. It waits for the SDK's init, then prints the launcher's class,
 * appid and theme. print then walks the window's views depth first and outputs the text of every
 * visible TextView.
 */
package com.sdk.ijzd;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the demo launcher named in the manifest, with the stand-in server up, and prints
 * what its screen shows (mvn -q test -Dtest=StartDemo). It does the host's part only.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDemo {

    @Test
    public void start() throws Exception {
        Run.fresh();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is taken from the launch intent, so the test names no activity
        // itself.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity demo = Robolectric.buildActivity(launcher, launch).setup().get();
        // The init completes after setup returns, so the test waits until mTypeTheme is set.
        Run.until("the SDK's init", () -> XZSDKAppService.mTypeTheme != null);
        System.out.println("== " + launcher.getName() + " (appid " + XZSDKAppService.appid + ", theme " + XZSDKAppService.mTypeTheme + ")");
        print(demo.getWindow().getDecorView());
    }

    /**
     * A view that is not visible is skipped with its whole subtree; buttons and edit fields are
     * TextViews, so their texts print too.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
