/*
 * Connects the zhaosySDK to the platform's channel hooks. Construction registers the channel as
 * its own lifecycle listener, and setSdkCode forces channel code FLAG with a fixed app key. onInit
 * must finish first, because the SDK object is only captured in the init callback and login, role
 * upload and payment all call through it. Each SDK callback is passed on to the inherited success
 * or failure hook, while the logout, exit, floating and lifecycle overrides only log.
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

import java.util.Arrays;

import sdk.zhaosy.sdk.zhaosySDK;

/**
 * 闲玩渠道
 */
public class XianWanChannel extends WeltaNiaChannel implements BRLifecycleListener {


    /**
     * Remains null until the zhaosySDK init callback delivers the instance.
     */
    private zhaosySDK sdkInstance;

    public XianWanChannel() {
        //添加所有渠道的生命周期
        addOnLifecycleListener(this);

        BRLogger.d("WELTANIA.CHANNEL: %s", TAG);
    }

    @Override
    protected void setSdkCode(String channelCode, String appKey) {
        // Ignores both arguments and always registers FLAG with the fixed app key "brxw_sdk".
        super.setSdkCode(FLAG, "brxw_sdk");
    }

    @Override
    public void onInit(WeltaNiaState result) {
        BRLogger.d("onInit...start...");

        // onInitSuccess is called only after sdkInstance is stored, so the login, role and payment
        // calls that follow it find the SDK set.
        zhaosySDK.Init(getActivity(), new zhaosySDK.ISDKInit() {
            @Override
            public void onInit(zhaosySDK sdk) {
                BRLogger.d("%s", sdk);
                sdkInstance = sdk;

                //调用成功方法，不能删除
                XianWanChannel.super.onInitSuccess();
            }
        });

        BRLogger.d("onInit....end....");
    }

    @Override
    public void onLogin(boolean auto) {
        BRLogger.d("onLogin...start...%s", String.valueOf(auto));

        // Depends on sdkInstance from onInit. auto is only logged, and only userid is passed to
        // onLoginSuccess, while username is logged.
        sdkInstance.login(new zhaosySDK.ISDKLogin() {
            @Override
            public void onSDK(String userid, String username) {
                BRLogger.d("%s %s", userid, username);

                 XianWanChannel.super.onLoginSuccess(userid);
            }
        });

        BRLogger.d("onLogin....end....");
    }

    @Override
    public void onUpRole(WeltaNiaState result, WeltaNiaRole roleInfo) {
        BRLogger.d("onUpRole...start...%s", BRJson.toJson(roleInfo));

        // Text fields that are null or empty are replaced with "无" before they reach the SDK.
        String roleId = fmtNull(roleInfo.getRoleId());
        String roleName = fmtNull(roleInfo.getRoleName());
        int serverId = BRUtils.fmtInt(roleInfo.getServerId());
        String serverName = fmtNull(roleInfo.getServerName());
        int eventType;
        // Maps the role event to the SDK code: online 1, create 2, offline 4, and any other event
        // 3.
        if (roleInfo.getRoleEvent() == WeltaNiaRole.Event.online) {
            eventType = 1;
        } else if (roleInfo.getRoleEvent() == WeltaNiaRole.Event.create) {
            eventType = 2;
        } else if (roleInfo.getRoleEvent() == WeltaNiaRole.Event.offline) {
            eventType = 4;
        } else {
            eventType = 3;
        }
        int roleLv = BRUtils.fmtInt(roleInfo.getRoleLevel());
        int vip = BRUtils.fmtInt(roleInfo.getVipLevel());
        String power = fmtNull(roleInfo.getRolePower());
        // No extra data is sent; the SDK always receives an empty string here.
        String extData = "";

        sdkInstance.upRole(roleId, roleName, serverId, serverName, eventType, roleLv, vip, power, extData, new zhaosySDK.ISDKUpRole() {
            @Override
            public void onUpRole(String errMsg) {
                // errMsg is only logged; the role is then reported through onUpRoleSuccess.
                BRLogger.d("%s", errMsg);

                //调用成功方法，不能删除
                XianWanChannel.super.onUpRoleSuccess(roleInfo);
            }
        });


        BRLogger.d("onUpRole....end....");
    }

    private String fmtNull(String str) {
        // TextUtils.isEmpty treats null and "" alike, so both become "无".
        return TextUtils.isEmpty(str) ? "无" : str;
    }

    @Override
    public void onPayment(WeltaNiaPay payData) {
        BRLogger.d("onPayment...start...%s", BRJson.toJson(payData));

        // The product price is divided by 100 in integer arithmetic. If fmtInt yields 650, the SDK
        // receives 6 and the remainder is dropped.
        int priceYuan = BRUtils.fmtInt(payData.getProductPrice()) / 100;
        int serverId = BRUtils.fmtInt(payData.getServerId());
        String roleId = fmtNull(payData.getRoleId());
        String roleName = fmtNull(payData.getRoleName());
        String orderNum = fmtNull(payData.getOrderNum());
        String productNum = fmtNull(payData.getProductId());

        sdkInstance.pay(priceYuan, serverId, roleId, roleName, productNum, orderNum, new zhaosySDK.ISDKPay() {
            @Override
            public void onPay(int errCode) {
                BRLogger.d("%d", errCode);

                // Only error code 100 counts as paid; every other code goes to onPaymentFailure
                // with the same order data.
                if (errCode == 100) {
                    //调用成功方法，不能删除
                    XianWanChannel.super.onPaymentSuccess(payData);
                } else {
                    //调用失败方法，不能删除
                    XianWanChannel.super.onPaymentFailure(payData);
                }
            }
        });

        BRLogger.d("onPayment....end....");
    }

    @Override
    public void onLogout(WeltaNiaState result) {
        // Logging only; super is not called, so the inherited logout forwarding does not run for
        // this channel.
        BRLogger.d("onLogout...start...");



        BRLogger.d("onLogout....end....");
    }

    @Override
    public void onExit() {
        // Logging only; the inherited exit dialog is not shown for this channel.
        BRLogger.d("onExit...start...");



        BRLogger.d("onExit....end....");
    }

    @Override
    public void onFloating(boolean shown) {
        // Logs the requested state; super is not called, so the inherited floating toggle does not
        // run.
        BRLogger.d("onFloating...start...%s", String.valueOf(shown));



    }


    /**
     * These lifecycle callbacks, received through the listener registered in the constructor, only
     * log their arguments.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        BRLogger.d("onActivityCreated...start...%s...%s", activity, savedInstanceState);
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
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        BRLogger.d("onActivitySaveInstanceState...start...%s...%s", activity, outState);

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        BRLogger.d("onActivityDestroyed...start...%s", activity);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Arrays are passed through Arrays.toString so their contents appear in the log instead of
        // object references.
        BRLogger.d("onRequestPermissionsResult...start...%d...%s...%s",
                requestCode,
                Arrays.toString(permissions),
                Arrays.toString(grantResults));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BRLogger.d("onActivityResult...start...%d...%d...%s", requestCode, resultCode, data);
    }

    @Override
    public void onConfiguration(Configuration newConfig) {
        BRLogger.d("onConfiguration...start...%s", newConfig);
    }


    /**
     * TAG labels the construction log line; FLAG is the channel code that setSdkCode registers.
     */
    static final String TAG = "闲玩";
    static final String FLAG = "brxw";
}
