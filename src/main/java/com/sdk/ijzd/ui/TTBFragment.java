/*
 * Pays an order with the account's platform coins. loadFromActivity copies the order from the host
 * activity's intent into the public fields. pay then sends those fields, with the user and app ids
 * held in XZSDKAppService, through ApiClient.payWithCoins on a background thread, and handles the
 * answer on the main thread. loadFromActivity must run before pay, because pay uses the stored
 * activity for the dialog, the request and the toasts. A result with code 1 goes to
 * ChargeActivity.paymentListener as a success and closes the host; any other result goes to that
 * listener as an error and to the NoNameListener.
 */
package com.sdk.ijzd.ui;

import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.DeviceUtil;
import sdk.lib.core.util.LoadingDialog;
import sdk.lib.core.util.ToastUtil;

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

/**
 * 平台币支付: reads the order from the host activity's intent ("paymoney" is in 平台币) and pays it
 * from the account's platform coins.
 */
public class TTBFragment extends BaseFragment {
    public Activity activity;
    public String roleId;
    public String serverId;
    public String productName;
    public String productDesc;
    public String attach;
    public String dateTime;
    public double money;
    public double payMoney;
    /**
     * Stays 1 (no discount) when the intent has no discount extra, because loadFromActivity reads
     * it with the default 1.0.
     */
    public double discount = 1;
    public NoNameListener listener;

    @Override
    public void initView() {
    }

    public void loadFromActivity(Activity activity) {
        this.activity = activity;
        Intent intent = activity.getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        // A missing money or paymoney extra reads as 0, and that 0 is sent as is.
        money = intent.getDoubleExtra("money", 0);
        payMoney = intent.getDoubleExtra("paymoney", 0);
        discount = intent.getDoubleExtra("discount", 1.0);
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        attach = intent.getStringExtra("attach");
        dateTime = intent.getStringExtra("dt");
    }

    public void setListener(NoNameListener listener) {
        this.listener = listener;
    }

    public void pay() {
        // Shown before the task starts and dismissed first in onPostExecute, so it closes on every
        // outcome.
        LoadingDialog.show(activity, "正在充值中...");
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... params) {
                return ApiClient.getInstance(activity).payWithCoins("ptb", payMoney, XZSDKAppService.userInfo.username,
                        XZSDKAppService.userInfo.trumpetusername, roleId, serverId, discount, money, XZSDKAppService.gameid,
                        DeviceUtil.getImei(activity), XZSDKAppService.appid, XZSDKAppService.agentid, productName,
                        productDesc, attach, dateTime);
            }

            @Override
            public void onPostExecute(ResultCode result) {
                LoadingDialog.dismiss();
                if (result == null) {
                    ToastUtil.show(activity, "服务端异常请稍后重试!");
                } else if (result.code == 1) {
                    PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
                    // The success report carries payMoney, the amount charged, not money.
                    paymentCallbackInfo.money = payMoney;
                    paymentCallbackInfo.msg = result.msg;
                    ChargeActivity.paymentListener.paymentSuccess(paymentCallbackInfo);
                    ToastUtil.show(activity, result.msg);
                    activity.finish();
                } else {
                    PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
                    paymentErrorMsg.code = result.code;
                    paymentErrorMsg.msg = result.msg;
                    paymentErrorMsg.money = payMoney;
                    ChargeActivity.paymentListener.paymentError(paymentErrorMsg);
                    // The failure path calls the listener, so setListener must be called before
                    // pay.
                    listener.noNameListener(result.msg);
                    ToastUtil.show(activity, result.msg);
                }
            }
        }.execute();
    }
}
