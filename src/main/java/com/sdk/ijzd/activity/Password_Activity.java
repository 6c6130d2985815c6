/*
 * Runs the reset-password screen, where the user enters a phone number, asks for an SMS code, then
 * enters the code and a new password twice. onCreate loads the layout and views by resource name
 * through MResource, wires the listeners, and fills userInfo with the device and agent data that
 * every request carries. The send button fills userInfo's phone fields and runs SendCodeTask. The
 * submit text fills username, code and password, shows a loading dialog and runs
 * ResetPasswordTask. Each task builds its JSON from the shared userInfo on a background thread and
 * reports the server's answer by toast on the UI thread.
 */
package com.sdk.ijzd.activity;

import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.DeviceUtil;
import sdk.lib.core.util.LoadingDialog;
import sdk.lib.core.util.PhoneUtil;
import sdk.lib.core.util.SmsCountDownTimer;
import sdk.lib.core.util.ToastUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.domain.ForGetPasswordBean;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.domain.VHYXUserInfo;
import com.sdk.ijzd.util.MResource;
import com.sdk.ijzd.util.NetworkImpl;

import org.json.JSONObject;

public class Password_Activity extends BaseActivity {
	
    public EditText phoneEdit;
    public EditText codeEdit;
    public EditText passwordEdit;
    public EditText newPasswordEdit;
	public View line1;
	public View line2;
	public View line3;
	public View line4;
    public TextView loginText;
    public Button sendCodeButton;
    public Context context;
    /**
     * Read once in initViews and reused by the focus listeners; true selects the vh_ resources,
     * false the xz_ ones.
     */
    public boolean isVhTheme;
    public ImageView backView;
    public TextView serviceText;

