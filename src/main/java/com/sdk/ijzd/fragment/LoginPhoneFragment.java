/*
 * Drives a phone-number and SMS-code login screen. The send button checks the number and runs
 * SendCodeTask. Its reply stores a sign from the server and starts a 60-second countdown on the
 * button. The login button then chooses by that sign: "1" runs PhoneLoginTask directly, and "2"
 * runs RegisterTask first, which on code 1 calls login to run PhoneLoginTask. All three tasks read
 * the one userInfo object filled by initUserInfo and the click handlers. A successful login saves
 * the account, copies user and server data into XZSDKAppService statics, opens Trumpet_Activity
 * and finishes the host activity.
 */
package com.sdk.ijzd.fragment;

import sdk.lib.core.store.AccountStore;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.DeviceUtil;
import sdk.lib.core.util.ImageLoader;
import sdk.lib.core.util.LoadingDialog;
import sdk.lib.core.util.SmsCountDownTimer;
import sdk.lib.core.util.ToastUtil;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.ijzd.Base.LazyLoadFragment;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.activity.Trumpet_Activity;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.domain.VHYXUserInfo;
import com.sdk.ijzd.util.MResource;
import com.sdk.ijzd.util.NetworkImpl;

import org.json.JSONObject;

public class LoginPhoneFragment extends LazyLoadFragment {
    private EditText phoneEditText;
    private EditText codeEditText;
    private Button sendButton;
    private TextView loginButton;
    // "1": the number is registered and can log in, "2": it has to be registered first
    private String sign = "";
    /**
     * Shared request object for all three tasks. It is null until initUserInfo runs, and click
     * handlers overwrite its username, phone and identifycode fields in place rather than
     * replacing it.
     */
    private VHYXUserInfo userInfo;
    private View phoneLineView;
    private View codeLineView;

    /**
     * The entered code is stored as both password and identifycode before PhoneLoginTask starts.
     * The dialog is shown only while the fragment is attached, and PhoneLoginTask dismisses it
     * only if it is showing.
     */
    private void login(String username, String password) {
        this.userInfo.username = username;
        this.userInfo.password = password;
        this.userInfo.identifycode = password;
        if (this.isAdded()) LoadingDialog.show(this.getContext(), "正在登录...");
        new PhoneLoginTask().execute();
    }

    @Override
    public void initViews() {
        // setUpViews must run first because setListeners, reached through initEvents, attaches to
        // the views it resolves. userInfo is built last, which works because it is only read once
        // a click fires.
        setUpViews();
        initEvents();
        initUserInfo();
    }

    @Override
    public void loadData() {

    }

    @Override
    public int getLayoutId() {
        // The layout id is looked up by resource name at runtime through MResource.
        return MResource.getIdByName(this.context, "layout", "fg_login_phone");
    }

    /**
     * Only device and agent fields are set here; the phone number and code are filled later by the
     * click handlers.
     */
    private void initUserInfo() {
        this.userInfo = new VHYXUserInfo();
        this.userInfo.imeil = DeviceUtil.getImei(this.context);
        this.userInfo.deviceinfo = XZSDKAppService.dm.deviceinfo;
        this.userInfo.agent = XZSDKAppService.agentid;
    }

