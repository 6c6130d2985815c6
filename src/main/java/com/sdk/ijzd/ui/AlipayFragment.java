/*
 * loadFromActivity must run before pay: it sets the activity and the amounts that the request, the
 * Alipay step and the callbacks use. pay asks the server on a background thread. Code 1 passes the
 * order string in data to startAlipay, any other code goes to the NoNameListener and a toast, and
 * a null reply only shows a toast. startAlipay reports through ChargeActivity's static
 * paymentListener, giving payMoney as the amount.
 */
package com.sdk.ijzd.ui;

import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.DeviceUtil;
import sdk.lib.core.util.ThreadManager;
import sdk.lib.core.util.ToastUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;
import com.sdk.ijzd.Base.BaseFragment;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.activity.ChargeActivity;
import com.sdk.ijzd.domain.NoNameListener;
import com.sdk.ijzd.domain.PayResult;
import com.sdk.ijzd.domain.PaymentCallbackInfo;
import com.sdk.ijzd.domain.PaymentErrorMsg;
import com.sdk.ijzd.domain.ResultCode;

import java.util.Map;

/**
 * 支付宝支付: asks the server for an Alipay order for the host activity's order and pays it with
 * PayTask; resultStatus "9000" is paid, anything else is not. Either way the game hears and the
 * cashier closes.
 */
public class AlipayFragment extends BaseFragment {
    public Activity activity;
    public String roleId;
    public String serverId;
    public String productName;
    public String productDesc;
    public String attach;
    public String dateTime;
    public double money;
    /**
     * payMoney is the figure both callbacks report; money and discount go only into the order
     * request.
     */
    public double payMoney;
    /**
     * Defaults to 1, the same fallback loadFromActivity uses when the discount extra is missing.
     */
    public double discount = 1;
    public NoNameListener listener;

    @Override
    public void initView() {
    }

    /**
     * A missing extra becomes null, 0 or 1.0, so the call fills every field even when the intent
     * lacks some extras.
     */
    public void loadFromActivity(Activity activity) {
        this.activity = activity;
        Intent intent = activity.getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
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
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... params) {
                // The request sends the user and sub-account names, the role, the server, both
                // amounts, the discount, the device IMEI and the app, game and agent ids.
                return ApiClient.getInstance(activity).requestAlipayOrder("zfb", payMoney, XZSDKAppService.userInfo.username,
                        XZSDKAppService.userInfo.trumpetusername, roleId, serverId, discount, money, XZSDKAppService.gameid,
                        DeviceUtil.getImei(activity), XZSDKAppService.appid, XZSDKAppService.agentid, productName,
                        productDesc, attach, dateTime);
            }

            @Override
            public void onPostExecute(ResultCode result) {
                // A null result only shows a toast: no listener hears about it and the cashier
                // stays open. The other-code branch calls the NoNameListener, so setListener must
                // run first.
                if (result == null) {
                    ToastUtil.show(activity, "服务端异常请稍后重试!");
                } else if (result.code == 1) {
                    startAlipay(result.data);
                } else {
                    listener.noNameListener(result.msg);
                    ToastUtil.show(activity, result.msg);
                }
            }
        }.execute();
    }

    /** payV2 blocks, so it runs on a pool thread; its result comes back on the main thread. */
    public final void startAlipay(final String orderInfo) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Passing true asks Alipay's PayTask to show its own loading view while it works.
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Putting the literal first means a null status counts as failure, so a
                        // null status or any code other than 9000 reaches paymentError with the
                        // same payMoney.
                        if ("9000".equals(new PayResult(result).getResultStatus())) {
                            PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
                            paymentCallbackInfo.money = payMoney;
                            paymentCallbackInfo.msg = "支付成功";
                            ChargeActivity.paymentListener.paymentSuccess(paymentCallbackInfo);
                        } else {
                            PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
                            paymentErrorMsg.msg = "支付失败";
                            paymentErrorMsg.money = payMoney;
                            ChargeActivity.paymentListener.paymentError(paymentErrorMsg);
                        }
                        // Finishing here closes the cashier after either callback, so the game has
                        // the result before the page goes away.
                        activity.finish();
                    }
                });
            }
        });
    }
}
