package sdk.zhaosy.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.List;

import sdk.zhaosy.activity.ISDKActivity;
import sdk.zhaosy.utils.Encode;

public class Account extends ISDKActivity {
	private ProgressDialog mProgressDialog;
	private WebView webview;
	private String TAG = "sdkweb";
	private zhaosySDK sdk;

	public Account(Context context, zhaosySDK sdk) {
		super(context);
		this.sdk = sdk;
	}

	@Override
	public void onResume() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onCreate() {
		activity.setLayout("customer_service_layout");

		RelativeLayout layout = (RelativeLayout) activity
				.findViewByName("RelativeLayout01");

		android.view.ViewGroup.LayoutParams layoutParams = layout
				.getLayoutParams();

		// Collapses the view named RelativeLayout01 to zero height inside the reused layout.
		layoutParams.height = 0;

		layout.setLayoutParams(layoutParams);

		mProgressDialog = new ProgressDialog(activity);
		long timeStamp = System.currentTimeMillis();
		// Only the user name and sub_name are URL-encoded; the other fields are inserted as they
		// are, and the timestamp is the current epoch time in milliseconds.
		String user_url = sdk.sdk_url + "/other/float/float.html?" + "q_id="
				+ sdk.qid + "&sdkversion=" + sdk.version + "&user_name="
				+ Encode.URLEncode(sdk.username()) + "&user_id=" + sdk.user_id + "&game_id="
				+ sdk.gameId + "&user_token=" + sdk.user_token + "&sub_id="
				+ sdk.sub_id + "&sub_name=" + Encode.URLEncode(sdk.sub_name)
				+ "&deviceType=andsdk&timeStamp=" + timeStamp + "&phone_mode="
				+ sdk.phone_mode + "&os_version=" + sdk.os_version + "&imei="
				+ sdk.imei + "&ip=" + sdk.netip + "&udid=" + sdk.udid;

		webview = (WebView) activity.findViewByName("webView2");
		// 1.设置webview支持JavaScript脚本
		webview.getSettings().setJavaScriptEnabled(true);

		// 2.设置webview的拓展方法
		webview.addJavascriptInterface(new WebAppInterface(), "Android");
		webview.getSettings().setDomStorageEnabled(true);

		webview.loadUrl(user_url);
        webview.setDownloadListener(new MyDownLoadListener(activity));
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Activity thiscontext = activity;

				// Asks the package manager whether any activity handles this URL; if none does,
				// the SDK's download URL is opened instead.
				if (url.startsWith("zhaosy://")) {
					try {
						PackageManager pm = thiscontext.getPackageManager();
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						List<ResolveInfo> infos = pm
								.queryIntentActivities(intent, 0);
						if (!infos.isEmpty()) {
							Log.e(TAG, "转发访问的url地址：" + url);
							thiscontext.startActivity(intent);
						} else {
							// 说明没有支持的应用，提示用户下载
							Log.e(TAG, "跳转下载地址：" + sdk.down_url);
							Intent download = new Intent(Intent.ACTION_VIEW,
									Uri.parse(sdk.down_url));
							thiscontext.startActivity(download);
						}
						// Returning true keeps the WebView from trying to load the custom scheme
						// itself; an exception returns false.
						return true;
					} catch (Exception e) {
						return false;
					}
				}
				// 在外部浏览器中打开
				else if (url.startsWith("openinbrowser://")) {
					try {
						int start = url.indexOf("openinbrowser://");
						String browserUrl = url.substring(start + 16);
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(browserUrl));
						thiscontext.startActivity(intent);
						return true;
					} catch (Exception e) {
						return false;
					}
				} else {
					// Other links load in the same WebView, and the method then returns true.
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Shown for every page start, including redirects and in-page navigations handled
				// above.
				mProgressDialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressDialog.dismiss();

			}
		});
	}

	private class WebAppInterface {

		/**
		 * Called by page JavaScript as Android.backToApp(); WebView calls it on a background
		 * thread.
		 */
		@JavascriptInterface
		public void backToApp() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			finish();
		}
	}

	class Client extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
