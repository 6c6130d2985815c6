/*
 * Drives a username/password login screen. `initViews` first binds the views and applies the
 * theme, then attaches listeners, then builds a shared `loginInfo` with device fields and starts a
 * background read that pre-fills the inputs from the last stored account. The login button checks
 * the inputs and runs `LoginTask` off the main thread; on success it writes the account to
 * `AccountStore`, publishes `loginInfo` through `XZSDKAppService` and closes the host activity. A
 * dropdown popup lists every stored account for picking or deleting, and an eye icon toggles
 * whether the password is shown.
 */
package com.sdk.ijzd.fragment;

import sdk.lib.core.store.AccountStore;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.ScreenUtil;
import sdk.lib.core.util.ImageLoader;
import sdk.lib.core.util.LoadingDialog;
import sdk.lib.core.util.ToastUtil;
import sdk.lib.core.util.DeviceUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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

import com.sdk.ijzd.Base.LazyLoadFragment;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.activity.Password_Activity;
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

public class LoginPasswordFragment extends LazyLoadFragment
        implements View.OnClickListener {

    public EditText usernameInput;
    public EditText passwordInput;
    public TextView noPasswordText;
    public TextView loginButton;
    public ImageView eyeToggle;    // 密码显示/隐藏切换按钮
    /**
     * Starts false, so the first eye tap takes the "show" branch in `onClick`.
     */
    public boolean passwordVisible = false;   // true = 显示
    public ImageView dropdownArrow;
    public View accountUnderline;
    public View passwordUnderline;
    public ImageView logoImage;
    public PopupWindow accountPopup;
    public ListView accountListView;
    /**
     * Set only when an account is picked from the popup; nothing else reads it.
     */
    public VHYXUserInfo selectedUser;
    public AccountListAdapter accountAdapter;
    /**
     * One instance is reused for every login attempt: `login` and the popup item click overwrite
     * its username and password, and on success the same object becomes
     * `XZSDKAppService.userInfo`.
     */
    public VHYXUserInfo loginInfo;
    /**
     * Replaced on each popup opening; the adapter reads this field directly, so a new list shows
     * up after `notifyDataSetChanged`.
     */
    public List<VHYXUserInfo> accountList;

    @Override
    public int getLayoutId() {
        // Layouts, views and drawables are resolved by resource name at runtime through
        // `MResource`, not through generated R constants.
        return MResource.getIdByName(context,"layout","fg_login_password");
    }

    @Override
    public void initViews() {
        // The order matters: `init` assigns the views that the listeners and `buildUserInfo` then
        // dereference, so running either of those first would hit null fields.
        init();
        bindClickListeners();
        buildUserInfo();
    }
    @Override
    public void loadData() {
    }
    /**
     * Looks up every view by name and picks the login button background and the logo placeholder
     * from the theme flag; the logo URL is the same in both branches and only the fallback
     * drawable differs.
     */
    public final void init()
    {
        usernameInput = (EditText) findView(MResource.getIdByName(context,"id","vh_name"));
        passwordInput = (EditText) findView(MResource.getIdByName(context,"id","vh_edit_password"));
        accountUnderline = findView(MResource.getIdByName(context,"id","vh_view1"));
        passwordUnderline = findView(MResource.getIdByName(context,"id","vh_view2"));
        noPasswordText = (TextView) findView(MResource.getIdByName(context,"id","vh_no_password"));
        logoImage = (ImageView) findView(MResource.getIdByName(context,"id","vh_mImageView"));
        loginButton = (TextView) findView(MResource.getIdByName(context,"id","vh_login"));
        eyeToggle = (ImageView) findView(MResource.getIdByName(context,"id","vh_is_eye"));
        dropdownArrow = (ImageView) findView(MResource.getIdByName(context,"id","vh_down_load"));
        //在这里根据主题加载背景和logo
        if (XZSDKAppService.getIsTypeTheme()) {
            loginButton.setBackgroundResource(MResource.getIdByName(context,"drawable","fg_login"));
            ImageLoader.load(context,"http://pic.imagehost.example/png/" + XZSDKAppService.agentid + "_apple_tiepai.png",MResource.getIdByName(context,"drawable","sdk_image"),logoImage);

        }else {
            loginButton.setBackgroundResource(MResource.getIdByName(context,"drawable","xz_fg_login"));
            ImageLoader.load(context,"http://pic.imagehost.example/png/" + XZSDKAppService.agentid + "_apple_tiepai.png",MResource.getIdByName(context,"drawable","xz_box_icon"),logoImage);

        }
    }

    /**
     * Username and password are usually still empty here, because the stored-account pre-fill runs
     * asynchronously afterwards and does not write into `loginInfo`; `login` copies the current
     * input text in later anyway.
     */
    public final void buildUserInfo() {
        loginInfo = new VHYXUserInfo();
        loginInfo.imeil = DeviceUtil.getImei(context);
        loginInfo.deviceinfo = XZSDKAppService.dm.deviceinfo;
        loginInfo.agent = XZSDKAppService.agentid;
        // Trimmed, and an empty string is stored rather than leaving the field unset, so the
        // fields are never null after this method.
        String account = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        loginInfo.username = TextUtils.isEmpty(account) ? "" : account;
        loginInfo.password = TextUtils.isEmpty(password) ? "" : password;

        loadSavedAccount();
    }

    /**
     * 查询Sqlite本地存储的账号
     */
    public final void queryStoredAccount() {
        // The database read happens in `doInBackground` and the UI is only touched in
        // `onPostExecute`, which runs on the main thread.
        AsyncTask<Void, Void, VHYXUserInfo> task = new AsyncTask<Void, Void, VHYXUserInfo>() {
            @Override
            public VHYXUserInfo doInBackground(Void... params) {
                VHYXUserInfo cacheInfo = null;
                try {
                    // Any exception is logged and turned into a null result, which `onPostExecute`
                    // treats as "nothing to pre-fill".
                    cacheInfo = AccountStore.getInstance(context).getLastAccount();
                } catch (Exception e) {
                    Logger.msg("获取Sqilite错误:" + e.getMessage());
                    e.printStackTrace();
                }
                return cacheInfo;
            }
            @Override
            public void onPostExecute(VHYXUserInfo result) {
                // Pre-fills only when both username and password are non-empty; a stored account
                // with a blank password leaves the inputs untouched.
                if (result != null && !TextUtils.isEmpty(result.username) && !TextUtils.isEmpty(result.password)) {
                    usernameInput.setText(result.username);
                    passwordInput.setText(result.password);
                }
            }
        };
        task.execute();
    }
    public final void loadSavedAccount() {
        queryStoredAccount();
    }

    /**
     * Only the dropdown arrow and eye icon go through the fragment's own `onClick`; the login
     * button and the no-password link get anonymous listeners in `bindFocusListeners`.
     */
    public final void bindClickListeners() {
        dropdownArrow.setOnClickListener(this);
        eyeToggle.setOnClickListener(this);
        bindFocusListeners();
    }
    public final void bindFocusListeners() {
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A focused input's underline takes the theme color resource, and a blurred one
                // gets a fixed neutral color set directly. Each underline moves on its own, so at
                // most one of them is highlighted while focus sits in one input.
                if (hasFocus) {
                    if (XZSDKAppService.getIsTypeTheme()) {
                        accountUnderline.setBackgroundResource(MResource.getIdByName(context,"color","vh_color"));
                    }else {
                        accountUnderline.setBackgroundResource(MResource.getIdByName(context,"color","xz_color"));
                    }
                } else {
                    accountUnderline.setBackgroundColor(Color.parseColor("#ebebeb"));
                }
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (XZSDKAppService.getIsTypeTheme()) {
                        passwordUnderline.setBackgroundResource(MResource.getIdByName(context,"color","vh_color"));
                    }else {
                        passwordUnderline.setBackgroundResource(MResource.getIdByName(context,"color","xz_color"));
                    }
                } else {
                    passwordUnderline.setBackgroundColor(Color.parseColor("#ebebeb"));
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // The checks run in a fixed order: empty account, then empty password, then
                // characters, then network. Each failure shows its own toast and returns before
                // any request is made.
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.show(context, "请输入账号");
                    return;
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(context, "请输入密码");
                    return;
                }

                // 正则表达式
                String regExp = "[\u4e00-\u9fa5]";
                Pattern pattern = Pattern.compile(regExp);
                Matcher matcher = pattern.matcher(account);
                if (matcher.find()) {
                    ToastUtil.show(context, "账号只能由英文或数字组成");
                    return;
                }
                matcher = pattern.matcher(password);
                if (matcher.find()) {
                    ToastUtil.show(context, "密码只能由英文或数字组成");
                    return;
                }
                if (!NetworkImpl.isNetWorkConneted(context)) {
                    ToastUtil.show(context, "网络连接错误，请检查当前网络状态！");
                    return;
                }
                // Rebuilds the request object only if it was never created; otherwise the existing
                // one keeps its device fields.
                if (loginInfo == null) {
                    buildUserInfo();
                }
                login(account, password);
            }
        });

        // Checks the network before opening `Password_Activity`, using `getContext()` rather than
        // the cached `context`.
        noPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkImpl.isNetWorkConneted(getContext())) {
                    ToastUtil.show(context, "网络连接错误，请检查当前网络状态！");
                    return;
                }
                Intent intent = new Intent(getContext(), Password_Activity.class);
                getContext().startActivity(intent);

            }
        });
    }
    /**
     * Requires `loginInfo` to be non-null; the button handler makes sure of that before calling
     * here.
     */
    public final void login(String mName, String mPwd) {
        loginInfo.username = mName;
        loginInfo.password = mPwd;

        // The dialog shown here is dismissed in `LoginTask.onPostExecute` on both the success path
        // and the failure path.
        LoadingDialog.show(context, "正在登录...");
        final LoginTask task = new LoginTask();
        task.execute();
    }
    public class LoginTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        public ResultCode doInBackground(Void... params) {
            // Serializes the shared `loginInfo` at the moment the background work starts, so these
            // are the values that get sent.
            JSONObject json = loginInfo.buildJson(context);
            return ApiClient.getInstance(context).login(json.toString());
        }

        @Override
        public void onPostExecute(ResultCode result) {
            // Dismissal is wrapped in try/catch so that a failure to close the dialog cannot stop
            // the result handling below.
            if (LoadingDialog.isShowing()) {
                try {
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // `code == 1` is the only value handled as success; any other code shows the server's
            // `msg`.
            if (result != null && result.code == 1) {
                // An existing entry for the returned username is deleted first and then saved
                // again with the returned fields, instead of saving on top of it.
                if (AccountStore.getInstance(context).hasAccount(result.username)) {
                    AccountStore.getInstance(context).deleteAccount(result.username);
                }
                AccountStore.getInstance(context).saveAccount(result.username, result.password, result.qks);
                // The global user info points at the same `loginInfo` object, so the fields set
                // below also change the fragment's copy. Server id and the extra result fields are
                // copied from the response.
                XZSDKAppService.userInfo = loginInfo;
                XZSDKAppService.userInfo.username = result.username;
                XZSDKAppService.serverid = result.severid;
                XZSDKAppService.userInfo.realName = result.rz;
                XZSDKAppService.userInfo.is_must_realName = result.must_certification;
                Trumpet_Activity.start(context, result.mAtUrl);
                // `isAdded()` guards against the fragment having been detached while the request
                // ran, in which case `getActivity()` could be null.
                if (isAdded()) getActivity().finish();
            } else {
                // A null result, i.e. no usable response, gets a fixed error message instead of
                // reading `result.msg`.
                ToastUtil.show(context, result == null ? "服务器内部错误,请联系客服" : result.msg);
            }
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == dropdownArrow.getId()) {
            showAccountPopup(dropdownArrow);
        } else if (v.getId() == eyeToggle.getId()) {
            // Hiding sets text-class plus password variation, while showing sets the
            // visible-password variation on its own, and the icon swaps to match.
            if (passwordVisible) {
                passwordVisible = false;
                eyeToggle.setImageResource(MResource.getIdByName(getContext(),"drawable","vh_eye_close"));
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                eyeToggle.setImageResource(MResource.getIdByName(getContext(),"drawable","vh_eye_open"));
                passwordVisible = true;
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            // Changing the input type can move the caret, so it is put back at the end of the text
            // to keep typing appending.
            Editable etable = passwordInput.getText();
            Selection.setSelection(etable, etable.length());
        }
    }

    /**
     * Works as a toggle: a tap while the popup is showing closes it, and any other tap reloads the
     * stored accounts and shows the list below the anchor.
     */
    public final void showAccountPopup(View anchor) {
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.dismiss();
        } else {
            if (accountList != null)
                accountList.clear();
            // If the store returns null the method exits without showing anything, and the old
            // list has already been cleared.
            accountList = AccountStore.getInstance(context).getAllAccounts();
            if (accountList == null)
                return;
            if (accountAdapter == null) {
                accountAdapter = new AccountListAdapter();
            }
            // The popup, list view and item listener are created once; on later openings only the
            // adapter is refreshed against the new `accountList`.
            if (accountPopup == null) {
                View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context,"layout","vhyx_pw_list"), null);
                accountListView = (ListView) view.findViewById(MResource.getIdByName(context,"id","lv_pw"));
                accountListView.setCacheColorHint(Color.TRANSPARENT);
                accountListView.setAdapter(accountAdapter);
                accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        accountPopup.dismiss();
                        selectedUser = accountList.get(position);
                        usernameInput.setText(selectedUser.username);
                        passwordInput.setText(selectedUser.password);
                        // Picking an entry also writes straight into `loginInfo`, although `login`
                        // overwrites these fields with the input text anyway.
                        loginInfo.username = selectedUser.username;
                        loginInfo.password = selectedUser.password;
                    }
                });
                // The `true` focusable flag together with a non-null background drawable lets a
                // tap outside or Back dismiss the popup.
                accountPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, true);
                accountPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                accountPopup.setContentView(view);
            } else {
                accountAdapter.notifyDataSetChanged();
            }

            // Measuring with unspecified specs (0, 0) gives the content's natural width before it
            // has been laid out.
            accountPopup.getContentView().measure(0, 0);
            int contentWidth = accountPopup.getContentView().getMeasuredWidth();
            // Offset from the anchor's left edge, so the popup's right edge ends up 10dp past the
            // anchor's right edge. Example: anchor 200px wide, 10dp = 30px, content 180px gives x
            // = 200 + 30 − 180 = 50.
            int x = anchor.getWidth() + ScreenUtil.dp2px(context, 10) - contentWidth;
            accountPopup.showAsDropDown(anchor, x, 0);
        }
    }

    /**
     * Reads the outer `accountList` on every call, so it reflects whatever list the popup last
     * loaded, including removals.
     */
    public class AccountListAdapter extends BaseAdapter {
        /**
         * Overwritten on every `getView` call, so it only ever holds the last row's delete icon.
         */
        public ImageView deleteButton;

        @Override
        public int getCount() {
            return accountList.size();
        }

        @Override
        public Object getItem(int position) {
            return accountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // A recycled row view is reused; its text and delete listener are set again below, so
            // a reused row never keeps the old position.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(MResource.getIdByName(context,"layout","vhyx_pw_list_item"), null);
            }

            TextView usernameText = (TextView) view.findViewById(MResource.getIdByName(context,"id","tv_username"));
            deleteButton = (ImageView) view.findViewById(MResource.getIdByName(context,"id","ib_delete"));
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the deleted account is the one currently in the username input, both
                    // inputs are cleared so they stop showing a removed account.
                    if (usernameInput.getText().toString().trim().equals(accountList.get(position).username)) {
                        usernameInput.setText("");
                        passwordInput.setText("");
                    }
                    AccountStore.getInstance(context).deleteAccount(accountList.get(position).username);
                    // Removes the row from the in-memory list after deleting it from the store,
                    // then refreshes the list so the rows shift into place.
                    accountList.remove(position);
                    if (accountAdapter != null) accountAdapter.notifyDataSetChanged();
                }
            });
            usernameText.setText(accountList.get(position).username);
            return view;
        }
    }

}
