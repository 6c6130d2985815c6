/*
 * The entry point the game calls for login, payment, role reporting, logout and the floating view.
 * getInstance keeps one instance and the first context in static fields; construction starts the
 * app service and runs init, which sets up the core library and calls ApiClient.initialize on a
 * worker thread. Each public flow checks the network and/or the static login flag on
 * XZSDKAppService. It then either launches an SDK activity by intent or runs an ApiClient call in
 * an AsyncTask and handles the result on the main thread. recycle records a logout time, calls the
 * logout API, then clears the login flag and stops the service.
 */
package com.sdk.ijzd;

import sdk.lib.core.manager.SdkManager;
import sdk.lib.core.store.AccountStore;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.AppUtil;
import sdk.lib.core.util.InitManager;
import sdk.lib.core.util.ThreadManager;
import sdk.lib.core.util.ToastUtil;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.sdk.ijzd.activity.ChargeActivity;
import com.sdk.ijzd.activity.SDKLoginActivity;
import com.sdk.ijzd.domain.OnLoginListener;
import com.sdk.ijzd.domain.OnPaymentListener;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.util.Logger;
import com.sdk.ijzd.util.NetworkImpl;
import com.sdk.ijzd.util.SaveUserInfoManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class XZSDKManager {
    public static XZSDKManager instance = null;

    /**
     * Holds only the context from the first getInstance call; contexts passed later are ignored by
     * init, recycle and showFloatView.
     */
    public static Context mContext;

    public Intent pay_int;

    /**
     * Starts at 1.0 and keeps the last value from a successful config fetch, so a failed fetch
     * reuses the previous discount.
     */
    public double discount=1.0;


    public XZSDKManager(Context context) {
        XZSDKAppService.startService(context);
        init();
    }

    public static XZSDKManager getInstance(Context context) {
        if (instance == null) {
            // Set before the constructor runs because init reads mContext rather than its
            // parameter.
            mContext = context;
            instance = new XZSDKManager(context);
        }
        return instance;
    }
    public void showLogin(Context context, boolean isShowQuickLogin, OnLoginListener listener) {
        // The float view is removed before the login screen opens.
        removeFloatView();
        //登录回调监听
        XZSDKAppService.mOnLoginListener = listener;
        if (!NetworkImpl.isNetWorkConneted(context)) {
            ToastUtil.show(context,"网络连接错误，请检查查网络连接!");
            // Without a network the login screen still opens, but quick login is forced off
            // whatever the caller passed.
            Intent loginIntent = new Intent(context, SDKLoginActivity.class);
            loginIntent.putExtra("isShowQuickLogin", false);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(loginIntent);
            return;
        }
        Intent loginIntent = new Intent(context, SDKLoginActivity.class);
        Bundle data = new Bundle();
        // Same extra key as in the offline branch, here carried in a Bundle with the caller's
        // value.
        data.putBoolean("isShowQuickLogin", isShowQuickLogin);
        loginIntent.putExtras(data);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(loginIntent);

    }

    public void showPay(final Context context, final String roleid, String money,

                         String serverid, String productname, String productdesc, String attach,

                         final OnPaymentListener paymentListener) {
        if (!NetworkImpl.isNetWorkConneted(context)) {
            ToastUtil.show(context,"网络连接错误，请检查查网络连接!");
            return;
        }
        if (!XZSDKAppService.isLogin) {
            ToastUtil.show(context,"请先登录!");
            return;
        }
        // The pattern accepts only digits with at most one dot, so values like "-1", "1e3" or "1.2.3"
        // stop here with a toast and no listener callback.
        if (money == null || "".equals(money) || !money.matches("[0-9]+\\.?[0-9]*|\\.[0-9]+")) {
            ToastUtil.show(context,"请输入金额,金额为数字");
            return;
        }
        // Once the pattern has matched, parsing cannot fail: "5." gives 5.0 and ".5" gives 0.5.
        final double moneyValue = Double.parseDouble(money);
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... voids) {
                // Runs off the main thread; the result is handled in onPostExecute on the main
                // thread.
                return ApiClient.getInstance(context).fetchPayConfig();
            }
            @Override
            public void onPostExecute(ResultCode code) {
                // On a null result no charge screen opens and the payment listener is never
                // called.
                if (code == null) {
                    return;
                }
                // A code other than 1 still opens the charge screen, using whatever discount is
                // already stored.
                if (code.code == 1) {//充值信息获取成功
                    discount=code.discount;
                    Logger.msg("折扣"+code.discount);
                }
                pay_int = new Intent(context, ChargeActivity.class);
                pay_int.putExtra("discount",discount);
                pay_int.putExtra("roleid", roleid);
                pay_int.putExtra("money", moneyValue);
                pay_int.putExtra("serverid", serverid);
                pay_int.putExtra("productname", productname);
                pay_int.putExtra("productdesc", productdesc);
                pay_int.putExtra("fcallbackurl", "");
                pay_int.putExtra("attach", attach);
                pay_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The listener is handed over through a static field, so a second showPay replaces
                // the first caller's listener.
                ChargeActivity.paymentListener = paymentListener;
                context.startActivity(pay_int);
            }
        }.execute();

    }
    private void addFloat() {
        // Only logs whether the user is logged in.
        Logger.msg(XZSDKAppService.isLogin ? "浮点启动" : "没登录");

    }

    private void init() {
        InitManager.getInstance().init(mContext,"");
        AppUtil.setup(mContext);
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
              ApiClient.getInstance(mContext).initialize();
            }
        });
    }
    private void removeFloatView(){
        SdkManager.getInstance().removeFloatView();
    }
    public void showFloatView(){
        // Depends on the static context that getInstance stored.
        if(mContext==null){
            return;
        }
        SdkManager.getInstance().showFloatView();
    }
    public void hideFloatView(){
        SdkManager.getInstance().hideFloatView();
    }
    public void recycle() {
        Logger.msg("回收资源");
        //退出登录操作
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String time = df.format(new Date(System.currentTimeMillis()));// new Date()为获取当前系统时间
        String username;
        // When logged in, the name comes from the current userInfo and null becomes "". Otherwise
        // it comes from the last stored account, or "" if there is none.
        if (XZSDKAppService.isLogin) {
            username = XZSDKAppService.userInfo.username;
            if (username == null) {
                username = "";
            }
        } else {
            username = AccountStore.getInstance(mContext).getLastAccount() != null ? AccountStore.getInstance(mContext).getLastAccount().username : "";
        }

        // Reached with null only when the last stored account has a null username; then nothing is
        // saved and no logout is sent.
        if (username == null) {
            return;
        }
        if (!username.equals("")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("username", username);
                jsonObject.put("time", time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stored as a JSON string under "logout_time", with the name and a "yyyy-MM-dd
            // HH:mm:ss" time.
            SaveUserInfoManager.getInstance(mContext).save("logout_time", jsonObject.toString());
        }

        // The logout request runs only when userInfo is set; otherwise the login flag, float view
        // and service are left as they are.
        if (XZSDKAppService.userInfo != null) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... voids) {
                    ApiClient.getInstance(mContext).logout(XZSDKAppService.userInfo.outInfoToJson().toString());
                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // The login flag is cleared only after the request returns, on the main
                    // thread.
                    XZSDKAppService.isLogin = false;
                    Logger.msg("退出登录");
                    removeFloatView();
                    mContext.stopService(new Intent(mContext, XZSDKAppService.class));

                }
            }.execute();
        }
    }

    public void setRoleDate(final Context context, final String roleid, String rolename, String rolelevel, String serverid, String servername, final JSONObject params) {

        // When not logged in, only a toast is shown and no request is made.
        if (XZSDKAppService.isLogin) {
            new AsyncTask<Void, Void, JSONObject>() {
                @Override
                public JSONObject doInBackground(Void... voids) {
                    return ApiClient.getInstance(context).uploadRoleInfo(roleid, rolename, rolelevel, serverid, servername,params);
                }

                @Override
                public void onPostExecute(JSONObject jsonObject) {
                    try {
                        // Only code 1 is logged; other codes are silent, and a response without a
                        // code is printed by the catch.
                        if (jsonObject.getInt("code") == 1) {
                            Logger.msg("角色信息设置成功!");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        } else {
            ToastUtil.show(context,"请先登录!");

        }
    }

}
