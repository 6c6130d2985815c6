/*
 * Shows the most recently used account from a quick-login bean passed in the intent and logs in
 * with it when the user taps login. onCreate finds the views first and then fills the data:
 * initDatas sorts the saved accounts newest first and keeps the first account's name, nickname and
 * password, which startLogin copies into userInfo. LoginTask sends userInfo as JSON in the
 * background. On code 1 it replaces the cached account, publishes the user and server id into
 * XZSDKAppService statics, closes SDKLoginActivity, opens Trumpet_Activity and finishes. On any
 * other result it reports the error and a toast, and it opens Check_Login_Activity and finishes
 * only for code -6.
 */
package com.sdk.ijzd.activity;

import sdk.lib.core.store.AccountStore;
import sdk.lib.core.util.SdkActivityManager;
import sdk.lib.core.util.LoadingDialog;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.ImageLoader;
import sdk.lib.core.util.ToastUtil;
import sdk.lib.core.util.DeviceUtil;
import sdk.lib.core.util.AppIconUtil;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.domain.LoginErrorMsg;
import com.sdk.ijzd.domain.LoginFastBean;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.domain.VHYXUserInfo;
import com.sdk.ijzd.ui.Check_Login_Activity;
import com.sdk.ijzd.ui.HaveUserActivity;
import com.sdk.ijzd.util.MResource;
import com.sdk.ijzd.util.NetworkImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * 快速登录一键登录成功界面
 */
public class Quick_login extends BaseActivity {

	private Context context;

	private TextView nameView, userView;

	private View checkButton, loginButton, backButton;

	/**
	 * Sorted in place by initDatas, so index 0 is always the newest login; the same bean, and with
	 * it this order, is handed on to HaveUserActivity.
	 */
	private ArrayList<LoginFastBean.LoginAccount> accountList;

	private String username, nickname, password;

	/**
	 * Kept so the check button can pass the whole bean, with every saved account, to the account
	 * chooser.
	 */
	private LoginFastBean loginBean;
	
	/**
	 * Created in initDatas and completed by startLogin; on success it becomes the SDK-wide user
	 * object.
	 */
	private VHYXUserInfo userInfo;
	
