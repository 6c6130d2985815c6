/*
 * Holds a single shared instance whose onLoginSuccess ignores its context and calls
 * SdkManager.login, which clears the logged-out flag and shows the float window.
 */
package sdk.lib.core.login;

import android.content.Context;

import sdk.lib.core.manager.SdkManager;

/**
 * 登录完成后: shows the float window.
 */
public class LoginHelper {
    private static final LoginHelper instance = new LoginHelper();

    public static LoginHelper getInstance() {
        return instance;
    }

    public void onLoginSuccess(Context context) {
        SdkManager.getInstance().login();
    }
}
