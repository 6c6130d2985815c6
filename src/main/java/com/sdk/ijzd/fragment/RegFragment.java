/*
 * Registers a new account from a username and password and then logs straight into it. initViews
 * looks up the widgets, binds listeners and prepares a shared VHYXUserInfo with device and agent
 * data. The register button checks the network and the input, stores the credentials in that
 * object and runs RegisterTask. When the server returns code 1, login reuses the same object for
 * LoginTask, which saves the account in AccountStore, publishes the user and server data to
 * XZSDKAppService, opens Trumpet_Activity and finishes the host activity. Both tasks read userInfo
 * in the background, so it must be filled before either one starts.
 */
package com.sdk.ijzd.fragment;

import sdk.lib.core.store.AccountStore;
import sdk.lib.core.util.AppUtil;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.DeviceUtil;
import sdk.lib.core.util.ImageLoader;
import sdk.lib.core.util.LoadingDialog;
import sdk.lib.core.util.ToastUtil;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sdk.ijzd.Base.LazyLoadFragment;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.activity.Trumpet_Activity;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.domain.VHYXUserInfo;
import com.sdk.ijzd.floatwindow.FloatWebActivity;
import com.sdk.ijzd.util.Logger;
import com.sdk.ijzd.util.MResource;
import com.sdk.ijzd.util.NetworkImpl;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 类描述：    注册
 */
public class RegFragment extends LazyLoadFragment {
    public EditText usernameInput;
    public EditText passwordInput;
    public TextView registerButton;
    public View usernameLine;
    public View passwordLine;
    public View agreementView;
    /**
     * Shared request profile: initData creates it, the register click and login set its
     * credentials, and both tasks serialize it.
     */
    public VHYXUserInfo userInfo;
    public String savedUsername;

    /**
     * Widgets must be found before the listeners and the prefill touch them, so this order is
     * required.
     */
    @Override
    public void initViews() {
        setUpViews();
        initListeners();
        initData();
    }

    @Override
    public void loadData() {

    }

    @Override
    public int getLayoutId() {
        return MResource.getIdByName(context,"layout", "fg_reg");
    }

    public final void initData() {
        // Pre-fills the username box with the last username saved on the device, if there is one.
        savedUsername = AppUtil.getLastUsername();
        // 如果有保存的账号信息，自动填充
        if (!TextUtils.isEmpty(savedUsername)) {
            usernameInput.setText(savedUsername);
        }
        // Device id, device info and agent id are set once here; username and password are added
        // only when the user submits.
        userInfo = new VHYXUserInfo();
        userInfo.imeil = DeviceUtil.getImei(context);
        userInfo.deviceinfo = XZSDKAppService.dm.deviceinfo;
        userInfo.agent = XZSDKAppService.agentid;
    }

    public final void initListeners() {
        bindListeners();
    }

