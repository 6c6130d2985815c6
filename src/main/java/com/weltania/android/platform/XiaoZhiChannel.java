/*
 * Adapts XZSDKManager to the WeltaNiaChannel framework: each framework hook is forwarded to the
 * manager, and SDK callbacks are turned into the base class's success and failure calls. onInit
 * must run first, since it gets the manager singleton that the login, role, payment and floating
 * hooks use. Empty role and payment fields become "无" before they are passed on. The class
 * registers itself as its own lifecycle listener, and those lifecycle handlers only log.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.sdk.ijzd.XZSDKManager;
import com.sdk.ijzd.domain.LoginErrorMsg;
import com.sdk.ijzd.domain.LogincallBack;
import com.sdk.ijzd.domain.OnLoginListener;
import com.sdk.ijzd.domain.OnPaymentListener;
import com.sdk.ijzd.domain.PaymentCallbackInfo;
import com.sdk.ijzd.domain.PaymentErrorMsg;

import java.util.Arrays;

/**
 * description ：小智渠道实现类
 */
public class XiaoZhiChannel extends WeltaNiaChannel implements BRLifecycleListener {

    static final String FLAG = "brxiaozhi";
    static final String TAG = "小智";

    private XZSDKManager sdkInstance;

    public XiaoZhiChannel() {
        super();
        addOnLifecycleListener(this);
        BRLogger.d("WELTANIA.CHANNEL: %s", TAG);
    }

    @Override
    protected void setSdkCode(String sdkCode, String projectCode) {
        // Both incoming arguments are ignored; the codes are always "brxiaozhi" and
        // "brxiaozhi_sdk".
        super.setSdkCode(FLAG, FLAG + "_sdk");
    }

    @Override
    public void onInit(WeltaNiaState sdkState) {
        BRLogger.d("onInit...start...");
        // The first getInstance call in the process starts the service and runs init with this
        // activity as the context.
        sdkInstance = XZSDKManager.getInstance(getActivity());
        // Success is reported at once, without waiting for the manager's background initialize
        // call.
        super.onInitSuccess();
        BRLogger.d("onInit....end....");
    }

    @Override
    public void onLogin(boolean autoLogin) {
        BRLogger.d("onLogin...start...%s", String.valueOf(autoLogin));
        // autoLogin is passed through as the quick-login flag for the login screen.
        sdkInstance.showLogin(getActivity(), autoLogin, new OnLoginListener(){
            @Override
            public void loginSuccess(LogincallBack loginInfo) {
                BRLogger.d("%s", loginInfo);
                // Only the username reaches the framework; the sign and login time are dropped.
                XiaoZhiChannel.this.onLoginSuccess(loginInfo.username);
            }

            @Override
            public void loginError(LoginErrorMsg errorInfo) {
                BRLogger.d("%s", errorInfo);
                XiaoZhiChannel.this.onLoginFailure(errorInfo.msg);
            }
        });
        BRLogger.d("onLogin....end....");
    }

    @Override
    public void onUpRole(WeltaNiaState sdkState, WeltaNiaRole sdkRole) {
        BRLogger.d("onUpRole...start...%s", BRJson.toJson(sdkRole));
        String roleId = TextUtils.isEmpty(sdkRole.getRoleId()) ? "无" : sdkRole.getRoleId();
        String roleName = TextUtils.isEmpty(sdkRole.getRoleName()) ? "无" : sdkRole.getRoleName();
        String roleLevel = TextUtils.isEmpty(sdkRole.getRoleLevel()) ? "无" : sdkRole.getRoleLevel();
        String serverId = TextUtils.isEmpty(sdkRole.getServerId()) ? "无" : sdkRole.getServerId();
        String serverName = TextUtils.isEmpty(sdkRole.getServerName()) ? "无" : sdkRole.getServerName();
        // A null params means no optional fields are sent. onUpRoleSuccess is called without
        // waiting, because setRoleDate only logs its own result and shows just a toast when nobody
        // is logged in.
        sdkInstance.setRoleDate(getActivity(), roleId, roleName, roleLevel, serverId, serverName, null);
        onUpRoleSuccess(sdkRole);
        BRLogger.d("onUpRole....end....");
    }

