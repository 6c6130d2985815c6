/*
 * A demo screen drives the SDK manager through four buttons: login, top-up, role report and
 * logout. onCreate gets the manager singleton, looks up the layout and button ids by name at run
 * time, and routes every click to onClick, which tells the buttons apart by view id. Login results
 * arrive on the shared loginListener field. The top-up path reads the static login flag on the app
 * service before it opens a payment dialog. The back key needs two presses within two seconds to
 * recycle the SDK and exit, and the floating view is shown on resume and hidden on stop.
 */
package com.sdk.ijzd;

import sdk.lib.core.util.ToastUtil;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sdk.ijzd.dialog.Pay_Dialog;
import com.sdk.ijzd.domain.LoginErrorMsg;
import com.sdk.ijzd.domain.LogincallBack;
import com.sdk.ijzd.domain.OnLoginListener;
import com.sdk.ijzd.domain.OnPaymentListener;
import com.sdk.ijzd.domain.PayListener;
import com.sdk.ijzd.domain.PaymentCallbackInfo;
import com.sdk.ijzd.domain.PaymentErrorMsg;
import com.sdk.ijzd.util.Logger;
import com.sdk.ijzd.util.MResource;
import com.sdk.ijzd.util.SaveUserInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKActivity extends Activity implements View.OnClickListener {
    public XZSDKManager sdkManager;
    public Button btnLogin;
    public Button btnCharger;
    public Button btnRole;
    public Button btnLogout;
    public Pay_Dialog payDialog;
    /**
     * Starting at 0 means the first back press always finds more than 2000 ms elapsed, so it only
     * shows the hint.
     */
    public long lastBackPressTime = 0L;
    /**
     * Passed to showLogin on every login tap; both callbacks only log, so the activity keeps no
     * login state of its own.
     */
    public OnLoginListener loginListener = new OnLoginListener() {
        @Override
        public void loginError(LoginErrorMsg errorMsg) {
            Log.d("登录回调","登录失败"+errorMsg.msg);
        }
        @Override
        public void loginSuccess(LogincallBack callBackMsg) {
            String sign = callBackMsg.sign;//登录标识
            long time = callBackMsg.logintime;//登录时间
            String username = callBackMsg.username;//用户名
            Log.d("登录回调","登录成功");
            Log.d("登录回调","sign:"+sign+"login_time:"+time+"username:"+username);

        }

    };

    @Override
    public void onClick(View view) {
        // Each branch compares the tapped view's id with one button's id, and a branch is skipped
        // if its button field is null.
        if (btnLogin != null && btnLogin.getId() == view.getId()) {
            // 登录按钮
            //快速登录
            // The quick-login choice comes from the saved boolean under "QuickLogin".
            sdkManager.showLogin(this, SaveUserInfoManager.getInstance(this).getBoolean("QuickLogin"),loginListener);

        } else if (btnCharger != null && btnCharger.getId() == view.getId()) {
            // 充值按钮
            if (!XZSDKAppService.isLogin) {
                //还没有登录
                Toast.makeText(SDKActivity.this, "请先登录!", Toast.LENGTH_SHORT).show();
                // Without a login the dialog is never created, so no payment can start from this
                // screen.
                return;
            }

            // A fresh dialog reference is stored on each click, and the listener reads the field
            // when a button is tapped.
            payDialog = Pay_Dialog.getInstance(SDKActivity.this);
            payDialog.setClickListener(new PayListener() {
                @Override
                public void doCancel() {
                    payDialog.dismiss();
                }

                @Override
                public void doSure(String amount) {
                    // TextUtils.isEmpty covers null and "", so an empty entry is sent as "0.1".
                    // Any other text goes to showPay unchanged, and showPay's own number check
                    // decides whether a charge screen opens.
                    if (TextUtils.isEmpty(amount) || "".equals(amount)) {
                        amount = "0.1";
                    }
                    // Arguments in order are role id, amount, server id "2", product name,
                    // description and attach.
                    sdkManager.showPay(getApplication(),"方天画戟",amount,//金额
                            "2","方天画戟削苹果","金币","方天画戟",

                            new OnPaymentListener() {
                                @Override
                                public void paymentSuccess(PaymentCallbackInfo callBackMsg) {
                                    double money = callBackMsg.money;//充值金额
                                    String msg = callBackMsg.msg;//提示消息
                                    Log.d("充值回调","充值成功回调");
                                }
                                @Override
                                public void paymentError(PaymentErrorMsg errorMsg) {
                                    int code = errorMsg.code;//充值错误错误码
                                    double money = errorMsg.money;//充值失败金额
                                    String msg = errorMsg.msg;//错误信息提示

                                    Log.d("充值回调","充值失败回调");
                                }

                            });
                    // Dismissed as soon as showPay returns, because showPay fetches the pay config
                    // asynchronously and opens the charge screen later on its own.
                    payDialog.dismiss();
                }
            });
        } else if (btnRole != null && btnRole.getId() == view.getId()) {
            // 上报玩家信息按钮
            //JSONObject params  可选参数
            try {
                JSONObject params = new JSONObject();
                // Extra fields travel in the optional params object alongside the fixed role
                // values.
                params.put("time", "2021911");
                sdkManager.setRoleDate(this, "caobawang158", "草霸王", "10",
                        "1区", "cms",params);

            } catch (JSONException e) {
                // If building params fails, the exception is printed and no role report is sent.
                e.printStackTrace();
            }


        } else if (btnLogout != null && btnLogout.getId() == view.getId()) {
            // 注销按钮
            sdkManager.recycle();

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns the one shared manager; only the first call starts the service and runs init.
        sdkManager = XZSDKManager.getInstance(this);//实例化
        // The layout and view ids are resolved from resource names through MResource rather than
        // compile-time R constants.
        setContentView(MResource.getIdByName(getApplication(), "layout", "activity_sdk"));
        btnLogin = findViewById(MResource.getIdByName(getApplication(), "id", "btn_login"));
        btnLogin.setOnClickListener(this);
        btnCharger = findViewById(MResource.getIdByName(getApplication(), "id", "btn_charger"));
        btnCharger.setOnClickListener(this);
        btnRole = findViewById(MResource.getIdByName(getApplication(), "id", "btn_role"));
        btnRole.setOnClickListener(this);
        btnLogout = findViewById(MResource.getIdByName(getApplication(), "id", "btn_logout"));
        btnLogout.setOnClickListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down action is handled, and returning true consumes it so the default back
        // handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 两次返回键间隔超过 2 秒时只提示，否则退出
            long currentBackPressTime = System.currentTimeMillis();

            // Example: with presses at 10000 ms and 11500 ms the gap is 1500, which is not over
            // 2000, so the app exits. With presses at 10000 ms and 12500 ms the hint shows again
            // and the timer restarts.
            if (currentBackPressTime - lastBackPressTime > 2000) {

                ToastUtil.show(getApplication(),"再按一次退出程序");

                lastBackPressTime = System.currentTimeMillis();

            } else {

                Logger.msg("两次返回键退出");
                // recycle records the logout and starts the logout request before the activity
                // finishes and the process ends.
                sdkManager.recycle();
                this.finish();
                System.exit(0);
            }

            return true;

        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onResume() {
        super.onResume();
        // sdkManager is set in onCreate, and the null check covers any call before that.
        if (sdkManager != null) {
            sdkManager.showFloatView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (sdkManager != null) {
            sdkManager.hideFloatView();
        }
    }
}
