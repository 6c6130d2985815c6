/*
 * Changes the user's password. The old-password field must match the stored password, and the new
 * and confirm fields must match each other. The user name and new password are then posted to
 * /sdkapi/changepwd through Loading. Status 100 stores the new password locally and shows the
 * server message. Status 200 shows the server message. Any other status, or a response that is not
 * JSON, shows a failure toast.
 */
package sdk.zhaosy.sdk;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.zhaosy.activity.ISDKActivity;
import sdk.zhaosy.utils.Encode;
import sdk.zhaosy.utils.Http;

/**
 * 修改密码
 *
 */
public class ChangePassword extends ISDKActivity {
	public ChangePassword(Context context) {
		super(context);
	}

	@Override
	protected void onCreate() {
		activity.setLayout("change_password_layout");
		activity.findViewByName("backBtn").setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						activity.finish();
					}
				});

		final EditText oldPassword = (EditText) activity.findViewByName("pwssword");
		final EditText newPassword = (EditText) activity.findViewByName("pwssword1");
		final EditText confirmPassword = (EditText) activity.findViewByName("pwssword2");
		
		activity.findViewByName("button").setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The check is made locally against the stored password; the old password
						// is not sent to the server.
						if(!oldPassword.getText().toString().equals(zhaosySDK.instance.password())){
							toast("旧密码不对！");
						}else if(!newPassword.getText().toString().equals(confirmPassword.getText().toString())){
							toast("确认新密码不一至！");
						}else{
							String url = zhaosySDK.instance.base_url + "/sdkapi/changepwd";
							// Each value is URL-encoded inside doc, and then doc as a whole is
							// encoded again as the value of the single data parameter.
							final String doc = "username="+Encode.URLEncode(zhaosySDK.instance.username())+"&password="+Encode.URLEncode(confirmPassword.getText().toString());
							Loading loading = new Loading(activity, "加载中。。。");
							loading.http(url, "data=" + Encode.URLEncode(doc), new Http.IHttp() {
								
								@Override
								public void onHttp(String result) {
									try {
										JSONObject obj = new JSONObject(result);
										int status = obj.getInt("status");
										// Only status 100 updates the stored password; newPassword
										// equals confirmPassword here because of the earlier
										// check.
										if (status == 100) {
											zhaosySDK.instance.password(newPassword.getText().toString());
											String msg = obj.getString("msg");
											toast(msg);										
										}else if(status == 200){
											String msg = obj.getString("msg");
											toast(msg);
										}
										  else {
											// Any status other than 100 or 200 leaves the stored
											// password unchanged.
											toast("登录失败！");	
										}
									} catch (JSONException e) {
										// A response that is not valid JSON, or one missing status
										// or msg, ends here.
										e.printStackTrace();
										toast("修改失败！");
									}	
								}
							});
						}
					}

				});
	}

}
