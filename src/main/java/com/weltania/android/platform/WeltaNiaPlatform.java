/*
 * Sets up the base channel that specific channels override. Construction stores the channel code
 * and app key in ConfigHolder. The class offers helpers for the current Activity and Application,
 * lifecycle listeners, HTTP calls, main-thread work, custom params and meta-data. It also supplies
 * default handlers for protocol, login, role upload, payment, logout and exit. The result-style
 * overloads forward their state to AppContextHolder, and the start-style ones show built-in
 * dialogs or do nothing until a channel overrides them. The static instance field always points to
 * the platform constructed last.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.brplug.base64.Base64;
import okhttp3.Response;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.ActivityContextHolder;
import com.weltania.android.core.AppContextHolder;
import com.weltania.android.core.ConfigHolder;
import com.weltania.android.data.BRLoginResult;
import com.weltania.android.data.WeltaNiaConfig;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.ui.BRUIFloating;
import com.weltania.android.ui.ExitDialog;
import com.weltania.android.ui.LoginDialog;
import com.weltania.android.ui.ProtocolDialog;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRShared;
import com.weltania.android.utils.BRUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * sdk渠道的基础实现类,渠道在此基础上实现
 */
public class WeltaNiaPlatform {

    /**
     * Request styles for onReqRedirect; only the mode string reaches the server, as the "type"
     * parameter.
     */
    enum ReqMode {
        postJson("postJson"),
        postForm("postForm"),
        get("get");
        String mode;

        ReqMode(String mode) {
            this.mode = mode;
        }

    }


    /**
     * 实名认证状态
     */
    enum PiStatus {
        unknown(0),

        success(1),

        process(2),

        failure(3);

        /**
         * Numeric code sent as "piStatus" by onSendIdentify; for example, process is posted as 2.
         */
        int code;

        PiStatus(int code) {
            this.code = code;
        }
    }


    /**
     * Passes the default channel code, which makes setSdkCode look for a walle channel before
     * falling back to that code.
     */
    public WeltaNiaPlatform() {
        this("yxchannelmain", "sampleVendor");
    }

    /**
     * 当前的渠道,平台自己的界面把结果交给它
     */
    public static WeltaNiaPlatform instance;

    public WeltaNiaPlatform(String channelCode, String appKey) {
        // instance is assigned before setSdkCode runs. Because setSdkCode can be overridden, a
        // subclass version runs here, before the subclass's own field initializers and constructor
        // body.
        instance = this;
        setSdkCode(channelCode, appKey);
    }

    /**
     * Stores the raw channel code and app key, then resolves the effective channel code that
     * ConfigHolder keeps alongside the raw one.
     */
    protected void setSdkCode(String channelCode, String appKey) {
        ConfigHolder.getInstance().setChannel(channelCode);
        ConfigHolder.getInstance().setAppKey(appKey);

        String chlCode;
        //渠道类型,优先从walle获取渠道信息，如果渠道信息不存在，则使用传入的渠道
        if (TextUtils.equals(channelCode, "yxchannelmain")) {
            String channel = BRUtils.getWalleChannel(getContext(), WeltaNiaConfig.walleChannel);
            if (!TextUtils.isEmpty(channel)) {
                chlCode = channel;
            } else {
                chlCode = channelCode;
            }
        } else {
            chlCode = channelCode;
        }

        ConfigHolder.getInstance().setChannelCode(chlCode);
    }

    /**
     * 获取当前的activity
     *
     * @return Activity
     */
    protected static Activity getActivity() {
        return ActivityContextHolder.getCurrentActivity();
    }

    /**
     * 获取当前的Application
     * <p>
     * 常用于获取当前应用的上下文信息使用
     *
     * @return Application
     */
    protected static Application getContext() {
        return AppContextHolder.getApplication();
    }


    /**
     * 添加一个生命周期回调
     * 在不需要时，请调用removeLifecycleListener移除
     *
     * @param listener 回调
     */
    protected void addOnLifecycleListener(BRLifecycleListener listener) {
        ActivityContextHolder.getInstance().addLifecycleListener(listener);
    }

    protected void removeLifecycleListener(BRLifecycleListener listener) {
        ActivityContextHolder.getInstance().removeLifecycleListener(listener);
    }

    /**
     * http的get请求
     *
     * @param url      请求的地址
     * @param params   参数信息
     * @param response 请求结果回调
     */
    protected static void httpGet(String url, BRHashMap params, BRHttpListener response) {
        BRUtils.httpGet(url, params, response);
    }

