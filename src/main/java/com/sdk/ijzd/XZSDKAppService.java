/*
 * Holds login state and account data in static fields that other SDK code reads and writes, and
 * runs as a started service. startService checks the running-services list and starts the service
 * only when this class is not listed. When started with a "login_success" extra, onStartCommand
 * queries the coin balance and the user center on a worker thread and stores the results in ttb
 * and djq. The service cannot be bound, and onStartCommand asks the system to restart it after it
 * is killed.
 */
package com.sdk.ijzd;

import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.ThreadManager;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.sdk.ijzd.domain.DeviceMsg;
import com.sdk.ijzd.domain.OnLoginListener;
import com.sdk.ijzd.domain.OnLogoutListener;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.domain.UserCenterBean;
import com.sdk.ijzd.domain.VHYXUserInfo;
import com.sdk.ijzd.util.Logger;

import java.util.List;

import org.json.JSONObject;

public class XZSDKAppService extends Service {
    public static boolean isLogin = false;
    public static boolean sms_flag = true;
    public static final String LOGIN_FAST_NAME = "login.txt";
    /**
     * Built once when the class loads, from the external storage root plus "/xz/".
     */
    public static final String LOGIN_FAST_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xz/";
    public static DeviceMsg dm;
    public static int isgift = 1;



    /**
     * 主题字段为 "wh" 时返回 true，其余返回 false
     */
    public static synchronized boolean getIsTypeTheme() {

        // Comparing from the literal keeps a null mTypeTheme from throwing; null, "xz" and any
        // other value all end up returning false.
        if ("wh".equals(mTypeTheme)) {

            return true;

        } else if ("xz".equals(mTypeTheme)) {

            return false;

        }

        return false;

    }

    /**
     * 切图的字段
     */
    public static String mTypeTheme;
    /**
     * 游戏名称
     */
    public static String mGameName;

    public static VHYXUserInfo userInfo;//用户信息
    public static String appid;//游戏ID
    public static String agentid;//渠道ID
    public static String gameid;
    public static String serverid;//服务器ID
    public static String sign;
    public static OnLoginListener mOnLoginListener = null;
    /** 注销回调: the game's, called when the player logs out in the user center */
    public static OnLogoutListener mOnLogoutListener = null;


    /*提示信息*/
    public static String notice;

    /*积分兑换比例*/
    public static String ttbrate;

    /*QQ和电话*/
    public static String service_qq, service_tel, service_q_Group;

    public static int ttb;

    public static int djq;

    /** The voucher balance as the user center's answer gives it; an empty one is 0. */
    public static void setDjq(String balance) {
        // The balance is parsed as a double and truncated, so "12.8" becomes 12. Text that is not
        // a number throws NumberFormatException, which the caller in onStartCommand catches.
        djq = TextUtils.isEmpty(balance) ? 0 : (int) Double.parseDouble(balance);
    }


    /**
     * 判断服务是否运行
     */
    public static boolean isServiceRunning(Context context ) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many entries as the system returns; newer Android versions
        // list only the caller's own services, which still covers this class.
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || serviceList.size() == 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // Matching is by fully qualified class name, so any running instance of this service
            // counts.
            if (serviceList.get(i).service.getClassName().equals(XZSDKAppService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    public static void startService(Context context) {
        if (!isServiceRunning(context)) {
            Intent it = new Intent(context, XZSDKAppService.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(it);
        } else {
            Logger.msg("startService:::cms服务在运行");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.msg("cms服务：：：：：onStartCommand");

        // A sticky service can be restarted with a null intent; the catch absorbs the resulting
        // NullPointerException and succ stays "", which skips the balance refresh.
        String succ = "";
        try {
            succ = intent.getStringExtra("login_success");//登录操作成功的通知
        } catch (Exception e) {
            e.printStackTrace();

        }
        if ("login_success".equals(succ)) {
            Logger.msg("succ  ==  login_success");
            // The coin query runs off the main thread, and its result replaces the static ttb; the
            // user center's call then gives the voucher balance, djq. Any failure, including a null
            // userInfo, is logged and leaves what is not yet learned unchanged.
            ThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("z", appid);
                        jsonObject.put("b", userInfo.username);
                        // ttb is written before the user-center call, so if that later call fails
                        // the new coin value is kept and djq is left unchanged.
                        ttb = ApiClient.getInstance(XZSDKAppService.this).queryCoins(jsonObject.toString());
                        JSONObject center = new JSONObject();
                        center.put("u", userInfo.username);
                        center.put("g", gameid);
                        center.put("f", agentid);
                        center.put("z", appid);
                        ResultCode bean = ApiClient.getInstance(XZSDKAppService.this).getUserCenter(center.toString());
                        // Only code 1 is taken as success, as elsewhere in these files; bean.data
                        // is JSON that is parsed into UserCenterBean to read the voucher balance.
                        if (bean != null && bean.code == 1) {
                            setDjq(new Gson().fromJson(bean.data, UserCenterBean.class).getDjq());
                        }

                    } catch (NullPointerException n) {
                        n.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }




        // START_STICKY has the system recreate the service after it is killed, which is why a null
        // intent has to be handled above.
        return START_STICKY;
    }

}
