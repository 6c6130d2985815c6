package sdk.zhaosy.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sdk.zhaosy.activity.ISDKActivity;

public class CustomerService extends ISDKActivity {

	public CustomerService(Context context) {
		super(context);
	}

	@Override
	protected void onCreate() {
		activity.setLayout("customer_service_layout");
		activity.findViewByName("backBtn").setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Dismisses the dialog first so it is not left attached to a finishing
						// activity.
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						activity.finish();
					}
				});

		mProgressDialog = new ProgressDialog(activity);
		String qid = zhaosySDK.instance.qid;
		String user_url = zhaosySDK.instance.base_url
				+ "/sdkapi/server.html?q_id=" + qid;
		webview = (WebView) activity.findViewByName("webView2");
		 //1.设置webview支持JavaScript脚本
		 webview.getSettings().setJavaScriptEnabled(true);
		 
		 //2.设置webview的拓展方法
		 webview.addJavascriptInterface(new WebAppInterface(),"Android");
		 webview.getSettings().setDomStorageEnabled(true);
		
		 webview.loadUrl(user_url);

		 webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Activity thiscontext = activity;
				Log.e("ContentValues", "访问的url地址：" + url);
				// 支付、邮件、电话等链接交给外部应用处理
				if (url.startsWith("alipays://")
						|| url.startsWith("alipay://")
						|| url.startsWith("weixin://")
						|| url.startsWith("weixins://")
						|| url.startsWith("mailto:")
						|| url.startsWith("tel:")) {
					// If no installed app handles the scheme, startActivity throws, and returning
					// false lets the WebView handle the URL itself.
					try {
						Log.e("ContentValues", "转发访问的url地址：" + url);
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						thiscontext.startActivity(intent);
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
					// Any other URL stays inside this WebView.
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Shown at every page start and dismissed in onPageFinished.
				mProgressDialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressDialog.dismiss();
			}
		});
	}

	/**
	 * Fields shared with the anonymous listeners and the JavaScript bridge created in onCreate.
	 */
	private WebView webview;
	private ProgressDialog mProgressDialog;

	private class WebAppInterface {
		/**
		 * Invoked from page JavaScript on a WebView background thread.
		 */
		@JavascriptInterface
		public void backToApp()
		{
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
