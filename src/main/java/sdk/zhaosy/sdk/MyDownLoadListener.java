/*
 * Handles a WebView download by firing an ACTION_VIEW intent for its URL, which leaves the
 * download to whatever app handles the link. The other download details are ignored.
 */
package sdk.zhaosy.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 网页中的下载交给浏览器
 */
public class MyDownLoadListener implements DownloadListener {
	private Context context;

	public MyDownLoadListener(Context context) {
		this.context = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
