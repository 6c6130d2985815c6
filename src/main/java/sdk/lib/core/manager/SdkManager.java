package sdk.lib.core.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.activity.MainUserActivity;
import com.sdk.ijzd.util.MResource;

/**
 * The XZSDK float window: a small view in the window of the game's activity in front (the SDK's
 * own screens get none), shown while a user is logged in. A tap opens the user center.
 */
public class SdkManager implements Application.ActivityLifecycleCallbacks {
    private static final SdkManager instance = new SdkManager();
    private Activity current;
    private TextView floatView;
    /** Hidden by the player or logged out: no float window until the next login completes. */
    private boolean loggedOut;

    public static SdkManager getInstance() {
        return instance;
    }

    public void showFloatView() {
        if (!XZSDKAppService.isLogin || current == null || loggedOut) {
            return;
        }
        if (floatView == null) {
            floatView = new TextView(current.getApplicationContext());
            floatView.setText("XZ");
            floatView.setTextColor(Color.WHITE);
            floatView.setGravity(Gravity.CENTER);
            floatView.setBackgroundColor(MResource.getColor(current, XZSDKAppService.getIsTypeTheme() ? "vh_color" : "xz_color"));
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    current.startActivity(new Intent(current, MainUserActivity.class));
                }
            });
        }
        attach(current);
        floatView.setVisibility(View.VISIBLE);
    }

    public void hideFloatView() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    public void removeFloatView() {
        if (floatView != null) {
            detach();
            floatView = null;
        }
    }

    /** Lets go of the activity in front when it is closing (the cashier's onDestroy). */
    public void release() {
        if (current != null && current.isFinishing()) {
            if (floatView != null) {
                detach();
            }
            current = null;
        }
    }

    /** The float window goes away for this login (hidden by the player, or the user logged out). */
    public void logout() {
        loggedOut = true;
        removeFloatView();
    }

    /** A login completed: the float window shows again. */
    public void login() {
        loggedOut = false;
        showFloatView();
    }

    private void attach(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (floatView.getParent() == content) {
            return;
        }
        detach();
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        content.addView(floatView, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    private void detach() {
        if (floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
    }

    /** The float window follows the game's activity in front. */
    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof BaseActivity) {
            return;
        }
        current = activity;
        if (floatView != null) {
            attach(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == current) {
            current = null;
        }
    }
}
