/*
 * Runs a WeChat H5 payment for a game order. loadFromActivity copies the order fields from the
 * host activity's launch intent. payWithWeChat checks the network and that the com.tencent.mm
 * package is installed. requestOrder then asks the server for an order on a background thread. On
 * code 1 the returned URL is opened in WXH5SYHPayActivity with request code 200; otherwise the
 * listener and a toast report the server message. loadFromActivity must run before payWithWeChat,
 * since every step uses the stored activity. setListener must run before a failed order comes
 * back, because the listener is called without a null check.
 */
package com.sdk.ijzd.ui;

import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.AppUtil;
import sdk.lib.core.util.DeviceUtil;
import sdk.lib.core.util.ToastUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.sdk.ijzd.Base.BaseFragment;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.domain.NoNameListener;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.util.Logger;
import com.sdk.ijzd.util.MResource;
import com.sdk.ijzd.util.NetworkImpl;

public class HaiBeiWeChatFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, set only by loadFromActivity and used for toasts, the API client and starting
     * the payment page.
     */
    public Activity activity;
    public String roleId;//角色ID
    public String serverId;//服务器ID
    public String productName;//产品名称
    public String productDesc;//产品描述
    public String callbackUrl;//回调地址
    public String attach;//web服务器透传参数
    public String dateTime;
    /**
     * Multiplier sent with the order; it stays 1 unless the intent carries a "discount" extra.
     */
    public double discount = 1;
    public NoNameListener listener;

    @Override
    public void initView() {

    }

    /**
     * orderMoney, orderPayMoney and cid are inherited fields, not declared here. Missing extras
     * give null strings, 0 for both amounts and 1.0 for discount, so an intent without "money"
     * sends an order amount of 0.
     */
    public void loadFromActivity(Activity activity) {
        this.activity = activity;
        Intent intent = activity.getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        orderMoney = intent.getDoubleExtra("money", 0);
        orderPayMoney = intent.getDoubleExtra("paymoney", 0);
        discount = intent.getDoubleExtra("discount", 1.0);
        cid = intent.getStringExtra("cid");
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        dateTime = intent.getStringExtra("dt");
    }

    public void setListener(NoNameListener listener) {
        this.listener = listener;

    }


    //拉起微信支付方法
    public void payWithWeChat() {
        Logger.msg("确定微信支付");
        // The checks run in order, and a failed one shows its toast and stops, so requestOrder is
        // reached only when the device is online and WeChat is installed.
        if (!NetworkImpl.isNetWorkConneted(activity)) {
            //网络异常
            ToastUtil.show(activity, activity.getString(MResource.getIdByName(activity, "string","net_error")));
        }else if (AppUtil.isAppInstalled(activity,"com.tencent.mm")){
             requestOrder();
        } else {
            ToastUtil.show(activity, "请安装微信后再进行付款！");
        }
    }

    // 第一步请求微信支付订单
    public final void requestOrder() {
        // The network call runs in doInBackground, and onPostExecute runs on the main thread,
        // which is why the toasts and startActivityForResult are done there.
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... params) {
                try {
                    // Besides this fragment's fields, the request reads the logged-in user's
                    // username and trumpetusername and the game, app and agent ids from
                    // XZSDKAppService, so a user must already be logged in.
                    return ApiClient.getInstance(activity).requestHaiBeiOrder(
                            "wx",
                            orderPayMoney,
                            XZSDKAppService.userInfo.username,
                            XZSDKAppService.userInfo.trumpetusername,
                            roleId,
                            serverId,
                            discount,
                            orderMoney,
                            XZSDKAppService.gameid,
                            DeviceUtil.getImei(activity),
                            XZSDKAppService.appid,
                            XZSDKAppService.agentid,
                            productName,
                            productDesc,
                            callbackUrl,
                            attach,
                            cid,
                            dateTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a null XZSDKAppService.userInfo, becomes null here
                    // and is reported as the server error toast in onPostExecute.
                    return null;
                }
            }
            @Override
            public void onPostExecute(ResultCode result) {
                super.onPostExecute(result);

                if (result == null) {
                    ToastUtil.show(activity, "服务端异常请稍后重试!");
                    return;
                }
                if (result.code == 1) {
                    Logger.msg("本地服务器返回数据：：：：："  + result.msg);
                    Intent intent = new Intent(activity, WXH5SYHPayActivity.class);
                    Bundle bundle = new Bundle();
                    // result.data is handed to WXH5SYHPayActivity as the "mUrl" extra.
                    bundle.putString("mUrl", result.data);
                    intent.putExtras(bundle);
                    // Started from the host activity with request code 200, the value
                    // onActivityResult checks.
                    activity.startActivityForResult(intent, 200);
                }else {
                    // The listener receives the server message before the toast shows it.
                    listener.noNameListener(result.msg);
                    String msg = "本地服务器错误,生成预支付订单失败";
                    if (result != null){
                        msg = result.msg;
                    }
                    ToastUtil.show(activity, msg);
                }
            }
        }.execute();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Finishes the host activity when either the request code is 200 or the result code is
        // 300; one match alone is enough.
        if (requestCode == 200 || resultCode == 300) {
            activity.finish();
        }
    }


    @Override
    public void onClick(View v) {

    }
}
