/*
 * Opens the gift-bag web page for the current user and game in a WebView with a JavaScript bridge
 * named "Android". onCreate sets the layout, wires the back button and loads the page built from
 * zhaosySDK.instance's base_url, qid and gameId; the page can close the screen by calling
 * backToApp.
 */
package sdk.zhaosy.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sdk.zhaosy.activity.ISDKActivity;

public class GiftBag extends ISDKActivity
{
    private WebView webview;
    private ProgressDialog mProgressDialog;

    public GiftBag(Context context){
        super(context);
    }

    @Override
    protected void onCreate() {
        activity.setLayout("customer_gift_layout");

        // 返回按钮
        activity.findViewByName("backBtn").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finishing so it does not outlive its activity.
                if(mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                activity.finish();
            }
        });

        mProgressDialog = new ProgressDialog(activity);
        String qid = zhaosySDK.instance.qid;
        String gameId = zhaosySDK.instance.gameId;

        // qid and gameId are appended without URL encoding.
        String gift_url = zhaosySDK.instance.base_url + "/sdkapi/giftbag.html?q_id=" + qid + "&game_id=" + gameId;
        webview = (WebView) activity.findViewByName("webView2");
        webview.getSettings().setJavaScriptEnabled(true);    // 使 WebView 的可以执行 Javascript
        webview.addJavascriptInterface(new WebAppInterface(), "Android");  // 给 WebView 设置JS访问Android的原生接口
        webview.getSettings().setDomStorageEnabled(true);
        webview.loadUrl(gift_url);
        // Downloads that the page starts are handed to MyDownLoadListener.
        webview.setDownloadListener(new MyDownLoadListener(activity));
    }

    class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Keeps every navigation inside this WebView; returning true tells the WebView the
            // load was handled here.
            view.loadUrl(url);
            return true;
        }
    }

    // JS访问的内部类
    private class WebAppInterface {
        @JavascriptInterface
        public void backToApp() {
            if(mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            finish();
        }
    }

}
