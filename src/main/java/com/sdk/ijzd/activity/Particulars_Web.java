/*
 * Shows one post's title, time and body. onCreate reads the extras: if any of title, time or
 * content is non-empty, they go into the TextViews as plain text. Otherwise the content TextView
 * is hidden and DetailTask asks the server for the post by the gid extra. It then fills the title
 * and time views and renders the post HTML in the WebView. initViews sets up the WebView, whose
 * client shows a loading dialog while a page loads and keeps non-web links out of it.
 */
package com.sdk.ijzd.activity;

import sdk.lib.core.util.LoadingDialog;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.ToastUtil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.domain.ParticularsBean;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class Particulars_Web extends BaseActivity {

    public WebView webView;
    public TextView titleView, timeView;

    /**
     * Filled from the intent extras; each defaults to an empty string when its key is absent, and
     * all stay null when there are no extras at all.
     */
    public String postId, title, time, content;

    public TextView contentView;

    public class DetailTask extends AsyncTask<Void,Void,ResultCode> {

        @Override
        public ResultCode doInBackground(Void... voids) {
            // Only post_id is sent; it is empty when the gid extra was missing. If postId is null,
            // org.json's put drops the key.
            JSONObject params = new JSONObject();
            try {
                params.put("post_id", postId);
                return ApiClient.getInstance(Particulars_Web.this).getPostDetail(params.toString());
            }catch (JSONException e){
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(ResultCode resultCode) {
            String message;
            // Code 1 fills the views and returns without a toast. Any other code toasts the
            // server's msg, and a null result toasts a fixed error text.
            if (resultCode != null){
                if (1 == resultCode.code){
                    // 解析数据
                    Gson gson = new Gson();
                    ParticularsBean particulars = gson.fromJson(resultCode.data, ParticularsBean.class);
                    titleView.setText(particulars.getPost_title());
                    timeView.setText(particulars.getPost_date());
                    // The post body is HTML and is rendered into the WebView, not into
                    // contentView. It is taken as it is, not as URL-encoded data, so "%" and "#" stay.
                    webView.loadDataWithBaseURL(null, particulars.getPost_content(), "text/html", "UTF-8", null);
                    return;
                }
                message = resultCode.msg;
            }else {
                message = "服务器内部错误，请您联系客服";
            }
            ToastUtil.show(getApplication(),message);
        }
    }

    public final void loadDetail() {
        DetailTask task = new DetailTask();
        task.execute();
    }

    public final void initViews() {
        webView = (WebView) findViewById(MResource.getIdByName(this, "id", "web_view"));
        // JavaScript and DOM storage are on so scripts in the post HTML can run; the app cache is
        // off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        titleView = (TextView) findViewById(MResource.getIdByName(this, "id", "post_title"));
        timeView = (TextView) findViewById(MResource.getIdByName(this, "id", "time"));

        contentView = (TextView) findViewById(MResource.getIdByName(this, "id","text"));
        findViewById(MResource.getIdByName(this, "id", "back")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.setWebViewClient(new WebViewClient(){


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A page start while the dialog is already up opens no second dialog, e.g. when
                // redirects fire onPageStarted several times.
                if(!LoadingDialog.isShowing()){
                    LoadingDialog.show(Particulars_Web.this, "正在加载...");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Any exception from dismiss is only printed, so it does not propagate out of the
                // callback.
                try {
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links return false and load in the WebView itself. Every other
                // scheme returns true and never loads there: tel: opens the dialer, mqq: and
                // mqqapi: go out as ACTION_VIEW intents, and the rest are dropped. A failing
                // startActivity, such as one with no app to handle it, only prints the exception.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    if (url.startsWith("tel:")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (url.startsWith("mqq:")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (url.startsWith("mqqapi:")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
                return false;
            }
        });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "activity_particulars__web"));
        // 获取参数
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            postId = bundle.getString("gid","");
            title = bundle.getString("title","");
            time = bundle.getString("time","");
            content = bundle.getString("content","");
        }
        initViews();
        // TextUtils.isEmpty counts null as empty, so when there were no extras at all this takes
        // the request branch.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(time) || !TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            timeView.setText(time);
            contentView.setText(content);
        }
        else {
            // The body is hidden here because a fetched post is rendered in the WebView, not in
            // contentView.
            contentView.setVisibility(View.GONE);
            loadDetail();
        }

    }


}
