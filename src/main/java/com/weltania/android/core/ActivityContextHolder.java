/*
 * Tracks the game's current activity and passes activity events on to BRLifecycleListeners.
 * AppContextHolder.init registers the singleton with the Application. After that, each lifecycle
 * callback updates the current activity where needed and then calls every listener in order of
 * registration. Permission results, activity results and configuration changes have no Application
 * callback, so the game's own activity must call onRequestPermissionsResult, onActivityResult and
 * onConfigurationChanged for listeners to see them. The SDK's dialogs use getCurrentActivity as
 * their parent.
 */
package com.weltania.android.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.weltania.android.event.BRLifecycleListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 跟踪当前的Activity,把生命周期分发给监听者; 权限、页面结果和配置变化由游戏的Activity转发过来
 */
public class ActivityContextHolder implements Application.ActivityLifecycleCallbacks {
    private static final ActivityContextHolder instance = new ActivityContextHolder();
    /**
     * Null before the first activity is created and after the current one is destroyed.
     */
    private static Activity currentActivity;
    /**
     * Copy-on-write, so a listener may add or remove listeners while an event is being dispatched;
     * that loop keeps walking the old list.
     */
    private final List<BRLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    public static ActivityContextHolder getInstance() {
        return instance;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Returns the activity, not the application, so it is null whenever getCurrentActivity is.
     */
    public static Context getContext() {
        return currentActivity;
    }

    public void addLifecycleListener(BRLifecycleListener listener) {
        listeners.add(listener);
    }

    public void removeLifecycleListener(BRLifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Returning to an older activity makes it current again, since resume runs for it.
        currentActivity = activity;
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (BRLifecycleListener listener : listeners) {
            listener.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the current activity clears the field: if A is destroyed after B became current, B
        // stays.
        if (currentActivity == activity) {
            currentActivity = null;
        }
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityDestroyed(activity);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BRLifecycleListener listener : listeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (BRLifecycleListener listener : listeners) {
            listener.onConfiguration(newConfig);
        }
    }
}