    public final void bindListeners() {
        // Focus colors the underline with the theme color and turns it back to light grey when
        // focus leaves.
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (XZSDKAppService.getIsTypeTheme()) {
                        usernameLine.setBackgroundResource(MResource.getIdByName(context,"color", "vh_color"));
                    } else {
                        usernameLine.setBackgroundResource(MResource.getIdByName(context,"color","xz_color"));
                    }
                } else {
                    usernameLine.setBackgroundColor(Color.parseColor("#ebebeb"));
                }
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (XZSDKAppService.getIsTypeTheme()) {
                        passwordLine.setBackgroundResource(MResource.getIdByName(context,"color", "vh_color"));
                    } else {
                        passwordLine.setBackgroundResource(MResource.getIdByName(context,"color", "xz_color"));
                    }
                } else {
                    passwordLine.setBackgroundColor(Color.parseColor("#ebebeb"));
                }
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline submits stop here, and no task or dialog is started.
                if (!NetworkImpl.isNetWorkConneted(getContext())) {
                    showToast("网络连接错误，请检查查网络连接!");
                    return;
                }
                // Both values are trimmed, so spaces around the password are neither counted nor
                // sent.
                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(username.trim()) || TextUtils.isEmpty(password)) {
                    ToastUtil.show(context, "请输入账号或密码");
                } else {
                    //密码6到12位
                    Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
                    // The length must be from 6 to 12 inclusive, and no character may fall in the
                    // CJK ideograph range: "abc123" passes, "abc12" is too short, and a
                    // 7-character value containing Chinese characters is rejected.
                    if (password.length() >= 6 && password.length() <= 12 && !pattern.matcher(password).find()) {
                        userInfo.username = username;
                        userInfo.password = password;
                        // RegisterTask dismisses this dialog when it finishes, whatever the
                        // outcome.
                        LoadingDialog.show(getContext(), "正在注册帐号...");
                        RegisterTask registerTask = new RegisterTask();
                        registerTask.execute();
                    } else {
                        ToastUtil.show(context, "密码只能由6到12位英文或数字组成");
                    }

                }

            }
        });

        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page in FloatWebActivity with the page address and title as
                // extras; NEW_TASK is set on the intent.
                Intent intent = new Intent(getContext(), FloatWebActivity.class);
                intent.putExtra("url", "https://sdk-api.example/sdkapiv2/Agreement/xieyi");
                intent.putExtra("title", "用户协议");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });
    }


    public final void setUpViews() {
        usernameInput = (EditText) findView(MResource.getIdByName(getContext(),"id", "vh_name"));
        passwordInput = (EditText) findView(MResource.getIdByName(getContext(),"id", "vh_edit_password"));
        registerButton = (TextView) findView(MResource.getIdByName(getContext(), "id", "vh_reg"));
        usernameLine = findView(MResource.getIdByName(getContext(),"id", "view1"));
        passwordLine = findView(MResource.getIdByName(getContext(),"id", "view2"));
        agreementView = findView(MResource.getIdByName(getContext(),"id", "vh_agreement"));
        ImageView logoView = (ImageView) findView(MResource.getIdByName(getContext(),"id","vh_mImageView"));
        // The theme chooses the button background and the fallback image shown while the
        // agent-specific logo, built from agentid, loads or if it fails.
        if (XZSDKAppService.getIsTypeTheme()) {
            registerButton.setBackgroundResource(MResource.getIdByName(context,"drawable", "fg_login"));
            ImageLoader.load(context,"http://sdk-images.example/png/"+XZSDKAppService.agentid+"_apple_tiepai.png",MResource.getIdByName(context,"drawable","sdk_image"),logoView);
        } else {
            registerButton.setBackgroundResource(MResource.getIdByName(context, "drawable", "xz_fg_login"));
            ImageLoader.load(context,"http://sdk-images.example/png/"+XZSDKAppService.agentid+"_apple_tiepai.png",MResource.getIdByName(context,"drawable","xz_box_icon"),logoView);
        }
    }

    /**
     * 登录
     */
    public final void login(String username, String password) {
        // When called from RegisterTask these are the same trimmed values just registered.
        userInfo.username = username;
        userInfo.password = password;
        // After the screen turned mid-registration there is no page to show the dialog on, and
        // LoginTask drops the answer.
        if (isAdded()) LoadingDialog.show(getContext(), "正在登录...");
        LoginTask loginAsyncTask = new LoginTask();
        loginAsyncTask.execute();
    }

    public class LoginTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        public ResultCode doInBackground(Void... params) {
            // The login body is built from the whole shared profile, including device and agent
            // data, not just the credentials.
            JSONObject json = userInfo.buildJson(context);
            return ApiClient.getInstance(context).login(json.toString());
        }

        @Override
        public void onPostExecute(ResultCode result) {
            // The result is handled only while the loading dialog is showing; when it is not, no
            // toast appears and no account is saved.
            if (LoadingDialog.isShowing()) {
                super.onPostExecute(result);
                try {
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != result && (1 == result.code)) {
                    // An account that already exists is deleted and saved again, so its stored
                    // password and qks are replaced; a new account is simply saved.
                    if (!AccountStore.getInstance(context).hasAccount(result.username)) {
                        AccountStore.getInstance(context).saveAccount(result.username, result.password, result.qks);
                    } else {
                        AccountStore.getInstance(context).deleteAccount(result.username);
                        AccountStore.getInstance(context).saveAccount(result.username, result.password, result.qks);
                    }
                    // The logged-in user becomes global state, along with the server id, the
                    // real-name status and the flag for required real-name verification.
                    XZSDKAppService.userInfo = userInfo;
                    XZSDKAppService.serverid = result.severid;
                    XZSDKAppService.userInfo.realName = result.rz;
                    XZSDKAppService.userInfo.is_must_realName = result.must_certification;
                    // The next screen opens using context even if the fragment has been detached;
                    // the host activity is finished only while the fragment is still attached.
                    Trumpet_Activity.start(context, result.mAtUrl);
                    if (isAdded()) getActivity().finish();
                } else {
                    // A null result, such as a failed request, shows a fixed server-error message
                    // instead of the server's msg.
                    String errorMsg = (result != null) ? result.msg : "服务器内部错误，请您联系客服";
                    ToastUtil.show(context, errorMsg);
                }
            }


        }
    }

    public class RegisterTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        public ResultCode doInBackground(Void... params) {
            JSONObject json = userInfo.buildRegisterJson();
            return ApiClient.getInstance(getContext()).register(json.toString());
        }

        @Override
        public void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            try {
                // A failure to dismiss the dialog is only printed, so the result is still handled.
                LoadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result shows the fixed server-error message and ends the flow without logging
            // in.
            if (null == result) {
                String errorMsg = (result != null) ? result.msg : "服务器内部错误，请您联系客服";
                ToastUtil.show(context, errorMsg);
                return;
            }
            Logger.msg("快捷注册" + new Gson().toJson(result));
            // Code 1 goes straight into login with the trimmed values the registration sent. The
            // dialog was dismissed above, and login shows a new one.
            if (1 == result.code) {
                //快捷注册成功之后登录
                login(userInfo.username, userInfo.password);
            } else {
                // Any code other than 1 shows the server's message and keeps the entered values so
                // the user can try again.
                ToastUtil.show(context, result.msg);
            }
        }
    }
}
