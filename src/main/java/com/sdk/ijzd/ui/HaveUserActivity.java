/*
 * Shows the accounts saved on the device and logs in with the one the user taps. onCreate reads a
 * LoginFastBean from the intent extras, then calls initViews to fill the list, initUserInfo to
 * prepare a VHYXUserInfo with device data, and bindClickListeners to wire the back and choose
 * views. That order matters because the listeners use views found in initViews. A tap copies that
 * account's credentials into userInfo and runs LoginTask. On success LoginTask stores the account,
 * publishes the user to XZSDKAppService and moves on to Trumpet_Activity. With no saved accounts,
 * or on login code -6, Check_Login_Activity is opened instead.
 */
package com.sdk.ijzd.ui;

import sdk.lib.core.store.AccountStore;
import sdk.lib.core.util.SdkActivityManager;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.DeviceUtil;
import sdk.lib.core.util.LoadingDialog;
import sdk.lib.core.util.ToastUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.activity.SDKLoginActivity;
import com.sdk.ijzd.activity.Trumpet_Activity;
import com.sdk.ijzd.domain.LoginFastBean;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.domain.VHYXUserInfo;
import com.sdk.ijzd.util.MResource;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 已经存储有账号
 * 加载账号列表
 */

public class HaveUserActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Saved accounts shown in the list; null when the intent had no extras, which initViews treats
     * like an empty list.
     */
    public ArrayList<LoginFastBean.LoginAccount> accounts;
    /**
     * Login request built for the tapped account; on success this same object becomes
     * XZSDKAppService.userInfo.
     */
    public VHYXUserInfo userInfo;//用户登录信息
    /**
     * Chooses between the "vh_color" and "xz_color" colour resources for tints and text. It is set
     * in initViews before the adapter is built, so the adapter sees the final value.
     */
    public boolean useThemeColor;
    public ImageView backButton;
    public LoginFastBean loginBean;
    public View linerView,chooseView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout","activity_have_user"));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            loginBean = (LoginFastBean) bundle.getSerializable("loginBean");
            // Without a loginBean the method stops here, leaving only the inflated layout: no
            // views are looked up, userInfo stays null and no listeners are bound.
            if (loginBean == null){
                return;
            }
           accounts = loginBean.getAccountList();
        }
        initViews();
        initUserInfo();
        bindClickListeners();
    }

    /**
     * Fills only the device and agent fields; username, password and nickname are added per tap in
     * onItemClick.
     */
    public final void initUserInfo() {
        userInfo = new VHYXUserInfo();
        userInfo.imeil = DeviceUtil.getImei(this);
        userInfo.deviceinfo = XZSDKAppService.dm.deviceinfo;
        userInfo.agent = XZSDKAppService.agentid;
    }

    public final void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The choose view opens Check_Login_Activity and finishes this screen, so going back does
        // not return here.
        chooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HaveUserActivity.this,Check_Login_Activity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    public final void initViews() {
        linerView = findViewById(MResource.getIdByName(this,"id", "mLiner"));
        linerView.setVisibility(View.VISIBLE);
        backButton = (ImageView) findViewById(MResource.getIdByName(this,"id", "back"));
        ListView listView = (ListView) findViewById(MResource.getIdByName(this,"id", "listView"));
        chooseView = findViewById(MResource.getIdByName(this,"id", "choose"));
        ImageView imageView = (ImageView) findViewById(MResource.getIdByName(this,"id", "vh_mImageView"));
        useThemeColor = XZSDKAppService.getIsTypeTheme();
        // A null or empty list opens Check_Login_Activity without finishing this activity, and no
        // item listener is set.
        if (accounts != null && accounts.size() > 0) {
            AccountAdapter mAdapter = new AccountAdapter(this, accounts);
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(this);
        }else {
            Intent intent = new Intent(HaveUserActivity.this,Check_Login_Activity.class);
            startActivity(intent);
        }

        Drawable buttonDrawable;
        // Both branches tint the same sdk_in drawable, and only the colour key differs.
        // DrawableCompat.wrap returns a drawable that setTint can tint on older platform levels.
        if (useThemeColor){
            buttonDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(this,MResource.getIdByName(this,"drawable", "sdk_in")));
            DrawableCompat.setTint(buttonDrawable,MResource.getColor(this,"vh_color"));
        }else {
            buttonDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(this,MResource.getIdByName(this,"drawable", "sdk_in")));
            DrawableCompat.setTint(buttonDrawable,MResource.getColor(this,"xz_color"));
        }
        imageView.setImageDrawable(buttonDrawable);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes accounts directly, because the adapter shows the same list in the same
        // order.
        userInfo.username = accounts.get(position).getUsername();
        userInfo.password = accounts.get(position).getPwd();
        userInfo.nickName = accounts.get(position).getNickname();
        // The dialog is dismissed in LoginTask.onPostExecute whatever the result, including null.
        LoadingDialog.show(this, "正在登录...");
        new LoginTask().execute();
    }

    public class LoginTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        public ResultCode doInBackground(Void... params) {
            // The request body is the JSON built from userInfo, so initUserInfo and onItemClick
            // must have filled it before execute is called.
            JSONObject jsonObject = userInfo.buildJson(HaveUserActivity.this);
            return ApiClient.getInstance(HaveUserActivity.this).loginByAccount(jsonObject.toString());
        }

        @Override
        public void onPostExecute(ResultCode result) {
            // A failure while dismissing is printed and ignored, so the result is still handled.
            if (LoadingDialog.isShowing()) {
                try {
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A null result keeps the screen open with no message, so the user can tap an account
            // again.
            if (result == null) {
                return;
            }
            if (result.code == 1) {//登录成功
                //账号密码保存到本地
                if (AccountStore.getInstance(HaveUserActivity.this).hasAccount(result.username)) {
                    AccountStore.getInstance(HaveUserActivity.this).deleteAccount(result.username);
                }
                AccountStore.getInstance(HaveUserActivity.this).saveAccount(result.username,result.password,result.qks);
                // userInfo becomes the global session user. Its username is then replaced with the
                // server's, and the server id and real-name fields are copied from the result.
                XZSDKAppService.userInfo = userInfo;
                XZSDKAppService.userInfo.username = result.username;
                XZSDKAppService.serverid = result.severid;
                XZSDKAppService.userInfo.realName = result.rz;
                XZSDKAppService.userInfo.is_must_realName = result.must_certification;
                // Closes SDKLoginActivity, then opens Trumpet_Activity with result.mAtUrl; this
                // activity finishes after the branch.
                SdkActivityManager.getInstance().finishActivity(SDKLoginActivity.class);
                Trumpet_Activity.start(HaveUserActivity.this,result.mAtUrl);

            } else {
                // 登录失败
                ToastUtil.show(HaveUserActivity.this, result.msg);
                // Only code -6 sends the user to Check_Login_Activity and closes this screen. Any
                // other failure code returns here and keeps the list open for another try.
                if (result.code != -6) {
                    return;
                }
                Intent intent = new Intent(HaveUserActivity.this, Check_Login_Activity.class);
                startActivity(intent);
            }
            HaveUserActivity.this.finish();
        }
    }

    /**
     * Adapter over the saved accounts. Each row shows the username plus a status text and an icon,
     * both coloured by the outer activity's useThemeColor.
     */
    public class AccountAdapter extends BaseAdapter {

        public ArrayList<LoginFastBean.LoginAccount> accounts;
        public Context context;


        public AccountAdapter(Context context,ArrayList<LoginFastBean.LoginAccount> accounts) {
            this.accounts = accounts;
            this.context = context;
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the account; onItemClick reads accounts
            // directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated only when no recycled view is given. Its child views are cached in
            // a ViewHolder stored as the view's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context,"layout", "ttw_trumpet_list"), null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(MResource.getIdByName(context,"id", "lv_trumpet_username"));
                holder.iconView = (ImageView) convertView.findViewById(MResource.getIdByName(context,"id", "image"));
                holder.statusView = (TextView)convertView.findViewById(MResource.getIdByName(context,"id","lv_trumpet_in"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
                holder.nameView.setText(accounts.get(position).getUsername());
            // useThemeColor is the outer activity's field, so rows follow the same colour choice
            // as the screen's own icon.
            if (useThemeColor){
                holder.statusView.setTextColor(MResource.getColor(HaveUserActivity.this,"vh_color"));
            }else {
                holder.statusView.setTextColor(MResource.getColor(HaveUserActivity.this,"xz_color"));
            }

            // The row icon follows the same tint rule as the screen icon in initViews.
            Drawable buttonDrawable;
            if (useThemeColor){
                buttonDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(HaveUserActivity.this,MResource.getIdByName(HaveUserActivity.this,"drawable", "sdk_in")));
                DrawableCompat.setTint(buttonDrawable,MResource.getColor(HaveUserActivity.this,"vh_color"));
            }else {
                buttonDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(HaveUserActivity.this,MResource.getIdByName(HaveUserActivity.this,"drawable", "sdk_in")));
                DrawableCompat.setTint(buttonDrawable,MResource.getColor(HaveUserActivity.this,"xz_color"));
            }
            holder.iconView.setImageDrawable(buttonDrawable);
            return convertView;
        }

        public class ViewHolder {
            public ImageView iconView;
            public TextView nameView;
            public TextView statusView;
        }

    }

}
