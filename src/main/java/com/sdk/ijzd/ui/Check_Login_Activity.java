/*
 * Drives an account-and-password login screen: onCreate finds the views, installs listeners and
 * builds a pending user record, which then triggers device setup and a background load of the last
 * saved account into the input fields. The login button validates the typed text, copies it into
 * the pending record and runs LoginTask, which posts the record as JSON. On a result code of 1 it
 * replaces the stored account, publishes the record as the service-wide user and hands over to the
 * next screen. A drop-down popup lists all stored accounts through AccountAdapter, letting the
 * user fill the fields from one or delete it. All these steps share the activity's fields, so the
 * views must exist before any listener or task touches them.
 */
package com.sdk.ijzd.ui;

import sdk.lib.core.store.AccountStore;
import sdk.lib.core.util.SdkActivityManager;
import sdk.lib.core.util.LoadingDialog;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.ImageLoader;
import sdk.lib.core.util.ToastUtil;
import sdk.lib.core.util.DeviceUtil;
import sdk.lib.core.util.AppUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.activity.Password_Activity;
import com.sdk.ijzd.activity.SDKLoginActivity;
import com.sdk.ijzd.activity.Trumpet_Activity;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.domain.VHYXUserInfo;
import com.sdk.ijzd.util.Logger;
import com.sdk.ijzd.util.MResource;
import com.sdk.ijzd.util.NetworkImpl;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Check_Login_Activity extends BaseActivity implements View.OnClickListener {
    public EditText usernameInput;
    public EditText passwordInput;
    public TextView loginButton;
    public TextView forgotPasswordView;
    public ImageView eyeToggle;
    public ImageView dropDownButton;
    /**
     * Tracks whether the password field currently shows plain text; onClick flips it and picks the
     * eye icon and input type from it.
     */
    public boolean passwordVisible = false;
    public View usernameUnderline;
    public View passwordUnderline;
    public Context context;
    /**
     * Request record sent by LoginTask; created in initUserInfo with device, agent and typed
     * values, then overwritten by startLogin or a popup pick, and on success it becomes the
     * service's current user object.
     */
    public VHYXUserInfo pendingUserInfo;
    public View linerLayout;
    public PopupWindow accountPopup;
    /**
     * Accounts shown in the popup; reloaded from AccountStore on every opening and shared with
     * AccountAdapter, which reads and removes entries by list position.
     */
    public List<VHYXUserInfo> savedAccounts;
    public VHYXUserInfo selectedUser;
    public AccountAdapter accountAdapter;

    /**
     * Reads the most recently stored account off the main thread and fills both inputs only when
     * it has a non-empty username and password; a store failure is logged and treated as no
     * account.
     */
    public final void loadSavedAccount() {
        new AsyncTask<Void, Void, VHYXUserInfo>() {
            @Override
            public VHYXUserInfo doInBackground(Void... params) {
                try {
                    return AccountStore.getInstance(Check_Login_Activity.this).getLastAccount();
                } catch (Exception e) {
                    Logger.msg("获取Sqilite错误:" + e.getMessage());
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(VHYXUserInfo account) {
                if (account != null && !TextUtils.isEmpty(account.username) && !TextUtils.isEmpty(account.password)) {
                    usernameInput.setText(account.username);
                    passwordInput.setText(account.password);
                }

            }
        }.execute();
    }

    /**
     * Assumes pendingUserInfo exists; the login click handler creates it first when null. The
     * loading dialog shown here is dismissed in LoginTask.onPostExecute.
     */
    public void startLogin(String username, String password) {
        pendingUserInfo.username = username;
        pendingUserInfo.password = password;
        LoadingDialog.show(this, "正在登录...");
        new LoginTask().execute();
    }

    /**
     * Builds a fresh pendingUserInfo from the device IMEI, the service's device info and agent id
     * plus the current input text, then starts session preparation. Runs from onCreate after
     * initViews, so the EditText fields already exist.
     */
    public final void initUserInfo() {
        pendingUserInfo = new VHYXUserInfo();
        pendingUserInfo.imeil = DeviceUtil.getImei(context);
        pendingUserInfo.deviceinfo = XZSDKAppService.dm.deviceinfo;
        pendingUserInfo.agent = XZSDKAppService.agentid;

        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        // A trimmed empty value becomes null, so an input of only spaces is stored as null rather
        // than as an empty string.
        if (TextUtils.isEmpty(username)) {
            username = null;
        }

        if (TextUtils.isEmpty(password)) {
            password = null;
        }
        pendingUserInfo.username = username;
        pendingUserInfo.password = password;
        prepareLoginSession();
    }

    /**
     * Looks up every view through MResource by name, so layout ids resolve at runtime; the eye and
     * drop-down icons route their clicks to this activity's onClick.
     */
    public final void initViews() {
        linerLayout = findViewById(MResource.getIdByName(this, "id", "mLiner"));
        linerLayout.setVisibility(View.VISIBLE);
        usernameInput = (EditText) findViewById(MResource.getIdByName(this, "id", "name"));
        passwordInput = (EditText) findViewById(MResource.getIdByName(this, "id", "edit_password"));
        usernameUnderline = findViewById(MResource.getIdByName(this, "id", "view1"));
        passwordUnderline = findViewById(MResource.getIdByName(this, "id", "view2"));
        forgotPasswordView = (TextView) findViewById(MResource.getIdByName(this, "id", "no_password"));
        ImageView imageView = (ImageView) findViewById(MResource.getIdByName(this, "id", "vh_mImageView"));
        loginButton = (TextView) findViewById(MResource.getIdByName(this, "id", "login"));
        eyeToggle = (ImageView) findViewById(MResource.getIdByName(this, "id", "is_eye"));
        eyeToggle.setOnClickListener(this);
        dropDownButton = (ImageView) findViewById(MResource.getIdByName(this, "id", "down_load"));
        dropDownButton.setOnClickListener(this);
        //根据主题类型选择皮肤
        if (XZSDKAppService.getIsTypeTheme()) {
            // Both theme branches load the same agent-specific image; they differ only in the
            // login button background and the drawable resource passed to ImageLoader.
            loginButton.setBackgroundResource(MResource.getIdByName(this, "drawable", "fg_login"));
            ImageLoader.load(context, "http://pic.gamesdk.example/png/" + XZSDKAppService.agentid + "_apple_tiepai.png", MResource.getIdByName(this, "drawable", "sdk_image"), imageView);
        } else {
            loginButton.setBackgroundResource(MResource.getIdByName(this, "drawable", "xz_fg_login"));
            ImageLoader.load(context, "http://pic.gamesdk.example/png/" + XZSDKAppService.agentid + "_apple_tiepai.png", MResource.getIdByName(this, "drawable", "xz_box_icon"), imageView);
        }
    }

    @Override
    public void onClick(View v) {
        // Compares view ids rather than view objects, and both checks run for each click.
        if (v.getId() == eyeToggle.getId()) {
            if (passwordVisible) {
                passwordVisible = false;
                eyeToggle.setImageResource(MResource.getIdByName(this, "drawable", "vh_eye_close"));
                // Hidden mode combines the text class with the password variation so the
                // characters are masked again.
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                eyeToggle.setImageResource(MResource.getIdByName(this, "drawable", "vh_eye_open"));
                passwordVisible = true;
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            // Changing the input type can reset the caret, so it is moved back to the end of the
            // existing text.
            Editable etext = passwordInput.getText();
            Selection.setSelection(etext, etext.length());
        }

        if (v.getId() == dropDownButton.getId()) {
            showAccountList(dropDownButton);
        }
    }

    /**
     * Called from initUserInfo; the saved-account load starts after AppUtil.setup, and its result
     * lands asynchronously, possibly after the user has already typed.
     */
    public final void prepareLoginSession() {
        AppUtil.setup(this);
        loadSavedAccount();
    }

    public final void showAccountList(View anchor) {

        // The drop-down button toggles: a second tap while the popup is open only closes it.
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.dismiss();
            return;
        }

        if (savedAccounts != null) {
            savedAccounts.clear();
        }

        // Reloads the accounts on every opening, so deletions and logins since the last showing
        // are reflected; a null result shows no popup.
        savedAccounts = AccountStore.getInstance(context).getAllAccounts();

        if (savedAccounts == null) {
            return;
        }

        if (accountAdapter == null) {
            accountAdapter = new AccountAdapter();
        }

        // The popup and its ListView are built once and reused; later openings only refresh the
        // adapter against the reloaded list.
        if (accountPopup == null) {

            View contentView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "vhyx_pw_list"), null);
            ListView listView = (ListView) contentView.findViewById(MResource.getIdByName(context, "id", "lv_pw"));
            listView.setCacheColorHint(Color.TRANSPARENT);
            listView.setAdapter(accountAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                    accountPopup.dismiss();
                    // A pick copies the account into both inputs and into pendingUserInfo before
                    // the popup is gone from view.
                    selectedUser = savedAccounts.get(pos);
                    usernameInput.setText(selectedUser.username);
                    passwordInput.setText(selectedUser.password);
                    pendingUserInfo.username = selectedUser.username;
                    pendingUserInfo.password = selectedUser.password;
                }
            });
            // A background drawable is set so the focusable popup can be closed by touching
            // outside it.
            accountPopup = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            accountPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            accountPopup.setContentView(contentView);
        } else {
            accountAdapter.notifyDataSetChanged();
        }
        // Measuring with unspecified specs gives the content's natural width; the x offset
        // right-aligns the popup with the anchor, e.g. a 40 px button and a 200 px list give xoff
        // -160.
        accountPopup.getContentView().measure(0, 0);
        int xoff = anchor.getWidth() - accountPopup.getContentView().getMeasuredWidth();
        accountPopup.showAsDropDown(anchor, xoff, 0);
    }

    /**
     * Must run after initViews, since every listener here is attached to a view field that
     * initViews sets.
     */
    public final void bindListeners() {
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus paints the underline in the theme's accent color; losing focus restores a
                // fixed light grey.
                if (hasFocus) {
                    if (XZSDKAppService.getIsTypeTheme()) {
                        usernameUnderline.setBackgroundResource(MResource.getIdByName(Check_Login_Activity.this, "color", "vh_color"));
                    } else {
                        usernameUnderline.setBackgroundResource(MResource.getIdByName(Check_Login_Activity.this, "color", "xz_color"));
                    }
                } else {
                    usernameUnderline.setBackgroundColor(Color.parseColor("#ebebeb"));
                }
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (XZSDKAppService.getIsTypeTheme()) {
                        passwordUnderline.setBackgroundResource(MResource.getIdByName(Check_Login_Activity.this, "color", "vh_color"));
                    } else {
                        passwordUnderline.setBackgroundResource(MResource.getIdByName(Check_Login_Activity.this, "color", "xz_color"));
                    }
                } else {
                    passwordUnderline.setBackgroundColor(Color.parseColor("#ebebeb"));
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation stops at the first failing check, each with its own toast: empty
                // account, empty password, Chinese characters in either, then no network.
                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();

                if (TextUtils.isEmpty(username)) {
                    ToastUtil.show(getApplication(), "请输入账号");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(getApplication(), "请输入密码");
                    return;
                }
                // The range covers CJK unified ideographs, so an account such as abc123 passes
                // while one containing any Chinese character is rejected.
                Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
                Matcher matcher = pattern.matcher(username);
                if (matcher.find()) {
                    ToastUtil.show(getApplication(), "账号只能由英文或数字组成");
                    return;
                }
                Matcher matcher1 = pattern.matcher(password);
                if (matcher1.find()) {
                    ToastUtil.show(getApplication(), "密码只能由英文或数字组成");
                    return;
                }

                if (!NetworkImpl.isNetWorkConneted(Check_Login_Activity.this)) {
                    ToastUtil.show(getApplication(), "网络连接错误，请检查当前网络状态！");
                    return;
                }
                // pendingUserInfo is normally set by onCreate; this rebuilds it, with device and
                // agent fields, if it is missing before startLogin writes into it.
                if (pendingUserInfo == null) {
                    initUserInfo();
                }
                startLogin(username, password);
            }
        });

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password-recovery screen opens only when a network connection is available.
                if (!NetworkImpl.isNetWorkConneted(Check_Login_Activity.this)) {
                    ToastUtil.show(getApplication(), "网络连接错误，请检查当前网络状态！");
                    return;
                }
                Intent intent = new Intent(Check_Login_Activity.this, Password_Activity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "activity_check__login_"));
        this.context = this;

        // The back control simply closes this screen without logging in.
        findViewById(MResource.getIdByName(this, "id", "back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Order matters: views must be found before listeners attach to them and before
        // initUserInfo reads their text.
        initViews();
        bindListeners();
        initUserInfo();
    }

    /**
     * Runs the login request off the main thread using pendingUserInfo serialized through its
     * buildJson method; the result is handled on the main thread.
     */
    public class LoginTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        public ResultCode doInBackground(Void... params) {
            JSONObject jsonObject = pendingUserInfo.buildJson(Check_Login_Activity.this);
            return ApiClient.getInstance(Check_Login_Activity.this).login(jsonObject.toString());
        }

        @Override
        public void onPostExecute(ResultCode result) {
            // The dialog is closed before the result is handled, and a dismissal failure is only
            // printed so the result is still processed.
            if (LoadingDialog.isShowing()) {
                try {
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (result != null && result.code == 1) {
                // Deleting any existing entry for the returned username before saving keeps one
                // stored record per username, holding the latest password.
                if (AccountStore.getInstance(Check_Login_Activity.this).hasAccount(result.username)) {
                    AccountStore.getInstance(Check_Login_Activity.this).deleteAccount(result.username);
                }
                AccountStore.getInstance(Check_Login_Activity.this).saveAccount(result.username, result.password, result.qks);
                // The pending record itself becomes the service's user, with the username replaced
                // by the server's value and the real-name fields copied from the result.
                XZSDKAppService.userInfo = pendingUserInfo;
                XZSDKAppService.userInfo.username = result.username;
                XZSDKAppService.serverid = result.severid;
                Logger.msg("实名认证" + result.rz);
                XZSDKAppService.userInfo.realName = result.rz;
                XZSDKAppService.userInfo.is_must_realName = result.must_certification;
                // Closes the login entry activity too, then opens Trumpet_Activity with the URL
                // from the result before finishing this screen.
                SdkActivityManager.getInstance().finishActivity(SDKLoginActivity.class);
                Trumpet_Activity.start(Check_Login_Activity.this, result.mAtUrl);
                finish();
            } else {
                // A null result shows a generic server-error message; any other result whose code
                // is not 1 shows the server's own message.
                String msg = "服务器内部错误，请您联系客服";
                if (result != null) {
                    msg = result.msg;
                }
                ToastUtil.show(getApplication(), msg);
            }
        }

    }

    /**
     * Binds savedAccounts to popup rows showing usernames; each row's delete icon removes that
     * account from the store and from the list.
     */
    public class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return savedAccounts.size();
        }

        @Override
        public Object getItem(int position) {
            return savedAccounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public ImageView deleteButton;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "vhyx_pw_list_item"), null);
            }
            TextView textView = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "tv_username"));
            deleteButton = (ImageView) convertView.findViewById(MResource.getIdByName(context, "id", "ib_delete"));
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the deleted account's username is the one currently typed, both inputs
                    // are cleared so its credentials are not left in the form.
                    String username = usernameInput.getText().toString().trim();
                    if (username.equals(savedAccounts.get(position).username)) {
                        usernameInput.setText("");
                        passwordInput.setText("");
                    }
                    // Deletes from the store first, then from the in-memory list, and refreshes
                    // the rows so the remaining positions are recomputed.
                    AccountStore.getInstance(context).deleteAccount(savedAccounts.get(position).username);
                    savedAccounts.remove(position);
                    if (accountAdapter != null)
                        accountAdapter.notifyDataSetChanged();
                }
            });
            textView.setText(savedAccounts.get(position).username);
            return convertView;
        }

    }
}
