/*
 * Requests a WeChat H5 payment order through requestSDePayOrder and opens the returned URL in
 * WXH5SYHPayActivity. loadFromActivity copies the order data from the host activity's launch
 * intent. payWithWeChat checks the network and that com.tencent.mm is installed. requestOrder then
 * posts the order on a background thread and handles the reply on the main thread.
 * loadFromActivity must be called first, and setListener before a failed reply arrives, since the
 * listener is called without a null check.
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

import com.sdk.ijzd.Base.BaseFragment;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.domain.NoNameListener;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.util.Logger;
import com.sdk.ijzd.util.MResource;
import com.sdk.ijzd.util.NetworkImpl;

public class SDePayFragment extends BaseFragment {
    public Activity activity;
    public String roleId;//角色ID
    public String serverId;//服务器ID
    public String productDesc;//产品描述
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
     * orderMoney, orderPayMoney and cid are inherited fields. Missing extras give null strings, 0
     * for both amounts and 1.0 for discount.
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
        intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        attach = intent.getStringExtra("attach");
        dateTime = intent.getStringExtra("dt");
    }

    public void setListener(NoNameListener listener) {
        this.listener = listener;

    }
    //拉起微信支付方法
    public void payWithWeChat() {
        Logger.msg("确定微信支付");
        // Only a device that is online and has WeChat installed reaches requestOrder; otherwise a
        // toast names the check that failed.
        if (!NetworkImpl.isNetWorkConneted(activity)) {
            //网络异常
            ToastUtil.show(activity, activity.getString(MResource.getIdByName(activity, "string","net_error")));
        } else if (AppUtil.isAppInstalled(activity,"com.tencent.mm")){
            requestOrder();
        } else {
            ToastUtil.show(activity, "请安装微信后再进行付款！");
        }
    }

    // 第一步请求微信支付订单
    public void requestOrder() {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... params) {
                try {
                    // The logged-in username is sent in two parameter positions. The trumpet
                    // username and the game, app and agent ids also come from XZSDKAppService, so
                    // a user must already be logged in.
                    return ApiClient.getInstance(activity).requestSDePayOrder(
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
                            XZSDKAppService.userInfo.username,
                            productDesc,
                            attach,
                            dateTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a null XZSDKAppService.userInfo, becomes null and
                    // is shown as the server error toast in onPostExecute.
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
                // result.data is handed to WXH5SYHPayActivity as the "mUrl" extra.
                if (result.code == 1) {
                    Intent intent = new Intent(activity, WXH5SYHPayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mUrl", result.data);
                    intent.putExtras(bundle);
                    // Started from the host activity with request code 200; this fragment does not
                    // override onActivityResult to handle the result.
                    activity.startActivityForResult(intent, 200);
                }else {
                    // The toast shows the server message before the listener receives it, the
                    // reverse order from HaiBeiWeChatFragment.
                    ToastUtil.show(activity, result.msg);
                    listener.noNameListener(result.msg);
                }
            }
        }.execute();

    }
}
