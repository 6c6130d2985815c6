/*
 * Builds an in-game account screen. It inflates a layout whose view ids are looked up by name
 * through MResource, routes every row's click to one onClick method, and paints one of two color
 * themes chosen by XZSDKAppService.getIsTypeTheme(). loadUserInfo posts the current user, game,
 * agent and app ids to ApiClient on a background thread, then fills the name, balance, voucher,
 * phone and certification rows on the main thread from the returned UserCenterBean. Later click
 * handlers read that bean for intent extras and to choose between dialogs. Phone binding, password
 * change or reset, real-name verification and SMS code requests each run as an AsyncTask; its
 * onPostExecute updates or dismisses the dialog that started it and often calls loadUserInfo
 * again. Static fields of XZSDKAppService are read throughout, and mGameName, the voucher count
 * and isLogin are written back.
 */
package com.sdk.ijzd.fragment;

import sdk.lib.core.store.AccountStore;
import sdk.lib.core.dialog.BindPhoneDialog;
import sdk.lib.core.dialog.ChangePasswordDialog;
import sdk.lib.core.dialog.DownloadBoxHelper;
import sdk.lib.core.dialog.LogoutDialog;
import sdk.lib.core.dialog.PasswordVerifyDialog;
import sdk.lib.core.dialog.RealNameDialog;
import sdk.lib.core.manager.SdkManager;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.AppUtil;
import sdk.lib.core.util.DeviceUtil;
import sdk.lib.core.util.ImageLoader;
import sdk.lib.core.util.LoadingDialog;
import sdk.lib.core.util.SmsCountDownTimer;
import sdk.lib.core.util.ToastUtil;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sdk.ijzd.Base.BaseFragment;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.activity.Message_Activity;
import com.sdk.ijzd.activity.PtbActivity;
import com.sdk.ijzd.activity.Rebate_Activity;
import com.sdk.ijzd.activity.SaveMoney_Activity;
import com.sdk.ijzd.activity.ServiceActivity;
import com.sdk.ijzd.activity.Trumpet_list;
import com.sdk.ijzd.activity.Voucher_Activity;
import com.sdk.ijzd.domain.ForGetPasswordBean;
import com.sdk.ijzd.domain.LogoutcallBack;
import com.sdk.ijzd.domain.OnLogoutListener;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.domain.UserCenterBean;
import com.sdk.ijzd.domain.VHYXUserInfo;
import com.sdk.ijzd.util.Logger;
import com.sdk.ijzd.util.MResource;
import com.sdk.ijzd.util.NetworkImpl;
import com.sdk.ijzd.util.SaveUserInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号管理 Fragment
 *
 * 功能：
 * - 两套主题样式（vh / xz）
 * - 悬浮球开关（带对话框确认）与快捷登录开关
 * - 用户余额展示（点击跳转 Ptb/Voucher）
 * - 绑定/解绑手机
 * - 密码修改（旧密码方式 ChangePasswordDialog）
 * - 密码找回（通过短信验证）
 * - 实名认证
 * - 下载盒子（金额/游戏/交易/活动）
 * - 退出登录
 */