	/**
	 * Created once in initUserInfo and then changed in place by the click handlers. Each task
	 * reads it off the UI thread, so a field must be set before that task's execute().
	 */
	public VHYXUserInfo userInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initViews, because every resource lookup and findViewById there passes
		// context.
		context = Password_Activity.this;
		this.setContentView(MResource.getIdByName(Password_Activity.this, "layout", "activity_password_"));
		initViews();
		setListeners();
		initUserInfo();
	}

	public final void initViews() {
		backView = (ImageView) findViewById(MResource.getIdByName(context, "id", "back"));
		phoneEdit = (EditText) findViewById(MResource.getIdByName(context, "id", "name"));
		codeEdit = (EditText) findViewById(MResource.getIdByName(context, "id", "code"));
		passwordEdit = (EditText) findViewById(MResource.getIdByName(context, "id", "password"));
		newPasswordEdit = (EditText) findViewById(MResource.getIdByName(context, "id", "new_password"));
		line1 = findViewById(MResource.getIdByName(context, "id", "view1"));
		line2 = findViewById(MResource.getIdByName(context, "id", "view2"));
		line3 = findViewById(MResource.getIdByName(context, "id", "view3"));
		line4 = findViewById(MResource.getIdByName(context, "id", "view4"));
		loginText = (TextView) findViewById(MResource.getIdByName(context, "id", "login"));
		sendCodeButton = (Button) findViewById(MResource.getIdByName(context, "id", "send"));
		serviceText = (TextView) findViewById(MResource.getIdByName(context, "id", "service"));
		// The theme picks the send button background and text colour, and the submit background.
		// The same flag later colours the focused underlines.
		isVhTheme = XZSDKAppService.getIsTypeTheme();
		if (isVhTheme){
			sendCodeButton.setBackgroundResource(MResource.getIdByName(context, "drawable", "login_phone"));
			sendCodeButton.setTextColor(MResource.getColor(context,"vh_color"));
			loginText.setBackgroundResource(MResource.getIdByName(this, "drawable", "fg_login"));
		}else {
			sendCodeButton.setBackgroundResource(MResource.getIdByName(context, "drawable", "xz_login_phone"));
			sendCodeButton.setTextColor(MResource.getColor(context,"xz_color"));
			loginText.setBackgroundResource(MResource.getIdByName(this, "drawable", "xz_fg_login"));
		}
	}

	public final void initUserInfo(){
		userInfo = new VHYXUserInfo();
		// Device id, device info and agent are set once here; every request built from userInfo
		// afterwards carries them.
		userInfo.imeil= DeviceUtil.getImei(context);
		userInfo.deviceinfo= XZSDKAppService.dm.deviceinfo;
		userInfo.agent=XZSDKAppService.agentid;
	}

	public final void setListeners() {
		serviceText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,ServiceActivity.class));
			}
		});
		// Each of the four inputs drives its own underline (phone to line1, code to line2,
		// password to line3, repeat to line4): theme colour while focused, flat grey #ebebeb once
		// focus leaves.
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (isVhTheme) {
						line1.setBackgroundResource(MResource.getIdByName(context,"color","vh_color"));
					}else {
						line1.setBackgroundResource(MResource.getIdByName(context,"color","xz_color"));
					}
				} else {
					line1.setBackgroundColor(Color.parseColor("#ebebeb"));
				}
			}
		});
		codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (isVhTheme) {
						line2.setBackgroundResource(MResource.getIdByName(context,"color","vh_color"));
					}else {
						line2.setBackgroundResource(MResource.getIdByName(context,"color","xz_color"));
					}
				} else {
					line2.setBackgroundColor(Color.parseColor("#ebebeb"));
				}
			}
		});
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (isVhTheme) {
						line3.setBackgroundResource(MResource.getIdByName(context,"color","vh_color"));
					}else {
						line3.setBackgroundResource(MResource.getIdByName(context,"color","xz_color"));
					}
				} else {
					line3.setBackgroundColor(Color.parseColor("#ebebeb"));
				}
			}
		});
		newPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (isVhTheme) {
						line4.setBackgroundResource(MResource.getIdByName(context,"color","vh_color"));
					}else {
						line4.setBackgroundResource(MResource.getIdByName(context,"color","xz_color"));
					}
				} else {
					line4.setBackgroundColor(Color.parseColor("#ebebeb"));
				}
			}
		});
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no network nothing is sent. A missing SMS permission (sms_flag false) only
				// adds a warning toast and does not block the request.
				if (NetworkImpl.isNetWorkConneted(context)) {
					if (!XZSDKAppService.sms_flag) {
						Toast.makeText(context, "您未授权接收短信权限，可能接收不到信息！", Toast.LENGTH_SHORT).show();
					}
					// Only the length is checked here, so any 11 characters pass: "13800138000" is
					// accepted and the 10-digit "1380013800" is rejected. The submit handler
					// instead uses PhoneUtil.isPhoneNumber.
					if (TextUtils.isEmpty(phoneEdit.getText().toString()) || phoneEdit.getText().toString().length() != 11) {
						ToastUtil.show(getApplication(), "手机号码为空或者非11位数字号码");
					} else {
						// buildResetCodeJson reads userInfo on the background thread, so both
						// fields must be set before execute().
						userInfo.username = phoneEdit.getText().toString();
						userInfo.phone = phoneEdit.getText().toString();
						new SendCodeTask().execute();
					}
				}else {
					ToastUtil.show(getApplication(), "网络连接错误，请检查查网络连接!");
				}
			}
		});
		loginText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order: phone, code, both password fields non-empty, then the two
				// match. The first failure shows its toast and nothing is sent.
				if (TextUtils.isEmpty(phoneEdit.getText().toString()) || !PhoneUtil.isPhoneNumber(phoneEdit.getText().toString())) {
					ToastUtil.show(getApplication(), "手机号码为空或者非11位数字号码");
				} else {
					if (TextUtils.isEmpty(codeEdit.getText().toString())) {
						ToastUtil.show(getApplication(), "验证码为空");
					} else {
						if (TextUtils.isEmpty(passwordEdit.getText().toString()) || TextUtils.isEmpty(newPasswordEdit.getText().toString())) {
							ToastUtil.show(getApplication(), "密码为空");
						} else {
							// Only passwordEdit's text is sent; newPasswordEdit is used just for
							// this equality check.
							if (passwordEdit.getText().toString().equals(newPasswordEdit.getText().toString())) {
								userInfo.username = phoneEdit.getText().toString();
								userInfo.identifycode = codeEdit.getText().toString();
								userInfo.password = passwordEdit.getText().toString();
								// The dialog stays up until ResetPasswordTask.onPostExecute
								// dismisses it, whatever the result.
								LoadingDialog.show(context, "正在修改密码...");
								new ResetPasswordTask().execute();
							} else {
								ToastUtil.show(getApplication(), "输入密码不一致");
							}
						}
					}
				}
			
			}
		});
	}

	/**
	 * Sends userInfo's reset-password JSON through ApiClient in the background, then handles the
	 * ResultCode on the UI thread.
	 */
	public class ResetPasswordTask extends AsyncTask<Void, Void, ResultCode> {

		@Override
		public ResultCode doInBackground(Void... params) {
			JSONObject jsonObject =  userInfo.buildResetPasswordJson();
			return ApiClient.getInstance(context).resetPassword(jsonObject.toString());
		}

		@Override
		public void onPostExecute(ResultCode resultCode) {
			super.onPostExecute(resultCode);
			// The dismiss is guarded so that an exception there still lets the result toast below
			// be shown.
			try {
				LoadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (resultCode!=null){
				// Code 1 counts as success: the server's message is shown and the activity
				// finishes, returning to the previous screen. Any other code shows the server's
				// message and keeps the form open.
				if (resultCode.code == 1) {
					Gson gson = new Gson();
					ForGetPasswordBean  forGetPasswordBean = gson.fromJson(resultCode.mBean, ForGetPasswordBean.class);
					ToastUtil.show(Password_Activity.this.getApplication(),resultCode.msg);
					finish();
				}else {
					ToastUtil.show(Password_Activity.this.getApplication(), resultCode.msg);
				}
			}else {
				// A null result from ApiClient gets a fixed server-error text.
				ToastUtil.show(Password_Activity.this.getApplication(), "服务器内部错误，请您联系客服");
			}

		}
	}
	
	/**
	 * Requests an SMS code for the phone number already stored in userInfo.
	 */
	public class SendCodeTask extends AsyncTask<Void, Void, ResultCode> {

		@Override
		public ResultCode doInBackground(Void... params) {
			JSONObject jsonObject = userInfo.buildResetCodeJson();
			return ApiClient.getInstance(context).sendIdentifyCode(jsonObject.toString());
		}

		@Override
		public void onPostExecute(ResultCode resultCode) {
			super.onPostExecute(resultCode);
			if (resultCode != null && resultCode.code == 1) {
				// Started only on code 1 and given the send button: 60000 ms in 1000 ms ticks,
				// that is 60 one-second steps.
				SmsCountDownTimer timer = new SmsCountDownTimer(context, sendCodeButton, 60000L, 1000L);
				timer.start();
				ToastUtil.show(Password_Activity.this.getApplication(),"获取验证码成功,请查看手机!");
			} else {
				// Falls back to a fixed text when no answer or no msg came back.
				ToastUtil.show(Password_Activity.this.getApplication(), resultCode == null ? "服务器内部错误，请您联系客服" : resultCode.msg == null ? "参数错误":resultCode.msg);
			}
		}
	}
}