	private View linerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(MResource.getIdByName(this, "layout","activity_quick_login"));
		// initViews must run first because initDatas writes into nameView and userView.
		initViews();
		initDatas();
	}

	/**
	 * 获取登录账号以及昵称
	 * */
	private void initDatas() {
		// Device and agent fields are filled first, so userInfo exists even when the extras hold
		// no bean or an empty account list and this returns early.
		userInfo = new VHYXUserInfo();
		userInfo.imeil = DeviceUtil.getImei(Quick_login.this);
		userInfo.deviceinfo = XZSDKAppService.dm.deviceinfo;
		userInfo.agent = XZSDKAppService.agentid;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			loginBean = (LoginFastBean) bundle.getSerializable("loginBean");
			if(loginBean==null){
				return;
			}
			accountList = loginBean.getAccountList();
			if (accountList == null || accountList.size() <= 0) {
				return;
			}
			// 按登录时间倒序排列
			Collections.sort(accountList, new Comparator<LoginFastBean.LoginAccount>() {
				@Override
				public int compare(LoginFastBean.LoginAccount first, LoginFastBean.LoginAccount second) {
					// Arguments are swapped to get descending order: with login times 100 and 200,
					// compare(acc100, acc200) returns 200.compareTo(100) > 0, so the 200 account
					// sorts first.
					return second.getLoginTime().compareTo(first.getLoginTime());
				}
			});
			password = accountList.get(0).getPwd();
			nickname = accountList.get(0).getNickname();
			username = accountList.get(0).getUsername();
			nameView.setText(username);
			userView.setText(nickname);
		}
	}
	
	/**
	 * 进行登录请求
	 * @param name
	 * 		用户名
	 * @param password
	 * 		密码
	 * */
	public void startLogin(String name, String password) {
		userInfo.username = name;
		userInfo.password = password;
		// The nickname comes from the field chosen in initDatas, not from a parameter.
		userInfo.nickName = nickname;
		LoadingDialog.show(this, "正在登录...");
		LoginTask loginTask = new LoginTask();
		// The request runs off the main thread; the dialog shown above is closed in onPostExecute.
		loginTask.execute();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Resource ids are looked up by name at each click, because the layout is resolved
			// through MResource at runtime.
			if (v.getId() == MResource.getIdByName(Quick_login.this, "id",
					"back")) {
				// 关闭界面
				finish();

			} else if (v.getId() == MResource.getIdByName(Quick_login.this,
					"id", "login")) {
				// Only the login button checks connectivity; with no network nothing is sent.
				if (!NetworkImpl.isNetWorkConneted(context)) {
					ToastUtil.show(getApplication(), "网络连接错误，请检查查网络连接!");
					return;
				}
				// 快速登录游戏
				startLogin(username, password);

			} else if (v.getId() == MResource.getIdByName(Quick_login.this,
					"id", "check")) {
				// 查看其它账号
				Intent intent = new Intent(Quick_login.this,
						HaveUserActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("loginBean", loginBean);
				intent.putExtras(bundle);
				startActivity(intent);
				// This screen is closed once the chooser is started, so back from the chooser does
				// not return here.
				finish();
			}
		}
	};

	private void initViews() {
		linerView = findViewById(MResource.getIdByName(context, "id", "mLiner"));
		linerView.setVisibility(View.VISIBLE);
		backButton = findViewById(MResource.getIdByName(
				context, "id", "back"));
		ImageView sdkImage = (ImageView) findViewById(MResource.getIdByName(context, "id", "sdk_image"));
		ImageView gameImage = (ImageView) findViewById(MResource.getIdByName(context, "id", "game_image"));
		nameView = (TextView) findViewById(MResource.getIdByName(
				context, "id", "name"));
		userView = (TextView) findViewById(MResource.getIdByName(
				context, "id", "user"));
		loginButton = findViewById(MResource.getIdByName(
				context, "id", "login"));
		checkButton = findViewById(MResource.getIdByName(
				context, "id", "check"));
		backButton.setOnClickListener(listener);
		loginButton.setOnClickListener(listener);
		checkButton.setOnClickListener(listener);
		gameImage.setImageBitmap(AppIconUtil.getAppIcon(Quick_login.this));
		// The theme flag chooses only the fallback drawable and the login button background; both
		// branches load the same remote image, built from the agent id.
		if(XZSDKAppService.getIsTypeTheme()){
			ImageLoader.load(Quick_login.this, "http://pic.gamesdk.example/png/" + XZSDKAppService.agentid + "_apple_tiepai.png", MResource.getIdByName(Quick_login.this, "drawable", "sdk_image"), sdkImage);
			loginButton.setBackgroundResource(MResource.getIdByName(Quick_login.this, "drawable", "fg_login"));
		} else {
			ImageLoader.load(Quick_login.this, "http://pic.gamesdk.example/png/" + XZSDKAppService.agentid + "_apple_tiepai.png", MResource.getIdByName(Quick_login.this, "drawable", "xz_box_icon"), sdkImage);
			loginButton.setBackgroundResource(MResource.getIdByName(Quick_login.this, "drawable", "xz_fg_login"));
		}
	}

	public class LoginTask extends AsyncTask<Void, Void, ResultCode> {

		@Override
		public ResultCode doInBackground(Void... params) {
			// buildJson serialises the name and password that startLogin just stored along with
			// the device and agent fields set in initDatas.
			JSONObject json =  userInfo.buildJson(Quick_login.this);
			return ApiClient.getInstance(Quick_login.this).quickLogin(json.toString());
		}

		@Override
		public void onPostExecute(final ResultCode result) {
			if (LoadingDialog.isShowing()) {
				// A failure while closing the dialog is printed and ignored, so the login result
				// is still handled.
				try {
					LoadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (result != null && result.code == 1) {
				// 如果用户名已经存在,就先执行删除
				if (AccountStore.getInstance(Quick_login.this).hasAccount(
						result.username)) {
					AccountStore.getInstance(Quick_login.this).deleteAccount(
							result.username);
				}
				// 缓存登录信息
				AccountStore.getInstance(Quick_login.this).saveAccount(result.username, result.password,
						result.qks);
				// The global user becomes this activity's object, and then the name, real-name
				// status and must-verify flag from the response overwrite its fields.
				XZSDKAppService.userInfo = userInfo;
				XZSDKAppService.userInfo.username = result.username;
				XZSDKAppService.serverid = result.severid;
				XZSDKAppService.userInfo.realName = result.rz;
				XZSDKAppService.userInfo.is_must_realName = result.must_certification;
				SdkActivityManager.getInstance().finishActivity(SDKLoginActivity.class);
				// Login continues to Trumpet_Activity with the URL from the response; this screen
				// then finishes below.
				Trumpet_Activity.start(Quick_login.this, result.mAtUrl);
			} else {
				// A null result is reported as code 0 with a fixed server-error message.
				final int code = (result != null ? result.code : 0);
				final String msg = (result != null ? result.msg : "服务器内部错误，请您联系客服");
				LoginErrorMsg error = new LoginErrorMsg(code, msg);
				XZSDKAppService.mOnLoginListener.loginError(error);
				ToastUtil.show(Quick_login.this.getApplication(), msg);
				// 只有需要验证登录时才跳转并关闭界面
				if(code != -6){
					return;
				}
				Intent intent = new Intent(Quick_login.this, Check_Login_Activity.class);
				startActivity(intent);
			}
			// Reached only on success or on code -6.
			finish();
		}

	}
}
