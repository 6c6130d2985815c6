/*
 * Gives channel subclasses helpers that wrap a channel SDK's outcome in a WeltaNiaState and call
 * WeltaNiaPlatform's handler through super. Success states carry an empty message. Because the
 * call goes through super, an override of onInit or onLogin in the subclass is skipped.
 */
package com.weltania.android.platform;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;

/**
 * 渠道的基类: 渠道SDK的结果经这里交给平台的回调(不再进入渠道自己重写的方法)
 */
public class WeltaNiaChannel extends WeltaNiaPlatform {

    protected void onInitSuccess() {
        super.onInit(WeltaNiaState.success(""));
    }

    protected void onLoginSuccess(String username) {
        super.onLogin(WeltaNiaState.success(""), new WeltaNiaUser(username));
    }

    /**
     * A failed login carries the channel's message and no user.
     */
    protected void onLoginFailure(String msg) {
        super.onLogin(WeltaNiaState.failure(msg), null);
    }

    protected void onUpRoleSuccess(WeltaNiaRole role) {
        super.onUpRole(WeltaNiaState.success(""), role);
    }

    protected void onPaymentSuccess(WeltaNiaPay pay) {
        super.onPayment(WeltaNiaState.success(""), pay);
    }

    /**
     * A failed payment carries an empty message but still carries the order.
     */
    protected void onPaymentFailure(WeltaNiaPay pay) {
        super.onPayment(WeltaNiaState.failure(""), pay);
    }

    protected void onLogoutSuccess() {
        super.onLogout(WeltaNiaState.success(""));
    }
}