    private void setListeners() {
        // Both focus listeners tint an underline view: the themed color resource while focused
        // (vh_color when getIsTypeTheme is true, else xz_color), and a fixed gray once focus
        // leaves.
        this.phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    if (XZSDKAppService.getIsTypeTheme()) {
                        LoginPhoneFragment.this.phoneLineView.setBackgroundResource(MResource.getIdByName(LoginPhoneFragment.this.context, "color", "vh_color"));
                    } else {
                        LoginPhoneFragment.this.phoneLineView.setBackgroundResource(MResource.getIdByName(LoginPhoneFragment.this.context, "color", "xz_color"));
                    }
                } else {
                    LoginPhoneFragment.this.phoneLineView.setBackgroundColor(Color.parseColor("#ebebeb"));
                }
            }
        });

        this.codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    if (XZSDKAppService.getIsTypeTheme()) {
                        LoginPhoneFragment.this.codeLineView.setBackgroundResource(MResource.getIdByName(LoginPhoneFragment.this.context, "color", "vh_color"));
                    } else {
                        LoginPhoneFragment.this.codeLineView.setBackgroundResource(MResource.getIdByName(LoginPhoneFragment.this.context, "color", "xz_color"));
                    }
                } else {
                    LoginPhoneFragment.this.codeLineView.setBackgroundColor(Color.parseColor("#ebebeb"));
                }
            }
        });
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The connectivity check comes first, so no request task starts while offline.
                if (!NetworkImpl.isNetWorkConneted(LoginPhoneFragment.this.getContext())) {
                    ToastUtil.show(LoginPhoneFragment.this.context, "网络连接错误，请检查查网络连接!");
                    return;
                }
                // A false sms_flag only shows a warning; sending the code still goes ahead.
                if (!XZSDKAppService.sms_flag) {
                    Toast.makeText(LoginPhoneFragment.this.getContext(), "您未授权接收短信权限，可能接收不到信息！", Toast.LENGTH_SHORT).show();
                }
                // Only non-empty text of exactly 11 characters passes, so a 10-character entry is
                // rejected with a toast while any 11-character entry is sent.
                if (!TextUtils.isEmpty(LoginPhoneFragment.this.phoneEditText.getText()) && LoginPhoneFragment.this.phoneEditText.getText().toString().length() == 11) {
                    // SendCodeTask builds its request from userInfo, so username and phone must be
                    // set before execute.
                    LoginPhoneFragment.this.userInfo.username = LoginPhoneFragment.this.phoneEditText.getText().toString();
                    LoginPhoneFragment.this.userInfo.phone = LoginPhoneFragment.this.phoneEditText.getText().toString();
                    new SendCodeTask().execute();
                } else {
                    ToastUtil.show(LoginPhoneFragment.this.context, "手机号码为空或者非11位数字号码");
                }
            }
        });

        this.loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!NetworkImpl.isNetWorkConneted(LoginPhoneFragment.this.getContext())) {
                    ToastUtil.show(LoginPhoneFragment.this.context, "网络连接错误，请检查查网络连接!");
                    return;
                }
                // Unlike the send button, this check requires only a non-empty phone number, not a
                // length of 11.
                if (TextUtils.isEmpty(LoginPhoneFragment.this.phoneEditText.getText().toString())) {
                    ToastUtil.show(LoginPhoneFragment.this.context, "请输入手机号");
                    return;
                }
                if (!TextUtils.isEmpty(LoginPhoneFragment.this.codeEditText.getText().toString().trim())) {
                    LoginPhoneFragment.this.userInfo.username = LoginPhoneFragment.this.phoneEditText.getText().toString();
                    LoginPhoneFragment.this.userInfo.identifycode = LoginPhoneFragment.this.codeEditText.getText().toString().trim();
                    // sign stays empty until a code send succeeds, so the user is asked to send a
                    // code again. A non-empty sign other than "1" or "2" leads to no action.
                    if (!TextUtils.isEmpty(LoginPhoneFragment.this.sign)) {
                        if ("1".equals(LoginPhoneFragment.this.sign)) {
                            LoginPhoneFragment.this.login(LoginPhoneFragment.this.phoneEditText.getText().toString(),
                                    LoginPhoneFragment.this.codeEditText.getText().toString().trim());
                        } else if ("2".equals(LoginPhoneFragment.this.sign)) {
                            // This dialog is shown without checking isAdded; RegisterTask
                            // dismisses it unconditionally.
                            LoadingDialog.show(LoginPhoneFragment.this.getContext(), "正在注册帐号...");
                            LoginPhoneFragment.this.userInfo.username = LoginPhoneFragment.this.phoneEditText.getText().toString();
                            LoginPhoneFragment.this.userInfo.identifycode = LoginPhoneFragment.this.codeEditText.getText().toString().trim();
                            new RegisterTask().execute();
                        }
                    } else {
                        ToastUtil.show(LoginPhoneFragment.this.context, "重新发送验证码");
                    }
                } else {
                    ToastUtil.show(LoginPhoneFragment.this.context, "请输入验证码");
                }
            }
        });
    }

    private void setUpViews() {
        // The image view is only kept locally, as the target of the image load below.
        ImageView mImageView = (ImageView) findView(MResource.getIdByName(this.context, "id", "vh_mImageView"));
        this.phoneEditText = (EditText) findView(MResource.getIdByName(this.context, "id", "vh_name"));
        this.codeEditText = (EditText) findView(MResource.getIdByName(this.context, "id", "vh_edit_password"));
        this.sendButton = (Button) findView(MResource.getIdByName(this.context, "id", "vh_send"));
        this.loginButton = (TextView) findView(MResource.getIdByName(this.context, "id", "vh_login"));
        this.phoneLineView = (View) findView(MResource.getIdByName(this.context, "id", "vh_view1"));
        this.codeLineView = (View) findView(MResource.getIdByName(this.context, "id", "vh_view2"));
        // The themed branch applies the vh_ drawables and color and returns early; otherwise the
        // xz_ set is used. Both branches load the same agent-specific image and differ only in the
        // placeholder drawable.
        if (XZSDKAppService.getIsTypeTheme()) {
            this.loginButton.setBackgroundResource(MResource.getIdByName(this.context, "drawable", "fg_login"));
            this.sendButton.setBackgroundResource(MResource.getIdByName(this.context, "drawable", "login_phone"));
            this.sendButton.setTextColor(MResource.getColor(this.context, "vh_color"));
            ImageLoader.load(this.context, "http://pic.images.example/png/" + XZSDKAppService.agentid + "_apple_tiepai.png", MResource.getIdByName(this.context, "drawable", "sdk_image"), mImageView);
            return;
        }
        this.loginButton.setBackgroundResource(MResource.getIdByName(this.context, "drawable", "xz_fg_login"));
        this.sendButton.setBackgroundResource(MResource.getIdByName(this.context, "drawable", "xz_login_phone"));
        this.sendButton.setTextColor(MResource.getColor(this.context, "xz_color"));
        ImageLoader.load(this.context, "http://pic.images.example/png/" + XZSDKAppService.agentid + "_apple_tiepai.png", MResource.getIdByName(this.context, "drawable", "xz_box_icon"), mImageView);
    }

    private void initEvents() {
        setListeners();
    }

    private class PhoneLoginTask extends AsyncTask<Void, Void, ResultCode> {
        /**
         * Runs on a background thread, sending the phone-login JSON built from userInfo;
         * onPostExecute then runs on the UI thread.
         */
        public ResultCode doInBackground(Void... voids) {
            return ApiClient.getInstance(LoginPhoneFragment.this.context).phoneLogin(LoginPhoneFragment.this.userInfo.buildPhoneJson(LoginPhoneFragment.this.context).toString());
        }

        public void onPostExecute(ResultCode resultCode) {
            if (LoadingDialog.isShowing()) {
                try {
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A null result means no usable reply and shows a generic server-error toast; any code
            // other than 1 shows the server's msg.
            if (resultCode == null || resultCode.code != 1) {
                ToastUtil.show(LoginPhoneFragment.this.context, resultCode != null ? resultCode.msg : "服务器内部错误，请您联系客服");
                return;
            }
            // Any stored entry for this username is removed before saveAccount stores the
            // username, password and qks from the reply.
            if (AccountStore.getInstance(LoginPhoneFragment.this.context).hasAccount(resultCode.username)) {
                AccountStore.getInstance(LoginPhoneFragment.this.context).deleteAccount(resultCode.username);
            }
            AccountStore.getInstance(LoginPhoneFragment.this.context).saveAccount(resultCode.username, resultCode.password, resultCode.qks);
            // XZSDKAppService.userInfo now refers to this same object, so the realName and
            // is_must_realName fields set next are seen through both references.
            XZSDKAppService.userInfo = LoginPhoneFragment.this.userInfo;
            XZSDKAppService.serverid = resultCode.severid;
            XZSDKAppService.userInfo.realName = resultCode.rz;
            XZSDKAppService.userInfo.is_must_realName = resultCode.must_certification;
            Trumpet_Activity.start(LoginPhoneFragment.this.context, resultCode.mAtUrl);
            // getActivity is only called while attached, because a detached fragment would return
            // null here.
            if (LoginPhoneFragment.this.isAdded()) LoginPhoneFragment.this.getActivity().finish();
        }
    }

    private class RegisterTask extends AsyncTask<Void, Void, ResultCode> {
        public ResultCode doInBackground(Void... voids) {
            // Sends the code-registration JSON built from userInfo, whose username and
            // identifycode were set by the login click just before.
            return ApiClient.getInstance(LoginPhoneFragment.this.getContext()).registerByCode(LoginPhoneFragment.this.userInfo.buildRegisterJsonYZM().toString());
        }

        public void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            try {
                LoadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (resultCode != null) {
                // Code -7 adds an already-registered toast, and because -7 is not 1 the else
                // branch below also shows resultCode.msg.
                if (resultCode.code == -7) {
                    ToastUtil.show(LoginPhoneFragment.this.context, "此手机号已经注册过!");
                }
                if (resultCode.code == 1) {
                    // After registration succeeds, login reuses the stored phone number and code,
                    // so no second code is requested.
                    LoginPhoneFragment.this.login(LoginPhoneFragment.this.userInfo.username, LoginPhoneFragment.this.userInfo.identifycode);
                } else {
                    ToastUtil.show(LoginPhoneFragment.this.context, resultCode.msg);
                }
            } else {
                ToastUtil.show(LoginPhoneFragment.this.context, resultCode != null ? resultCode.msg : "服务器内部错误，请您联系客服");
            }
        }
    }

    private class SendCodeTask extends AsyncTask<Void, Void, ResultCode> {
        public ResultCode doInBackground(Void... voids) {
            return ApiClient.getInstance(LoginPhoneFragment.this.getContext()).sendLoginCode(LoginPhoneFragment.this.userInfo.buildIdentifyLoginYZM().toString());
        }

        public void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            if (resultCode != null && resultCode.code == 1) {
                // The stored sign later decides whether the login click logs in or registers
                // first.
                LoginPhoneFragment.this.sign = resultCode.sign;
                // The countdown runs 60000 ms on sendButton, ticking every 1000 ms, which gives 60
                // ticks.
                new SmsCountDownTimer(LoginPhoneFragment.this.getContext(), LoginPhoneFragment.this.sendButton, 60000, 1000).start();
                ToastUtil.show(LoginPhoneFragment.this.context, resultCode.msg);
            } else {
                // Fallback chain: a null result shows the server-error text, and a result with a
                // null msg shows the parameter-error text.
                ToastUtil.show(LoginPhoneFragment.this.context, resultCode == null ? "服务器内部错误，请您联系客服" : resultCode.msg != null ? resultCode.msg : "参数错误");
            }
        }
    }
}
