/*
 * Collects a real name and ID number after login and then closes through a notice check. initViews
 * picks the themed styling and hides the skip button when verification is mandatory. initListeners
 * builds the login callback from XZSDKAppService.userInfo, so that user must already be set when
 * the activity starts. A successful submit or a skip reports login success to the game listener
 * and to LoginHelper, hides the form and calls checkRealNameStatus. That query either shows a
 * notice, whose cancel sends an acknowledgement and then finishes, or finishes at once. Back
 * presses are ignored, so these paths are the only way this screen closes.
 */
package com.sdk.ijzd.activity;

import sdk.lib.core.dialog.NoticeDialog;
import sdk.lib.core.login.LoginHelper;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.ToastUtil;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.XZSDKManager;
import com.sdk.ijzd.domain.LogincallBack;
import com.sdk.ijzd.domain.MsgBean;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.floatwindow.FloatWebActivity;
import com.sdk.ijzd.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号实名认证
 * */
public class RealName_Activity extends BaseActivity {

	private TextView detailView, cancelView, submitView;
	
	private EditText nameEdit, phoneEdit;
	
	private View realNameLayout;
	
	/**
	 * Filled once in initListeners from the stored login time, sign and the trumpetusername field,
	 * then passed to loginSuccess on both a successful submit and a skip.
	 */
	private LogincallBack loginCallback;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "activity_real_name"));
		// Views must exist before listeners are attached to them.
		initViews();
		initListeners();
	}
	
	@Override
	public void onBackPressed() {
		
	}
	
	/**
	 * 查询通知信息，没有需要弹出的通知时关闭界面
	 * */
	private void checkRealNameStatus(){
		AsyncTask<Void, Void, ResultCode> task = new AsyncTask<Void, Void, ResultCode>() {

			@Override
			public ResultCode doInBackground(Void... params) {
				JSONObject jsonObject = new JSONObject();
				try {
					// The short keys carry the game id, agent id, username and server id that the
					// notice query is built from.
					jsonObject.put("c", XZSDKAppService.gameid);
					jsonObject.put("b", XZSDKAppService.agentid);
					jsonObject.put("z", XZSDKAppService.userInfo.username);
					jsonObject.put("sid", XZSDKAppService.serverid);
				} catch (JSONException e) {
					// A JSON error is only printed; the request is still sent with whatever keys
					// were already put.
					e.printStackTrace();
				}
				return ApiClient.getInstance(RealName_Activity.this).queryNotice(jsonObject.toString());
			}

			@Override
			public void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				if (result != null && result.code == 1) {
					Gson gson = new Gson();
					// The notice is parsed from result.data; only status 1 keeps the screen open
					// for the dialog, and every other outcome, including a failed request,
					// finishes.
					MsgBean msg = gson.fromJson(result.data, MsgBean.class);
					if (msg != null && msg.getStatus() == 1) {
						showContentDialog(msg);
						return;
					}
				}
				finish();
			}
		};
		task.execute();
	}

	/***
	 * 退出时弹出通知信息
	 *
	 * @param msg 弹出通知的内容
	 */
	public void showContentDialog(final MsgBean msg){
		// Nothing finishes here; closing waits until the dialog's cancel callback and the
		// acknowledgement that follows it.
		NoticeDialog.create(RealName_Activity.this, msg.getContent())
				.setCancelCallback(new NoticeDialog.CancelCallback() {

					@Override
					public void doCancel() {
						sendAcknowledge(msg);
					}
				});
	}

	/**
	 * 退出提示确认
	 *
	 * @param msg 已弹出的通知
	 */
	private void sendAcknowledge(final MsgBean msg) {
		AsyncTask<Void, Void, ResultCode> task = new AsyncTask<Void, Void, ResultCode>() {

			@Override
			public ResultCode doInBackground(Void... params) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("c", XZSDKAppService.gameid);
					jsonObject.put("b", XZSDKAppService.agentid);
					// If no user is stored, an empty username is sent.
					jsonObject.put("z", XZSDKAppService.userInfo == null ? ""
							: XZSDKAppService.userInfo.username);
					// The notice id tells the server which shown notice is being confirmed.
					jsonObject.put("tt", msg.getId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return ApiClient.getInstance(RealName_Activity.this).confirmNotice(jsonObject.toString());
			}

			@Override
			public void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				// Finishes whatever the acknowledgement returns, including null.
				finish();
			}

		};
		task.execute();

	}
	
	/**
	 * 开始认证
	 * @param name
	 * 		真实姓名
	 * @param phone
	 * 		身份证号
	 * */
	private void submitRealName(final String name, final String phone){
		AsyncTask<Void, Void, ResultCode> task = new AsyncTask<Void, Void, ResultCode>() {

			@Override
			public ResultCode doInBackground(Void... params) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("i", XZSDKAppService.userInfo.username);
					jsonObject.put("r", name);
					// The phone argument, read from phoneEdit, holds the ID number and is sent
					// under key id.
					jsonObject.put("id", phone);
					jsonObject.put("gid", XZSDKAppService.gameid);
					jsonObject.put("xiaohao", XZSDKAppService.userInfo.trumpetusername);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return ApiClient.getInstance(RealName_Activity.this).realNameAuth(jsonObject.toString());
			}

			@Override
			public void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				// The button is re-enabled and given its themed background on every outcome,
				// undoing the disabled look set in the submit click.
				submitView.setEnabled(true);
				if (XZSDKAppService.getIsTypeTheme()) {
					submitView.setBackgroundResource(MResource.getIdByName(RealName_Activity.this, "drawable", "ca_shape"));
				} else {
					submitView.setBackgroundResource(MResource.getIdByName(RealName_Activity.this, "drawable", "xz_ca_shape"));
				}
				// On success the steps run in order: toast, game listener, LoginHelper, hide the
				// form, then checkRealNameStatus, which decides when to finish.
				if (result != null && result.code == 1) {
					ToastUtil.show(RealName_Activity.this, result.data);
					if(XZSDKAppService.mOnLoginListener!=null) {
						XZSDKAppService.mOnLoginListener.loginSuccess(loginCallback);
					}
					//关闭判断
					if (XZSDKManager.mContext != null) {
						LoginHelper.getInstance().onLoginSuccess(XZSDKManager.mContext);
					}
					realNameLayout.setVisibility(View.GONE);
					checkRealNameStatus();
				} else {
					// Both outcomes show the server's data field as the message; no answer shows a
					// fixed text.
					ToastUtil.show(RealName_Activity.this, result == null ? "服务器内部错误，请您联系客服" : result.data);
				}
			}

		};
		task.execute();
	}
	
	/**
	 * 设置监听事件
	 * */
	private void initListeners(){
		loginCallback = new LogincallBack();
		loginCallback.logintime = XZSDKAppService.userInfo.time;
		loginCallback.sign = XZSDKAppService.userInfo.sign;
		loginCallback.username = XZSDKAppService.userInfo.trumpetusername;
		detailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RealName_Activity.this, FloatWebActivity.class);
				intent.putExtra("url", "https://sy.gamesdk.example/sdkapiv2/Agreement/addiction");
				intent.putExtra("title", "实名认证详情");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping also completes the login, so the game is told as on a successful submit.
				checkRealNameStatus();
				realNameLayout.setVisibility(View.GONE);
				if(XZSDKAppService.mOnLoginListener!=null) {
					XZSDKAppService.mOnLoginListener.loginSuccess(loginCallback);
				}
				//关闭判断
				if (XZSDKManager.mContext != null) {
					LoginHelper.getInstance().onLoginSuccess(XZSDKManager.mContext);
				}
			}
		});
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameEdit.getText().toString();
				String phone = phoneEdit.getText().toString();
				// Only an exactly empty string is rejected; input of spaces only is sent as typed.
				if("".equals(name)) {
					ToastUtil.show(RealName_Activity.this.getApplication(), "请填写真实姓名");
					return;
				}
				if("".equals(phone)) {
					ToastUtil.show(RealName_Activity.this.getApplication(), "请填写身份证号");
					return;
				}
				// Disabling blocks a second submit until submitRealName's onPostExecute enables
				// the button again.
				submitView.setEnabled(false);
				submitView.setBackgroundResource(MResource.getIdByName(RealName_Activity.this, "drawable", "sdk_rz_shape"));
				submitRealName(name, phone);
			}
		});
	}
	
	private void initViews(){
		realNameLayout = findViewById(MResource.getIdByName(RealName_Activity.this, "id", "real"));
		realNameLayout.setVisibility(View.VISIBLE);
		nameEdit = (EditText) findViewById(MResource.getIdByName(this, "id", "name"));
		phoneEdit = (EditText) findViewById(MResource.getIdByName(this, "id", "phone"));
		cancelView = (TextView) findViewById(MResource.getIdByName(this, "id", "no_submit"));
		submitView = (TextView) findViewById(MResource.getIdByName(this, "id", "yes_submit"));
		detailView = (TextView) findViewById(MResource.getIdByName(this, "id", "detail"));
		//判断是否是选填
		if ("1".equals(XZSDKAppService.userInfo.is_must_realName)) {
			cancelView.setVisibility(View.GONE);
		} else {
			cancelView.setVisibility(View.VISIBLE);
		}
		// The theme flag picks the vh_ or xz_ colours and shapes; submitRealName repeats this
		// choice when it restores the submit button.
		if (XZSDKAppService.getIsTypeTheme()) {
			detailView.setTextColor(MResource.getColor(this, "vh_color"));
			cancelView.setTextColor(MResource.getColor(this, "vh_color"));
			cancelView.setBackgroundResource(MResource.getIdByName(this, "drawable", "no_ca_shape"));
			submitView.setBackgroundResource(MResource.getIdByName(this, "drawable", "ca_shape"));
		} else {
			detailView.setTextColor(MResource.getColor(this, "xz_color"));
			cancelView.setTextColor(MResource.getColor(this, "xz_color"));
			cancelView.setBackgroundResource(MResource.getIdByName(this, "drawable", "xz_nca_shape"));
			submitView.setBackgroundResource(MResource.getIdByName(this, "drawable", "xz_ca_shape"));
		}
	}
	
}
