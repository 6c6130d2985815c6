/*
 * Opens a page inside the app in a WebView. The title extra goes into the header, the url extra is
 * loaded, and the back view finishes the screen.
 */
package com.sdk.ijzd.floatwindow;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.util.MResource;

/**
 * A web page (extras url and title).
 */
public class FloatWebActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "activity_float_web"));
        ((TextView) findViewById(MResource.getIdByName(this, "id", "title"))).setText(getIntent().getStringExtra("title"));
        findViewById(MResource.getIdByName(this, "id", "back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(MResource.getIdByName(this, "id", "web_view"));
        // JavaScript is turned on so that pages that depend on scripts work.
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link taps inside this WebView instead of handing
        // them to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
