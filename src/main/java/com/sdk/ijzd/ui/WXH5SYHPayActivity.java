package com.sdk.ijzd.ui;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sdk.ijzd.Base.BaseActivity;

/**
 * The WeChat pay page: loads the order's page (extra mUrl) and returns the page's answer to the
 * caller, which started it for result 200: result 200 when the page says paid, 300 otherwise. The
 * page answers through the JavaScript interface "Android": Android.payResult("paid" or another
 * status).
 */
public class WXH5SYHPayActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(this, "Android");
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("mUrl"));
    }

    @JavascriptInterface
    public void payResult(String status) {
        setResult("paid".equals(status) ? 200 : 300);
        finish();
    }
}