    /**
     * http的post请求
     *
     * @param url      请求的地址
     * @param params   请求的参数
     * @param response 回调的信息
     */
    protected static void httpPost(String url, BRHashMap params, BRHttpListener response) {
        BRUtils.httpPost(url, params, response);
    }

    /**
     * @param openId   平台openId
     * @param realName 真实姓名
     * @param idNum    身份证号
     * @param pi       pi
     * @param piStatus 认证状态
     * @param result   上报结果回调
     */
    protected static void onSendIdentify(String openId, String realName, String idNum, String pi, PiStatus piStatus, BRValueListener<Boolean> result) {
        // Builds the identify report; openId, name, ID number and pi go in as given, with no
        // checks here.
        BRHashMap params = new BRHashMap("platformOpenId", openId);
        params.put("realName", realName);
        params.put("identify", idNum);
        params.put("pi", pi);
        params.put("piStatus", piStatus.code);

        String apiUrl = ConfigHolder.buildUrl("/game/sdk/identify");
        httpPost(apiUrl, params, new BRHttpListener() {
            @Override
            protected void onSuccess(Response response) throws Throwable {
                // The caller is told true only after checkSuccess returns a body; the body's data
                // is logged after the callback.
                Body body = checkSuccess(response);
                result.onValue(true);

                BRLogger.d(String.valueOf(body.getData()));
            }

            @Override
            protected void onFailure(Throwable error, String message) {
                // A failed request reports false to the caller, and the error is logged
                // afterwards.
                result.onValue(false);

                BRLogger.w(error, message);
            }
        });
    }

    protected static void onReqRedirect(String url, ReqMode type, Map<String, String> headers, Map<String, String> data, BRValueListener<String> onSuccess, BRValueListener<String> onFailure) {
        // A map that BRUtils.isEmpty rejects is sent as an empty string rather than "{}".
        String headersParam = BRUtils.isEmpty(headers) ? "" : new JSONObject(headers).toString();
        String dataParams = BRUtils.isEmpty(data) ? "" : new JSONObject(data).toString();
        String apiUrl = ConfigHolder.buildRedirectUrl("/handle_request");

        // url, headers and data are each Base64-encoded before posting to the redirect endpoint;
        // the mode goes as plain text.
        BRHashMap params = new BRHashMap("url", Base64.encode(url));
        params.put("headers", Base64.encode(headersParam));
        params.put("data", Base64.encode(dataParams));
        params.put("type", type.mode);
        httpPost(apiUrl, params, new BRHttpListener() {
            @Override
            protected void onSuccess(Response response) throws Throwable {
                // The proxied response comes back Base64-encoded under "urlResData" inside the
                // success body's data and is decoded before being handed to onSuccess.
                String result = Base64.decode(checkSuccess(response).getData().getString("urlResData"));
                BRLogger.d(result);
                onSuccess.onValue(result);
            }

            @Override
            protected void onFailure(Throwable error, String message) {
                // onFailure receives only the message text; the Throwable is only logged.
                onFailure.onValue(message);
                BRLogger.w(error, message);
            }
        });
    }

    /**
     * 切回主线程
     *
     * @param worker 切换后执行的方法
     */
    protected static void mainThread(BRUtils.Worker worker) {
        BRUtils.mainThread(worker);
    }

    /**
     * 获取自定义参数信息
     *
     * @param key         key
     * @param defaultData 获取不到时的默认值
     * @param <T>         自定义参数类型
     * @return 自定义参数
     */
    protected <T> T getParams(String key, T defaultData) {
        // Reads a custom parameter from ConfigHolder, returning defaultData when it cannot be
        // found; T is taken from the default's type.
        return ConfigHolder.getParam(key, defaultData);
    }

    /**
     * 获取应用的meta-data信息
     *
     * @param key          key
     * @param defaultValue 获取不到时的默认值
     * @return meta-data的值
     */
    protected String getMetaData(String key, String defaultValue) {
        return BRUtils.getMetaData(AppContextHolder.getApplication(), key, defaultValue);
    }

    /**
     * 渠道需要闪屏,可重写该方法.
     */
    public void showSplash() {
    }

    /**
     * 一般情况下,这里不需要渠道的动作
     * 使用场景: 如果渠道支持直接显示隐私声明,可重写
     */
    public void onProtocol() {
        // Default behaviour shows the built-in protocol dialog.
        new ProtocolDialog().show();
    }

