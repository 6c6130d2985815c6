/*
 * Starts a WeChat H5 payment for the host activity's order. loadFromActivity fills the public
 * fields from the intent. pay sends them through ApiClient.requestWXH5Order off the main thread,
 * then on the main thread either opens the returned page or reports the failure. The payment's
 * outcome does not come back here: WXH5SYHPayActivity answers the host's onActivityResult for
 * request code 200, with result 200 when the page says paid and 300 otherwise.
 */
package com.sdk.ijzd.ui;

import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.DeviceUtil;
import sdk.lib.core.util.ToastUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.sdk.ijzd.Base.BaseFragment;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.domain.NoNameListener;
import com.sdk.ijzd.domain.ResultCode;

/**
 * 微信H5支付: asks the server for a WeChat H5 order for the host activity's order and opens its pay
 * page in WXH5SYHPayActivity, for result 200 on the host.
 */
public class WXH5PayFragment extends BaseFragment {
    public Activity activity;
    public String roleId;
    public String serverId;
    public String productName;
    public String productDesc;
    public String attach;
    public String dateTime;
    public double money;
    public double payMoney;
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

    /**
     * No loading dialog is shown while the order request runs, unlike the coin payment.
     */
    public void pay() {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... params) {
                return ApiClient.getInstance(activity).requestWXH5Order("wx", payMoney, XZSDKAppService.userInfo.username,
                        XZSDKAppService.userInfo.trumpetusername, roleId, serverId, discount, money, XZSDKAppService.gameid,
                        DeviceUtil.getImei(activity), XZSDKAppService.appid, XZSDKAppService.agentid, productName,
                        productDesc, attach, dateTime);
            }

            @Override
            public void onPostExecute(ResultCode result) {
                if (result == null) {
                    // A null result only shows a toast; neither listener is called.
                    ToastUtil.show(activity, "服务端异常请稍后重试!");
                } else if ("1".equals(result.Msg)) {
                    Intent intent = new Intent(activity, WXH5SYHPayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mUrl", result.data);
                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent, 200);
                } else {
                    // On failure only the NoNameListener and a toast hear of it; no payment
                    // listener is told.
                    listener.noNameListener(result.msg);
                    ToastUtil.show(activity, result.msg);
                }
            }
        }.execute();
    }
}
