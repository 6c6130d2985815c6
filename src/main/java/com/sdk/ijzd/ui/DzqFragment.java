/*
 * Pays for an order with voucher balance: getVoucher copies the order details from the host
 * activity's intent and keeps that activity as context, and deal_charge then checks the amount
 * against the balance held by XZSDKAppService before charging in the background. Success and
 * failure are both reported to ChargeActivity.paymentListener. Success also restarts the SDK
 * service and closes the activity, while failure additionally goes to the listener set through
 * setListener. getVoucher must run before deal_charge, which uses the context, activity and
 * amounts it stores.
 */
package com.sdk.ijzd.ui;

import sdk.lib.core.util.LoadingDialog;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.ToastUtil;
import sdk.lib.core.util.DeviceUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.sdk.ijzd.Base.BaseFragment;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.activity.ChargeActivity;
import com.sdk.ijzd.domain.NoNameListener;
import com.sdk.ijzd.domain.PaymentCallbackInfo;
import com.sdk.ijzd.domain.PaymentErrorMsg;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.util.Logger;

public class DzqFragment extends BaseFragment {
    public double money;
    public String roleId;
    public String serverId;
    public String attach;
    public String callbackUrl;
    public String productDesc;
    public String productName;
    public double payMoney;
    public NoNameListener listener;
    public Activity activity;

    @Override
    public void initView() {
    }

    /**
     * Extras missing from the intent leave the strings null and both amounts at 0.
     */
    public void getVoucher(Activity activity) {
        this.activity = activity;
        context = activity;
        Intent intent = activity.getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        money = intent.getDoubleExtra("money", 0);
        Logger.msg("DZQ charge_money" + money);
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        payMoney = intent.getDoubleExtra("paymoney", 0);
    }

    public void setListener(NoNameListener noNameListener) {
        this.listener = noNameListener;
    }

    public void deal_charge() {
        // Checks the balance first, then a minimum of 1: with a balance of 10, a payMoney of 20
        // reports too little balance, 0.5 reports the minimum, and only amounts from 1 to 10 send
        // a request.
        if (payMoney <= XZSDKAppService.djq) {
            if (payMoney < 1) {
                ToastUtil.show(context, "代金券支付不能小于1");
            } else {
                LoadingDialog.show(context, "正在充值中...");
                new AsyncTask<Void, Void, ResultCode>() {
                    @Override
                    public ResultCode doInBackground(Void... params) {
                        // Charges with the djq method for payMoney, not the money extra, along
                        // with device, app, user and order details.
                        return ApiClient.getInstance(context).charge("djq", payMoney, DeviceUtil.getImei(context),
                                XZSDKAppService.appid, XZSDKAppService.agentid, XZSDKAppService.userInfo.username,
                                XZSDKAppService.userInfo.trumpetusername, roleId, serverId,
                                XZSDKAppService.gameid, productName, productDesc, attach, callbackUrl);
                    }

                    @Override
                    public void onPostExecute(ResultCode result) {
                        try {
                            LoadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A null result only shows a toast; neither payment callback fires.
                        if (result == null) {
                            ToastUtil.show(context, "服务端异常请稍后重试!");
                        } else if (result.code == 1) {
                            PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
                            paymentCallbackInfo.money = payMoney;
                            paymentCallbackInfo.msg = result.msg;
                            ChargeActivity.paymentListener.paymentSuccess(paymentCallbackInfo);
                            ToastUtil.show(activity, result.msg);
                            // Restarts XZSDKAppService with a login_success extra before closing
                            // the payment activity.
                            Intent intent = new Intent(context, XZSDKAppService.class);
                            intent.putExtra("login_success", "login_success");
                            context.startService(intent);
                            activity.finish();
                        } else {
                            PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
                            paymentErrorMsg.code = result.code;
                            paymentErrorMsg.msg = result.msg;
                            paymentErrorMsg.money = payMoney;
                            ChargeActivity.paymentListener.paymentError(paymentErrorMsg);
                            // setListener must have been called before a failing charge reaches
                            // this call.
                            listener.noNameListener(result.msg);
                            ToastUtil.show(activity, result.msg);
                        }
                    }
                }.execute();
            }
        } else {
            ToastUtil.show(context, "代金券余额不足，请前往盒子获取");
        }

    }
}