    /**
     * 一般情况下,这里不需要渠道的动作
     * 使用场景: 如果渠道的隐私声明结束,调用
     */
    @Deprecated
    public void onProtocolEnd(WeltaNiaState result) {
        // Persists the agreement only for a success code, but forwards the state to
        // AppContextHolder in every case.
        if (result.getCode() == WeltaNiaState.Code.success) {
            BRShared.getInstance().setProtocolAgreed(true);
        }
        AppContextHolder.getInstance().onProtocolResult(result);
    }

    /**
     * 一般情况下,这里不需要渠道的动作
     * 使用场景: 如果渠道的隐私声明结束,调用
     */
    public void onProtocolEnd(boolean result) {
        // Boolean form of the protocol result. Only true persists the agreement, and either branch
        // forwards a state with an empty message.
        if (result) {
            BRShared.getInstance().setProtocolAgreed(true);
            AppContextHolder.getInstance().onProtocolResult(WeltaNiaState.success(""));
        } else {
            AppContextHolder.getInstance().onProtocolResult(WeltaNiaState.failure(""));
        }
    }

    /**
     * 一般情况下,这里不需要渠道的动作
     * 使用场景: 如果需要渠道的浮点,可重写
     *
     * @param enable 开关
     */
    public void onFloating(boolean enable) {
        // Default floating control toggles the built-in floating view.
        BRUIFloating.getInstance().setShown(enable);
    }

    /**
     * 一般情况下,这里必须是需要渠道的动作
     * 使用场景: 用于sdk的初始成功之后执行
     *
     * @param result 用于初始回调
     */
    public void onInit(WeltaNiaState result) {
        // Hands the init state straight to AppContextHolder; channels that override this must
        // report init themselves.
        AppContextHolder.getInstance().onInitResult(result);
    }

    /**
     * 注册回调，渠道可自行定制
     *
     * @param result 用于注册回调
     */
    public void onRegister(BRLoginResult result) {
    }

    /**
     * 一般情况下,这里必须是需要渠道的动作
     * 使用场景: 如果渠道显示自己的登录界面,可重写
     *
     * @param auto 开关
     */
    public void onLogin(boolean auto) {
        //SDK没有登录界面,则显示自己的登录界面
        LoginDialog.newInstance(auto).show();
    }

    /**
     * 一般情况下,这里不需要渠道的动作
     * 使用场景: 登录成功后调用
     *
     * @param result 登录状态
     * @param data   登录信息
     */
    public void onLogin(WeltaNiaState result, WeltaNiaUser data) {
        // Result-side login hook that forwards state and user to AppContextHolder.
        AppContextHolder.getInstance().onLoginResult(result, data);
    }

    /**
     * 一般情况下,这里必须是需要渠道的动作
     * 使用场景: 上传角色信息后调用
     *
     * @param result 用于角色上传回调
     * @param data   角色信息
     */
    public void onUpRole(WeltaNiaState result, WeltaNiaRole data) {
        // Forwards the role-upload state and role data to AppContextHolder.
        AppContextHolder.getInstance().onUpRoleResult(result, data);
    }

    /**
     * 一般情况下,这里必须是需要渠道的动作
     * 使用场景: 如果需要渠道的支付,实现该接口
     *
     * @param data 支付信息
     */
    public void onPayment(WeltaNiaPay data) {

    }

    /**
     * 一般情况下,这里必须是需要渠道的动作
     * 使用场景: 如果需要对支付接口的回调操作,实现该接口
     *
     * @param result 支付状态
     * @param data   支付信息
     */
    public void onPayment(WeltaNiaState result, WeltaNiaPay data) {
        // Result-side payment hook that forwards state and order data to AppContextHolder; the
        // single-argument onPayment is empty here.
        AppContextHolder.getInstance().onPaymentResult(result, data);
    }

    /**
     * 一般情况下,这里必须是需要渠道的动作
     * 使用场景: 如果需要渠道的注销回调,直接调用
     *
     * @param result 用于登出回调
     */
    public void onLogout(WeltaNiaState result) {
        // Forwards the logout state to AppContextHolder.
        AppContextHolder.getInstance().onLogoutResult(result);
    }

    /**
     * 一般情况下,这里必须是需要渠道的动作
     * 使用场景: 如果需要渠道的退出界面,直接调用
     */
    public void onExit() {
        // Default exit flow shows the built-in exit dialog.
        new ExitDialog().show();
    }

    /**
     * 一般情况下,这里没有必须渠道的动作
     * 使用场景: 标准的退出回调,当需要在退出逻辑之前执行对应操作可重写实现
     *
     * @param result 用于退出回调
     */
    public void onExit(WeltaNiaState result) {
        // Forwards the exit state to AppContextHolder.
        AppContextHolder.getInstance().onExitResult(result);
    }
}