public class AccountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Key under which SaveUserInfoManager stores the quick-login flag. initViews reads it to set
     * the check box, and the check box listener writes it back.
     */
    private static final String QUICK_LOGIN_KEY = "QuickLogin";
    /**
     * Inflated layout root. Every findViewById in initViews goes through it, so it must be
     * assigned in onCreateView before initViews runs.
     */
    public View rootView;
    /**
     * Stays false until the first onResume. That call skips the reload because onCreateView has
     * just called loadUserInfo, so no duplicate request is sent; every later resume, such as
     * returning from a child activity, reloads.
     */
    public boolean hasResumed = false;
    /**
     * Request code for the sub-account list activity started in onClick. onActivityResult matches
     * an incoming request against this field and also requires a result code of 200.
     */
    public int requestCode = 200;

    // ========== UI 组件 ==========
    public ImageView backgroundView, logoutButton, avatarView, messageButton;
    /**
     * Clickable rows. onClick compares the clicked view's id with each row's getId in a chain of
     * independent ifs, so rows need distinct ids or more than one branch would run.
     */
    public View dealView, moneyView, gameView, activityView;
    public View ptbView, ticketView, blockView, giftView;
    public View rebateView, serviceView, trumpetView;
    public View rebindPhoneView, passwordView;
    public View indulgeView;
    public TextView nameText, nickNameText, ptbText, ticketText, phoneText;
    public TextView versionText, attestationText, moreText;
    public TextView rechargeText, voucherText;
    public ImageView arrowIcon, rechargeArrow, voucherArrow;
    /**
     * quickLoginCheckBox mirrors the saved quick-login flag. ballCheckBox only reacts when it is
     * unchecked; see setupCheckListeners.
     */
    public CheckBox quickLoginCheckBox, ballCheckBox;

    // ========== 对话框 ==========
    public BindPhoneDialog unbindPhoneDialog, bindPhoneDialog;
    /**
     * Dialogs are kept in fields so the async tasks' onPostExecute can dismiss them on success.
     * Each click builds a new dialog and overwrites the previous reference.
     */
    public PasswordVerifyDialog passwordVerifyDialog;
    public ChangePasswordDialog changePasswordDialog;
    public RealNameDialog realNameDialog;
    public LogoutDialog logoutDialog;

    // ========== 数据 ==========
    public UserCenterBean userCenterBean;
    /**
     * Copied from the static listener once, when this fragment instance is constructed. The logout
     * handler sets it to null after calling it, so the logout callback fires at most once per
     * fragment instance.
     */
    public OnLogoutListener logoutListener = XZSDKAppService.mOnLogoutListener;

    /**
     * Left empty; all view setup happens in onCreateView through initViews.
     */
    @Override
    public void initView() {
        // BaseFragment 接口要求，初始化在 onCreateView 中完成
    }

    /**
     * 创建视图并加载数据
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The getContext() result is also stored in the inherited context field. All later
        // resource lookups, ApiClient calls and toasts use that field, so this assignment has to
        // come before initViews.
        rootView = inflater.inflate(MResource.getIdByName(context = getContext(), "layout", "account_fragment"),
                container, false);
        // Order matters: initViews finds the views, setupCheckListeners attaches listeners to two
        // of them, and loadUserInfo fills the views from the network.
        initViews();
        setupCheckListeners();
        loadUserInfo();
        return rootView;
    }

    /**
     * 重写 onResume 以便在从二级页面返回时自动刷新数据
     */
    @Override
    public void onResume() {
        // Calling super first keeps the framework lifecycle intact before the reload decision.
        super.onResume();
        // Skipped on the first resume only, because onCreateView has already requested the data.
        if (hasResumed) {
            loadUserInfo();
        }
        hasResumed = true;
    }

    // ========== UI 初始化 ==========

    /**
     * 初始化所有视图与监听器，并根据主题应用样式
     */
    public final void initViews() {
        // 背景与 Logout
        backgroundView = rootView.findViewById(MResource.getIdByName(context, "id", "mBack_Image"));
        // The logout control; its click opens the confirmation dialog in onClick.
        logoutButton = rootView.findViewById(MResource.getIdByName(context, "id", "check"));
        logoutButton.setOnClickListener(this);

        // 用户信息
        nameText = rootView.findViewById(MResource.getIdByName(context, "id", "name"));
        nickNameText = rootView.findViewById(MResource.getIdByName(context, "id", "nickName"));
        ptbText = rootView.findViewById(MResource.getIdByName(context, "id", "text_ptb"));
        ticketText = rootView.findViewById(MResource.getIdByName(context, "id", "text_ticket"));
        avatarView = rootView.findViewById(MResource.getIdByName(context, "id", "vh_mImageView"));
        messageButton = rootView.findViewById(MResource.getIdByName(context, "id", "message"));
        phoneText = rootView.findViewById(MResource.getIdByName(context, "id", "phone_text"));

        // The message button and the gift row both lead to Message_Activity in onClick.
        messageButton.setOnClickListener(this);

        // 余额点击
        ptbView = rootView.findViewById(MResource.getIdByName(context, "id", "ptb"));
        rechargeText = rootView.findViewById(MResource.getIdByName(context, "id", "sdk_cz"));
        voucherText = rootView.findViewById(MResource.getIdByName(context, "id", "sdk_djq"));
        // Only the ptb row itself is clickable. rechargeText and voucherText are just recolored by
        // the theme methods.
        ptbView.setOnClickListener(this);

        // 功能按钮
        ticketView = rootView.findViewById(MResource.getIdByName(context, "id", "ticket"));
        ticketView.setOnClickListener(this);

        blockView = rootView.findViewById(MResource.getIdByName(context, "id", "block"));
        blockView.setOnClickListener(this);

        giftView = rootView.findViewById(MResource.getIdByName(context, "id", "gift"));
        giftView.setOnClickListener(this);

        rebateView = rootView.findViewById(MResource.getIdByName(context, "id", "rebate"));
        rebateView.setOnClickListener(this);

        serviceView = rootView.findViewById(MResource.getIdByName(context, "id", "service"));
        serviceView.setOnClickListener(this);

        trumpetView = rootView.findViewById(MResource.getIdByName(context, "id", "small"));
        trumpetView.setOnClickListener(this);

        // 账号管理
        rebindPhoneView = rootView.findViewById(MResource.getIdByName(context, "id", "re_phone"));
        rebindPhoneView.setOnClickListener(this);

        passwordView = rootView.findViewById(MResource.getIdByName(context, "id", "password"));
        passwordView.setOnClickListener(this);

        indulgeView = rootView.findViewById(MResource.getIdByName(context, "id", "indulge"));
        indulgeView.setOnClickListener(this);

        // CheckBox
        quickLoginCheckBox = rootView.findViewById(MResource.getIdByName(context, "id", "choose_login"));
        ballCheckBox = rootView.findViewById(MResource.getIdByName(context, "id", "choose_ball"));

        // 版本号
        versionText = rootView.findViewById(MResource.getIdByName(context, "id", "version"));
        // The version label is a fixed string and is not read from package info.
        versionText.setText("V3.0");

        // 认证信息
        attestationText = rootView.findViewById(MResource.getIdByName(context, "id", "attestation"));

        // 更多内容
        moreText = rootView.findViewById(MResource.getIdByName(context, "id", "more"));
        moreText.setOnClickListener(this);

        // 图标
        arrowIcon = rootView.findViewById(MResource.getIdByName(context, "id", "back4"));
        rechargeArrow = rootView.findViewById(MResource.getIdByName(context, "id", "sdk_cz_in"));
        voucherArrow = rootView.findViewById(MResource.getIdByName(context, "id", "sdk_djq_in"));

        // 下载盒子
        moneyView = rootView.findViewById(MResource.getIdByName(context, "id", "re_money"));
        moneyView.setOnClickListener(this);

        gameView = rootView.findViewById(MResource.getIdByName(context, "id", "re_game"));
        gameView.setOnClickListener(this);

        dealView = rootView.findViewById(MResource.getIdByName(context, "id", "re_deal"));
        dealView.setOnClickListener(this);

        activityView = rootView.findViewById(MResource.getIdByName(context, "id", "re_activity"));
        activityView.setOnClickListener(this);

        // 主题切换与快捷登录状态
        boolean isQuick = SaveUserInfoManager.getInstance(context).getBoolean(QUICK_LOGIN_KEY);
        quickLoginCheckBox.setChecked(isQuick);

        // true selects the vh resources, false the xz resources. Both branches style the same
        // views.
        if (XZSDKAppService.getIsTypeTheme()) {
            applyLightTheme();
        } else {
            applyDarkTheme();
        }
    }

    /**
     * 应用 vh 系列主题样式
     */
    public final void applyLightTheme() {
        // Same set of views as applyDarkTheme; only the resource names differ (sdk_account_bg,
        // vh_color, account_check).
        backgroundView.setBackgroundResource(MResource.getIdByName(context, "drawable", "sdk_account_bg"));
        ptbText.setTextColor(MResource.getColor(context, "vh_color"));
        ticketText.setTextColor(MResource.getColor(context, "vh_color"));
        rechargeText.setTextColor(MResource.getColor(context, "vh_color"));
        voucherText.setTextColor(MResource.getColor(context, "vh_color"));
        moreText.setTextColor(MResource.getColor(context, "vh_color"));
        // Wrapping lets DrawableCompat tint the icon on older API levels. The single tinted
        // drawable object is then set on all three arrow image views.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, MResource.getIdByName(context, "drawable", "sdk_comin")));
        DrawableCompat.setTint(drawable, MResource.getColor(context, "vh_color"));
        arrowIcon.setImageDrawable(drawable);
        rechargeArrow.setImageDrawable(drawable);
        voucherArrow.setImageDrawable(drawable);
        quickLoginCheckBox.setBackgroundResource(MResource.getIdByName(context, "drawable", "account_check"));
        ballCheckBox.setBackgroundResource(MResource.getIdByName(context, "drawable", "account_check"));
    }

    /**
     * 应用 xz 系列主题样式
     */
    public final void applyDarkTheme() {
        // Mirror of applyLightTheme using the xz_bg, xz_color and xz_account_check resources.
        backgroundView.setBackgroundResource(MResource.getIdByName(context, "drawable", "xz_bg"));
        ptbText.setTextColor(MResource.getColor(context, "xz_color"));
        ticketText.setTextColor(MResource.getColor(context, "xz_color"));
        rechargeText.setTextColor(MResource.getColor(context, "xz_color"));
        voucherText.setTextColor(MResource.getColor(context, "xz_color"));
        moreText.setTextColor(MResource.getColor(context, "xz_color"));
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, MResource.getIdByName(context, "drawable", "sdk_comin")));
        DrawableCompat.setTint(drawable, MResource.getColor(context, "xz_color"));
        arrowIcon.setImageDrawable(drawable);
        rechargeArrow.setImageDrawable(drawable);
        voucherArrow.setImageDrawable(drawable);
        quickLoginCheckBox.setBackgroundResource(MResource.getIdByName(context, "drawable", "xz_account_check"));
        ballCheckBox.setBackgroundResource(MResource.getIdByName(context, "drawable", "xz_account_check"));
    }

    /**
     * 刷新用户信息
     */
    public final void refreshUserInfo() {
        // Simply delegates to loadUserInfo; ChangePasswordTask calls it after a successful reset.
        loadUserInfo();
    }

    // ========== 数据加载 ==========

    /**
     * 从服务器加载用户中心信息
     */
    public final void loadUserInfo() {
        // The network call runs in doInBackground, and the view updates run in onPostExecute on
        // the main thread.
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... voids) {
                JSONObject body = new JSONObject();
                try {
                    // Sends an empty username when no user is logged in. The game, agent and app
                    // ids are sent as stored.
                    body.put("u", XZSDKAppService.userInfo == null ? "" : XZSDKAppService.userInfo.username);
                    body.put("g", XZSDKAppService.gameid);
                    body.put("f", XZSDKAppService.agentid);
                    body.put("z", XZSDKAppService.appid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Even if a put threw JSONException, the partly built body is still sent.
                return ApiClient.getInstance(context).getUserCenter(body.toString());
            }

            @Override
            public void onPostExecute(ResultCode bean) {
                super.onPostExecute(bean);
                // Dismisses a loading dialog shown elsewhere, if any. Any exception from
                // dismissing is printed and ignored, so the refresh continues.
                if (LoadingDialog.isShowing()) {
                    try {
                        LoadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A null result, such as a failed request, returns without a toast.
                if (bean == null) {
                    return;
                }
                // Only code 1 with a non-null parsed bean fills the screen. Any other code, or a
                // bean that Gson returns as null, falls through to the msg toast at the end.
                if (bean.code == 1) {
                    Gson gson = new Gson();
                    userCenterBean = gson.fromJson(bean.data, UserCenterBean.class);
                    if (userCenterBean != null) {
                        // Publishes the game name to the static service field for other screens.
                        XZSDKAppService.mGameName=userCenterBean.getGamename();
                        nameText.setText(XZSDKAppService.userInfo == null ? "" : XZSDKAppService.userInfo.nickName);
                        nickNameText.setText("账号: " + userCenterBean.getUser_login());
                        // An empty or null money string is shown as "0".
                        ptbText.setText(TextUtils.isEmpty(userCenterBean.getMoney()) ? "0" : userCenterBean.getMoney());

                        // Only null becomes "0"; an empty string is shown as-is. The raw value,
                        // even null, is stored in the service through setDjq.
                        ticketText.setText(userCenterBean.getDjq() != null ? userCenterBean.getDjq() : "0");
                        XZSDKAppService.setDjq(userCenterBean.getDjq());

                        // Certification "1" shows the unverified label and enables the real-name
                        // row. Any other value, including null, shows verified and disables the
                        // row so it cannot be clicked.
                        if ("1".equals(userCenterBean.getCertification())) {
                            attestationText.setText("未认证");
                            indulgeView.setEnabled(true);
                        } else {
                            attestationText.setText("已认证");
                            indulgeView.setEnabled(false);
                        }

                        // Without a mobile number the text is cleared so the "bind phone" hint
                        // shows, in the given translucent ARGB color.
                        if (TextUtils.isEmpty(userCenterBean.getMobile())) {
                            phoneText.setText("");
                            phoneText.setHint("绑定手机号");
                            phoneText.setHintTextColor(Color.parseColor("#a6222328"));
                        } else {
                            String username = userCenterBean.getMobile();
                            // Keeps the first three characters and the characters at indexes 8 to
                            // 10. For example, 13812345678 becomes 138*****678.
                            String str = username.substring(0, 3) + "*****" + username.substring(8, 11);
                            phoneText.setText(str);
                        }

                        // Loads the avatar URL into avatarView, with sdk_user_icon as the fallback
                        // image.
                        ImageLoader.load(context, userCenterBean.getAvatar(),
                                MResource.getIdByName(context, "drawable", "sdk_user_icon"), avatarView);
                        // Returning here is what keeps the success path from also showing
                        // bean.msg.
                        return;
                    }
                }
                // Shown for non-1 codes and for a code-1 response whose data did not parse into a
                // bean.
                ToastUtil.show(context, bean.msg);
            }
        }.execute();
    }

    // ========== CheckBox 监听 ==========

    /**
     * 设置两个 CheckBox 的状态变化监听：
     * - ballCheckBox：取消勾选时弹出确认对话框
     * - quickLoginCheckBox：一键登录开关
     */
    public final void setupCheckListeners() {
        // Only unchecking is handled. Checking the box, including the re-check done by doCancel,
        // does nothing.
        ballCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public LogoutDialog dialog;

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    // A new confirmation dialog is built on every uncheck and kept in this
                    // anonymous listener's field.
                    dialog = LogoutDialog.create(context, 3);
                    dialog.show();
                    dialog.setListener(new LogoutDialog.LogoutListener() {
                        @Override
                        public void onConfirm() {
                            // On confirm the box stays unchecked and is disabled, so it cannot be
                            // toggled again, and the SDK session is logged out.
                            ballCheckBox.setChecked(false);
                            ballCheckBox.setEnabled(false);
                            SdkManager.getInstance().logout();
                        }

                        @Override
                        public void doCancel() {
                            // On cancel the box is re-checked. That re-enters this listener with
                            // isChecked true, which is ignored, so no dialog loop occurs.
                            ballCheckBox.setChecked(true);
                        }
                    });
                }
            }
        });

        // Persists every toggle directly, so the stored flag always matches the box after user
        // interaction.
        quickLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    SaveUserInfoManager.getInstance(context).saveIsQuick(QUICK_LOGIN_KEY, false);
                } else {
                    SaveUserInfoManager.getInstance(context).saveIsQuick(QUICK_LOGIN_KEY, true);
                }
            }
        });
    }

    /**
     * Handles the return from the sub-account list started with startActivityForResult in onClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code field and the expected result code are 200. Other results leave
        // the screen unchanged.
        if (requestCode == this.requestCode && resultCode == 200) {
            // Refreshes only the displayed nickname, from the static user info that the child
            // screen may have changed.
            nameText.setText(XZSDKAppService.userInfo == null ? "" : XZSDKAppService.userInfo.nickName);
        }
    }

    // ========== 密码修改 ==========

    /**
     * 发起修改密码网络请求
     */
    public final void changePassword(final String oldPwd, final String newPwd) {
        // Runs the old-password change on a background thread. The payload holds the username, old
        // password, new password and app id.
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... voids) {
                JSONObject object = new JSONObject();
                try {
                    object.put("u", XZSDKAppService.userInfo.username);
                    object.put("op", oldPwd);
                    object.put("np", newPwd);
                    object.put("z", XZSDKAppService.appid);
                    return ApiClient.getInstance(context).changePassword(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // Returns silently when there is no result or its datas field is null, so no toast
                // appears in those cases.
                if (resultCode == null || resultCode.datas == null) {
                    return;
                }
                // On success the response's data string is parsed as another ResultCode carrying
                // the new username, password and qks.
                if (resultCode.code == 1) {
                    VHYXUserInfo userInfo = new VHYXUserInfo();
                    userInfo.imeil = DeviceUtil.getImei(context);
                    userInfo.deviceinfo = XZSDKAppService.dm.deviceinfo;
                    userInfo.agent = XZSDKAppService.agentid;
                    ResultCode resultBean = new Gson().fromJson(resultCode.data, ResultCode.class);
                    userInfo.username = resultBean.username;
                    userInfo.password = resultBean.password;

                    // Saves the returned credentials to AccountStore so later logins use the
                    // changed password.
                    AccountStore.getInstance(context).saveAccount(resultBean.username, resultBean.password, resultBean.qks);

                    // Closes the dialog that started this request; it stays open on failure so the
                    // user can retry.
                    changePasswordDialog.dismiss();
                }
                // The server's msg is shown for both success and failure.
                ToastUtil.show(context, resultCode.msg);
            }
        }.execute();
    }

    // ========== 点击事件 ==========

    @Override
    public void onClick(View view) {
        // 登出账号
        if (view.getId() == logoutButton.getId()) {
            // Logout asks for confirmation first, using a dialog of type 2; cancelling does
            // nothing.
            logoutDialog = LogoutDialog.create(context, 2);
            logoutDialog.show();
            logoutDialog.setListener(new LogoutDialog.LogoutListener() {
                @Override
                public void onConfirm() {
                    // Logs out the SDK session before notifying the game.
                    SdkManager.getInstance().logout();
                    // 通知登出回调
                    if (logoutListener != null) {
                        LogoutcallBack callBack = new LogoutcallBack();
                        callBack.username = XZSDKAppService.userInfo.username;
                        logoutListener.logoutSuccess(callBack);
                        logoutListener = null;
                        XZSDKAppService.isLogin = false;
                    }
                    // The hosting activity is finished whether or not a listener was notified.
                    getActivity().finish();
                }

                @Override
                public void doCancel() {
                }
            });
        }

        // Ptb 充值
        if (view.getId() == ptbView.getId()) {
            // Opens the ptb activity; no extras are passed.
            startActivity(new Intent(context, PtbActivity.class));
        }

        // 消息
        if (view.getId() == messageButton.getId()) {
            startActivity(new Intent(context, Message_Activity.class));
        }

        // 代金券
        if (view.getId() == ticketView.getId()) {
            // Passes the game name and login name. Both are empty strings if user info has not
            // loaded yet.
            Intent intent = new Intent(context, Voucher_Activity.class);
            Bundle bundle = new Bundle();
            bundle.putString("gameName", userCenterBean == null ? "" : userCenterBean.getGamename());
            bundle.putString("userName", userCenterBean == null ? "" : userCenterBean.getUser_login());
            intent.putExtras(bundle);
            startActivity(intent);
        }

        // 省钱
        if (view.getId() == blockView.getId()) {
            Intent intent = new Intent(context, SaveMoney_Activity.class);
            Bundle bundle = new Bundle();
            // The nickname is taken from the displayed text, so it reflects the last loadUserInfo
            // or onActivityResult update.
            bundle.putString("nickName", nameText.getText().toString());
            bundle.putString("name", userCenterBean == null ? "" : userCenterBean.getUser_login());
            bundle.putString("url", userCenterBean == null ? "" : userCenterBean.getAvatar());
            intent.putExtras(bundle);
            startActivity(intent);
        }

        // 礼包
        if (view.getId() == giftView.getId()) {
            startActivity(new Intent(context, Message_Activity.class));
        }

        // 返利
        if (view.getId() == rebateView.getId()) {
            // Passes only the game name, empty if the bean has not loaded.
            Intent intent = new Intent(context, Rebate_Activity.class);
            Bundle bundle = new Bundle();
            bundle.putString("gameName", userCenterBean == null ? "" : userCenterBean.getGamename());
            intent.putExtras(bundle);
            startActivity(intent);
        }

        // 客服
        if (view.getId() == serviceView.getId()) {
            startActivity(new Intent(context, ServiceActivity.class));
        }

        // 小号
        if (view.getId() == trumpetView.getId()) {
            // Started for a result with requestCode so onActivityResult can refresh the nickname
            // on return.
            startActivityForResult(new Intent(context, Trumpet_list.class), requestCode);
        }

        // 绑定/解绑手机
        if (view.getId() == rebindPhoneView.getId()) {
            // Does nothing until loadUserInfo has filled userCenterBean, because the dialog choice
            // depends on its mobile field.
            if (userCenterBean == null) {
                return;
            }
            // A bound mobile number opens the unbind dialog prefilled with that number; no number
            // opens the bind dialog.
            if (!TextUtils.isEmpty(userCenterBean.getMobile())) {
                unbindPhoneDialog = new BindPhoneDialog(context, "解绑手机", userCenterBean.getMobile());
                // Neither the back key nor an outside touch closes it; only the dialog's own
                // cancel path, which calls dismiss, does.
                unbindPhoneDialog.setCancelable(false);
                unbindPhoneDialog.setCanceledOnTouchOutside(false);
                unbindPhoneDialog.setCallback(new BindPhoneDialog.Callback() {
                    @Override
                    public void onSendCode(String phone, TextView view) {
                        // No connectivity stops the request. A missing SMS permission flag only
                        // warns and does not stop it.
                        if (!NetworkImpl.isNetWorkConneted(context)) {
                            ToastUtil.show(context, "网络连接错误，请检查查网络连接!");
                            return;
                        }
                        if (!XZSDKAppService.sms_flag) {
                            Toast.makeText(context, "您未授权接收短信权限，可能接收不到信息！", Toast.LENGTH_SHORT).show();
                        }
                        // Only emptiness and length 11 are checked here, not whether the
                        // characters are digits.
                        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                            // false makes SendBindCodeTask send the unbind code type.
                            new SendBindCodeTask(view, phone, false).execute();
                        } else {
                            ToastUtil.show(context, "手机号码为空或者非11位数字号码");
                        }
                    }

                    @Override
                    public void onConfirm(String phone, String code, String password) {
                        // Validates the phone number and then the code. The password argument is
                        // not used by the unbind flow.
                        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                            ToastUtil.show(context, "手机号码为空或者非11位数字号码");
                            return;
                        }
                        if (TextUtils.isEmpty(code)) {
                            ToastUtil.show(context, "请输入验证码");
                            return;
                        }
                        // BindMobileTask dismisses unbindPhoneDialog and reloads user info on
                        // success.
                        new BindMobileTask(phone, code).execute();
                    }

                    @Override
                    public void doCancel() {
                        unbindPhoneDialog.dismiss();
                    }
                });
                unbindPhoneDialog.show();
            } else {
                // Bind flow with an empty prefilled number.
                bindPhoneDialog = new BindPhoneDialog(context, "绑定新手机", "");
                bindPhoneDialog.setCancelable(false);
                bindPhoneDialog.setCanceledOnTouchOutside(false);
                bindPhoneDialog.setCallback(new BindPhoneDialog.Callback() {
                    @Override
                    public void onSendCode(String phone, TextView view) {
                        if (!NetworkImpl.isNetWorkConneted(context)) {
                            ToastUtil.show(context, "网络连接错误，请检查查网络连接!");
                            return;
                        }
                        if (!XZSDKAppService.sms_flag) {
                            Toast.makeText(context, "您未授权接收短信权限，可能接收不到信息！", Toast.LENGTH_SHORT).show();
                        }
                        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                            // true makes SendBindCodeTask send the bind code type.
                            new SendBindCodeTask(view, phone, true).execute();
                        } else {
                            ToastUtil.show(context, "手机号码为空或者非11位数字号码");
                        }
                    }

                    @Override
                    public void onConfirm(String phone, String code, String password) {
                        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                            ToastUtil.show(context, "手机号码为空或者非11位数字号码");
                            return;
                        }
                        if (TextUtils.isEmpty(code)) {
                            ToastUtil.show(context, "请输入验证码");
                            return;
                        }
                        // Binding a new number also requires a password, which BindNewMobileTask
                        // sends.
                        if (TextUtils.isEmpty(password)) {
                            ToastUtil.show(context, "请输入密码");
                            return;
                        }
                        // On success BindNewMobileTask reloads user info and dismisses
                        // bindPhoneDialog.
                        new BindNewMobileTask(phone, code, password).execute();
                    }

                    @Override
                    public void doCancel() {
                        bindPhoneDialog.dismiss();
                    }
                });
                bindPhoneDialog.show();
                // Clearing these window flags lets the dialog's input fields take focus and
                // connect to the input method. It is done after show(), once the window exists.
                bindPhoneDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                // Asks for the soft keyboard to appear as soon as the dialog is visible.
                bindPhoneDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }

        // 密码修改（密码找回）
        if (view.getId() == passwordView.getId()) {
            // Nothing happens until user info has loaded, because phone_pass decides which dialog
            // opens.
            if (userCenterBean == null) {
                return;
            }
            // Phone_pass "1" opens the SMS-verified reset dialog and "0" opens the old-password
            // dialog. Any other value, including null, opens nothing.
            if ("1".equals(userCenterBean.getPhone_pass())) {
                passwordVerifyDialog = new PasswordVerifyDialog(context, userCenterBean.getMobile());
                passwordVerifyDialog.setCancelable(false);
                passwordVerifyDialog.setCanceledOnTouchOutside(false);
                passwordVerifyDialog.setCallback(new PasswordVerifyDialog.Callback() {
                    @Override
                    public void onSendCode(String phone, TextView view) {
                        if (!NetworkImpl.isNetWorkConneted(context)) {
                            ToastUtil.show(context, "网络连接错误，请检查查网络连接!");
                            return;
                        }
                        if (!XZSDKAppService.sms_flag) {
                            Toast.makeText(context, "您未授权接收短信权限，可能接收不到信息！", Toast.LENGTH_SHORT).show();
                        }
                        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                            // SendCodeTask requests the code and starts the 60-second countdown on
                            // the given text view when it succeeds.
                            new SendCodeTask(view, phone).execute();
                        } else {
                            ToastUtil.show(context, "手机号码为空或者非11位数字号码");
                        }
                    }

                    @Override
                    public void onConfirm(String phone, String code, String password) {
                        // Checks are ordered phone, then code, then password; the first failure
                        // shows its toast and stops.
                        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                            ToastUtil.show(context, "手机号码为空或者非11位数字号码");
                            return;
                        }
                        if (TextUtils.isEmpty(code)) {
                            ToastUtil.show(context, "请输入验证码");
                            return;
                        }
                        if (TextUtils.isEmpty(password)) {
                            ToastUtil.show(context, "请输入密码");
                            return;
                        }
                        // ChangePasswordTask resets the password with the phone, code and new
                        // password.
                        new ChangePasswordTask(phone, code, password).execute();
                    }

                    @Override
                    public void doCancel() {
                        passwordVerifyDialog.cancel();
                    }
                });
                passwordVerifyDialog.show();
            } else if ("0".equals(userCenterBean.getPhone_pass())) {
                // Old-password flow; the request itself is done by changePassword, which dismisses
                // this dialog on success.
                changePasswordDialog = new ChangePasswordDialog(context);
                changePasswordDialog.setCancelable(false);
                changePasswordDialog.setCanceledOnTouchOutside(false);
                changePasswordDialog.setCallback(new ChangePasswordDialog.Callback() {
                    @Override
                    public void onConfirm(String oldPwd, String newPwd, String confirmPwd) {
                        // Checks the old password, then that both new fields are filled, then that
                        // they match. Only then is a request sent.
                        if (TextUtils.isEmpty(oldPwd)) {
                            ToastUtil.show(context, "请输入旧密码");
                            return;
                        }
                        if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
                            ToastUtil.show(context, "请输入新密码");
                            return;
                        }
                        if (!newPwd.equals(confirmPwd)) {
                            ToastUtil.show(context, "请输入一致!");
                            return;
                        }
                        changePassword(oldPwd, newPwd);
                    }

                    @Override
                    public void doCancel() {
                        changePasswordDialog.dismiss();
                    }
                });
                changePasswordDialog.show();
            }
        }

        // 实名认证
        if (view.getId() == indulgeView.getId()) {
            // A new real-name dialog is created on each click of the enabled row.
            realNameDialog = RealNameDialog.create(context);
            realNameDialog.setCallback(new RealNameDialog.RealNameCallback() {
                @Override
                public void onSubmit(TextView button, String type, String cardId) {
                    new AsyncTask<Void, Void, ResultCode>() {
                        @Override
                        public ResultCode doInBackground(Void... voids) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // Sends the username, the type and card id from the dialog, the
                                // game id, and the sub-account name from the static user info.
                                jsonObject.put("i", XZSDKAppService.userInfo.username);
                                jsonObject.put("r", type);
                                jsonObject.put("id", cardId);
                                jsonObject.put("gid", XZSDKAppService.gameid);
                                jsonObject.put("xiaohao", XZSDKAppService.userInfo.trumpetusername);
                                Logger.msg("实名认证入参" + new Gson().toJson(jsonObject));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return ApiClient.getInstance(context).verifyRealName(jsonObject.toString());
                        }

                        @Override
                        public void onPostExecute(ResultCode resultCode) {
                            super.onPostExecute(resultCode);
                            // Runs for every outcome, so the submit button is usable again after a
                            // failure. Its background is reset to the current theme's shape.
                            button.setEnabled(true);
                            button.setBackgroundResource(XZSDKAppService.getIsTypeTheme() ?
                                    MResource.getIdByName(context, "drawable", "ca_shape") :
                                    MResource.getIdByName(context, "drawable", "xz_ca_shape"));
                            // A failed request (null) shows the server-error toast, and any code
                            // other than 1 leaves the dialog open for a retry. The toast shows
                            // resultCode.data, not msg.
                            if (resultCode == null) {
                                ToastUtil.show(context, "服务器内部错误，请您联系客服");
                                return;
                            }
                            // On success the row is marked verified and disabled, matching how
                            // loadUserInfo treats a certified account.
                            if (resultCode.code == 1) {
                                attestationText.setText("已认证");
                                indulgeView.setEnabled(false);
                                realNameDialog.dismiss();
                            }
                            ToastUtil.show(context, resultCode.data);
                        }
                    }.execute();
                }
            });
        }

        // 下载盒子 - 金额
        if (view.getId() == moneyView.getId()) {
            // Each download row passes its own tag to DownloadBoxHelper together with the box URL.
            // The URL is empty if user info has not loaded.
            DownloadBoxHelper.download(context, "money", userCenterBean == null ? "" : userCenterBean.getDowning_box_url());
        }

        // 下载盒子 - 游戏
        if (view.getId() == gameView.getId()) {
            DownloadBoxHelper.download(context, "game", userCenterBean == null ? "" : userCenterBean.getDowning_box_url());
        }

        // 下载盒子 - 交易
        if (view.getId() == dealView.getId()) {
            DownloadBoxHelper.download(context, "deal", userCenterBean == null ? "" : userCenterBean.getDowning_box_url());
        }

        // 下载盒子 - 活动
        if (view.getId() == activityView.getId()) {
            DownloadBoxHelper.download(context, "activity", userCenterBean == null ? "" : userCenterBean.getDowning_box_url());
        }

        // 更多：已安装盒子则启动，否则用浏览器打开下载地址
        if (view.getId() == moreText.getId()) {
            // The theme flag also picks which package name is checked and launched.
            if (XZSDKAppService.getIsTypeTheme()) {
                if (AppUtil.isAppInstalled(context, "com.vhyx.btbox")) {
                    AppUtil.launch(context, "com.vhyx.btbox");
                } else {
                    // When the package is missing, the download URL is opened with ACTION_VIEW in
                    // a new task, since the context may not be an activity.
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri content_url = Uri.parse(userCenterBean == null ? "" : userCenterBean.getDowning_box_url());
                        intent.setData(content_url);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // 打开失败时忽略
                    }
                }
            } else {
                // Same flow as the other theme, checking a different package name.
                if (AppUtil.isAppInstalled(context, "com.ijzd.gamebox")) {
                    AppUtil.launch(context, "com.ijzd.gamebox");
                } else {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri content_url = Uri.parse(userCenterBean == null ? "" : userCenterBean.getDowning_box_url());
                        intent.setData(content_url);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // 打开失败时忽略
                    }
                }
            }
        }
    }

    // ========== AsyncTask 内部类 ==========

    /**
     * 绑定新手机号的 AsyncTask
     */
    public class BindNewMobileTask extends AsyncTask<Void, Void, ResultCode> {
        /**
         * Request values captured from the bind dialog when the task is built.
         */
        public String phone, code, password;

        public BindNewMobileTask(String phone, String code, String password) {
            this.phone = phone;
            this.code = code;
            this.password = password;
        }

        @Override
        public ResultCode doInBackground(Void... voids) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Payload: username, new mobile, SMS code, agent id, app id and the account
                // password.
                jsonObject.put("u", XZSDKAppService.userInfo.username);
                jsonObject.put("m", phone);
                jsonObject.put("y", code);
                jsonObject.put("j", XZSDKAppService.agentid);
                jsonObject.put("z", XZSDKAppService.appid);
                jsonObject.put("p", password);

                return ApiClient.getInstance(context).bindNewMobile(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only after a JSONException; the null result leads to the server-error toast.
            return null;
        }

        @Override
        public void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            if (resultCode == null) {
                ToastUtil.show(context, "服务器内部错误，请您联系客服");
                return;
            }
            // On success user info is reloaded so the masked phone number appears, and the bind
            // dialog is closed. The server msg is shown either way.
            if (resultCode.code == 1) {
                loadUserInfo();
                bindPhoneDialog.dismiss();
            }
            ToastUtil.show(context, resultCode.msg);
        }
    }

    /**
     * 提交手机号与验证码的 AsyncTask（解绑手机对话框使用）
     */
    public class BindMobileTask extends AsyncTask<Void, Void, ResultCode> {
        /**
         * Phone and code captured from the unbind dialog.
         */
        public String phone, code;

        public BindMobileTask(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }

        @Override
        public ResultCode doInBackground(Void... voids) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Same payload as BindNewMobileTask but without a password, and sent to the
                // bindMobile endpoint.
                jsonObject.put("u", XZSDKAppService.userInfo.username);
                jsonObject.put("m", phone);
                jsonObject.put("y", code);
                jsonObject.put("j", XZSDKAppService.agentid);
                jsonObject.put("z", XZSDKAppService.appid);

                return ApiClient.getInstance(context).bindMobile(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            if (resultCode == null) {
                ToastUtil.show(context, "服务器内部错误，请您联系客服");
                return;
            }
            // On success user info is reloaded, which clears the phone row if the number was
            // removed, and the unbind dialog closes.
            if (resultCode.code == 1) {
                loadUserInfo();
                unbindPhoneDialog.dismiss();
            }
            ToastUtil.show(context, resultCode.msg);
        }
    }

    /**
     * 发送绑定/解绑验证码的 AsyncTask
     */
    public class SendBindCodeTask extends AsyncTask<Void, Void, ResultCode> {
        /**
         * textView is the dialog's send-code control that the countdown takes over; isBind chooses
         * the code type.
         */
        public String phone;
        public TextView textView;
        public boolean isBind;

        public SendBindCodeTask(TextView textView, String phone, boolean isBind) {
            this.textView = textView;
            this.phone = phone;
            this.isBind = isBind;
        }

        @Override
        public ResultCode doInBackground(Void... voids) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("a", phone);
                jsonObject.put("z", XZSDKAppService.appid);
                // The bind dialog passes true and the unbind dialog false, giving different type
                // values in field b.
                jsonObject.put("b", isBind ? "1" : "7");
                return ApiClient.getInstance(context).sendSmsCode(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            if (resultCode == null) {
                ToastUtil.show(context, "服务器内部错误，请您联系客服");
                return;
            }
            // The countdown starts only on success, so after a failed send the control stays
            // usable for another try.
            if (resultCode.code == 1) {
                // 60000 ms total with a 1000 ms tick, about 60 one-second updates of textView.
                SmsCountDownTimer timer = new SmsCountDownTimer(context, textView, 60000L, 1000L);
                timer.start();
                ToastUtil.show(context, resultCode.msg);
            } else {
                // A missing server message is replaced with "参数错误".
                ToastUtil.show(context, resultCode.msg == null ? "参数错误" : resultCode.msg);
            }
        }
    }

    /**
     * 发送验证码的 AsyncTask
     */
    public class SendCodeTask extends AsyncTask<Void, Void, ResultCode> {
        /**
         * Used by the password reset dialog; unlike SendBindCodeTask it has a fixed code type.
         */
        public String phone;
        public TextView textView;

        public SendCodeTask(TextView textView, String phone) {
            this.textView = textView;
            this.phone = phone;
        }

        @Override
        public ResultCode doInBackground(Void... voids) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("a", phone);
                // The type value for this flow is the fixed string "5".
                jsonObject.put("b", "5");
                jsonObject.put("z", XZSDKAppService.appid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent even if building the JSON threw, with whatever fields were added.
            return ApiClient.getInstance(context).sendSmsCode(jsonObject.toString());
        }

        @Override
        public void onPostExecute(ResultCode resultBean) {
            super.onPostExecute(resultBean);
            if (resultBean == null) {
                ToastUtil.show(context, "服务器内部错误，请您联系客服");
                return;
            }
            if (resultBean.code == 1) {
                // Same 60-second, one-second-tick countdown as the bind flow.
                SmsCountDownTimer timer = new SmsCountDownTimer(context, textView, 60 * 1000L, 1000L);
                timer.start();
                // Success shows a fixed message rather than the server's msg.
                ToastUtil.show(context, "获取验证码成功,请查看手机!");
            } else {
                ToastUtil.show(context, resultBean.msg == null ? "参数错误" : resultBean.msg);
            }
        }
    }

    /**
     * 修改密码的 AsyncTask（密码找回流程）
     */
    public class ChangePasswordTask extends AsyncTask<Void, Void, ResultCode> {
        /**
         * Values from the password reset dialog, captured at construction.
         */
        public String phone, code, password;

        public ChangePasswordTask(String phone, String code, String password) {
            this.phone = phone;
            this.code = code;
            this.password = password;
        }

        @Override
        public ResultCode doInBackground(Void... voids) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The single password from the dialog is sent as both password and repassword, so
                // the two always match.
                jsonObject.put("phone", phone);
                jsonObject.put("yzm", code);
                jsonObject.put("password", password);
                jsonObject.put("repassword", password);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reset request is sent even if building the JSON threw.
            return ApiClient.getInstance(context).resetPassword(jsonObject.toString());
        }

        @Override
        public void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            try {
                // Always tries to dismiss the loading dialog and ignores any exception from doing
                // so.
                LoadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (resultCode != null) {
                Logger.msg("修改密码" + new Gson().toJson(resultCode));
                // On success mBean is parsed into ForGetPasswordBean and only logged. User info is
                // then refreshed and the verify dialog closed.
                if (resultCode.code == 1) {
                    ForGetPasswordBean passwordBean = new Gson().fromJson(resultCode.mBean, ForGetPasswordBean.class);
                    Logger.msg("修改密码" + new Gson().toJson(passwordBean));
                    ToastUtil.show(context, resultCode.msg);
                    refreshUserInfo();
                    // Guarded because this task can only run from that dialog, but the field may
                    // still be null.
                    if (passwordVerifyDialog != null) {
                        passwordVerifyDialog.dismiss();
                    }
                } else {
                    ToastUtil.show(context, resultCode.msg);
                }
            } else {
                // This branch runs only when resultCode is null, so it always shows the
                // server-error text.
                ToastUtil.show(context, resultCode != null ? resultCode.msg : "服务器内部错误，请您联系客服");
            }
        }
    }
}
