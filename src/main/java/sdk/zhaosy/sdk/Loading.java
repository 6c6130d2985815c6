/*
 * Runs a POST on a new thread and hands Http.post's result to the callback on the main looper. The
 * instance methods show a ProgressDialog while the request runs and dismiss it before the
 * callback.
 */
package sdk.zhaosy.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import sdk.zhaosy.utils.Http;

/**
 * 请求时显示加载框；结果在主线程交给 IHttp.onHttp
 */
public class Loading {
	private ProgressDialog dialog;

	public Loading(Activity activity, String msg) {
		dialog = new ProgressDialog(activity);
		dialog.setMessage(msg);
	}

	public void http(String url, String param, Http.IHttp callback) {
		http(url, param, callback, 0);
	}

	public void http(String url, String param, final Http.IHttp callback, int type) {
		dialog.show();
		// The wrapper dismisses first, so the dialog is gone by the time the caller's callback
		// runs, including for the "" that a failed request gives.
		httpReq(url, param, new Http.IHttp() {
			@Override
			public void onHttp(String result) {
				dialog.dismiss();
				callback.onHttp(result);
			}
		});
	}

	public void http2(String url, String param, Http.IHttp callback, int type) {
		http(url, param, callback, type);
	}

	public static void httpReq(final String url, final String param, final Http.IHttp callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = Http.post(url, param);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onHttp(result);
					}
				});
			}
		}).start();
	}
}
