/*
 * Keeps the Application and sends every SDK step's result to the one BRResultListener the game
 * sets. init must run first: it stores the Application used by getContext and buildUrl, and it
 * registers ActivityContextHolder. Each on...Result method names its action, attaches the user,
 * role or order where there is one, and goes through onResult.
 */
package com.weltania.android.core;

import android.app.Application;
import android.content.Context;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.event.BRResultListener;
import com.weltania.android.utils.BRLogger;

/**
 * 持有Application,并把渠道的每个结果交给游戏设置的回调
 */
public class AppContextHolder {
    private static final AppContextHolder instance = new AppContextHolder();
    private static Application application;
    /**
     * Only one listener is kept; a second setResultListener replaces the first.
     */
    private BRResultListener listener;

    /**
     * 在Application.onCreate中调用,同时开始跟踪当前的Activity
     */
    public static void init(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(ActivityContextHolder.getInstance());
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static AppContextHolder getInstance() {
        return instance;
    }

    public void setResultListener(BRResultListener listener) {
        this.listener = listener;
    }

    public void onProtocolResult(WeltaNiaState result) {
        onResult("protocol", result, null);
    }

    public void onInitResult(WeltaNiaState result) {
        onResult("init", result, null);
    }

    public void onLoginResult(WeltaNiaState result, WeltaNiaUser user) {
        onResult("login", result, user);
    }

    public void onUpRoleResult(WeltaNiaState result, WeltaNiaRole role) {
        onResult("upRole", result, role);
    }

    public void onPaymentResult(WeltaNiaState result, WeltaNiaPay pay) {
        onResult("payment", result, pay);
    }

    public void onLogoutResult(WeltaNiaState result) {
        onResult("logout", result, null);
    }

    public void onExitResult(WeltaNiaState result) {
        onResult("exit", result, null);
    }

    private void onResult(String action, WeltaNiaState result, Object data) {
        // result must not be null, since its code and message are read for the log line.
        BRLogger.d("%s: %s %s", action, result.getCode(), result.getMsg());
        // Results that arrive before a listener is set are logged and then dropped, not queued.
        if (listener != null) {
            listener.onResult(action, result, data);
        }
    }
}