    @Override
    public void onPayment(final WeltaNiaPay sdkPay) {
        BRLogger.d("onPayment...start...%s", BRJson.toJson(sdkPay));
        final String roleId = TextUtils.isEmpty(sdkPay.getRoleId()) ? "无" : sdkPay.getRoleId();
        // Price in cents becomes a decimal string, so 600 gives "6.0" and 199 gives "1.99";
        // showPay's number pattern then accepts it, while a negative price would be rejected
        // there.
        final String amount = String.valueOf(BRUtils.fmtInt(sdkPay.getProductPrice()) / 100f);
        final String serverId = TextUtils.isEmpty(sdkPay.getServerId()) ? "无" : sdkPay.getServerId();
        final String productName = TextUtils.isEmpty(sdkPay.getProductName()) ? "无" : sdkPay.getProductName();
        final String productDesc = TextUtils.isEmpty(sdkPay.getProductDesc()) ? "无" : sdkPay.getProductDesc();
        // The order number goes through as the attach value without an empty-value default.
        final String orderNum = sdkPay.getOrderNum();
        sdkInstance.showPay(getActivity(), roleId, amount, serverId, productName, productDesc, orderNum, new OnPaymentListener() {
            @Override
            public void paymentSuccess(PaymentCallbackInfo payInfo) {
                BRLogger.d("%s", payInfo);
                // The original sdkPay is reported back, not the SDK's payInfo.
                XiaoZhiChannel.this.onPaymentSuccess(sdkPay);
            }

            @Override
            public void paymentError(PaymentErrorMsg errorInfo) {
                BRLogger.d("%s", errorInfo);
                XiaoZhiChannel.this.onPaymentFailure(sdkPay);
            }
        });
        BRLogger.d("onPayment....end....");
    }

    @Override
    public void onLogout(WeltaNiaState sdkState) {
        // 注销
        BRLogger.d("onLogout...start...");
        // The manager is not called here; the framework is told at once that logout succeeded.
        super.onLogoutSuccess();
        BRLogger.d("onLogout....end....");
    }

    @Override
    public void onExit() {
        BRLogger.d("onExit...start...");
        super.onExit();
        BRLogger.d("onExit....end....");
    }

    @Override
    public void onFloating(boolean isOpen) {
        BRLogger.d("onFloating...start...%s", String.valueOf(isOpen));
        // Skips when onInit has not yet set sdkInstance.
        if (BRUtils.isNotEmpty(sdkInstance)) {
            if (isOpen) {
                sdkInstance.showFloatView();
            } else {
                sdkInstance.hideFloatView();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        BRLogger.d("onActivityCreated...start...%s...%s", activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        BRLogger.d("onActivityStarted...start...%s", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BRLogger.d("onActivityResumed...start...%s", activity);

    }

    @Override
    public void onActivityPaused(Activity activity) {
        BRLogger.d("onActivityPaused...start...%s", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        BRLogger.d("onActivityStopped...start...%s", activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        BRLogger.d("onActivitySaveInstanceState...start...%s...%s", activity, bundle);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        BRLogger.d("onActivityDestroyed...start...%s", activity);
    }

    @Override
    public void onRequestPermissionsResult(final int code, final String[] permissions, final int[] grantResults) {
        BRLogger.d("onRequestPermissionsResult...start...%d...%s...%s", code, Arrays.toString(permissions), Arrays.toString(grantResults));
    }

    @Override
    public void onActivityResult(final int code, final int resultCode, final Intent data) {
        BRLogger.d("onActivityResult...start...%d...%d...%s", code, resultCode, data);
    }

    @Override
    public void onConfiguration(Configuration newConfig) {
        BRLogger.d("onConfiguration...start...%s", newConfig);
    }
}
