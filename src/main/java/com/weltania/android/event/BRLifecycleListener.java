/*
 * Receives each lifecycle step of every activity plus the three events the game's activity
 * forwards; an implementer defines all ten methods, even when it needs only one.
 */
package com.weltania.android.event;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Activity的生命周期回调,由ActivityContextHolder分发
 */
public interface BRLifecycleListener {
    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);

    void onActivityDestroyed(Activity activity);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Receives onConfigurationChanged from ActivityContextHolder under this shorter name.
     */
    void onConfiguration(Configuration newConfig);
}
