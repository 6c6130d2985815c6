/*
 * Runs the in-game payment screen from the order details given to the constructor. onCreate wires
 * the back button, requests the init URL with q_id and, when the reply parses as JSON, loads a
 * payment web page built from the order and the SDK's login state. The page talks back through the
 * Android bridge: backToPay opens payment apps for their URL schemes, and backToApp reports code
 * 100 to the game callback and closes the screen, as the back button does.
 */
package sdk.zhaosy.sdk;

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

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.zhaosy.activity.ISDKActivity;
import sdk.zhaosy.utils.Encode;
import sdk.zhaosy.utils.Http;

public class Pay extends ISDKActivity
{
    private WebView webview;
    private String TAG = "sdk_pay";
    private ProgressDialog mProgressDialog;
    private  int sum;
    private  int server_id;
    private  String role_id;
    private  String role_name;
    private  String goods_id;
    private  String order_number;
    private  String sdkorder;

    private zhaosySDK sdk;
    private zhaosySDK.ISDKPay iSDKPay;


    public Pay(Context context,
               zhaosySDK sdk,
               int sum, int server_id ,String role_id, String role_name, String goods_id, String order_number,
               zhaosySDK.ISDKPay onPay
    ) {
        super(context);
        this.sdk = sdk;

        this.sum = sum;
        this.server_id = server_id;
        this.role_id = role_id;
        this.role_name = role_name;
        this.goods_id = goods_id;
        this.order_number = order_number;
        this.iSDKPay = onPay;

    }

    @Override
    public boolean onBackKey() {
        // The WebView is assigned only once the init reply arrives, so it may still be null here.
        if (webview != null) {
            webview.destroy();
        }
        finish();
        // Returning true marks the back key as handled here.
        return true;
    }

    @Override
    protected void onCreate() {
        activity.setLayout("pay_layout");

        // A new random id is generated each time the screen is created.
        sdkorder = UUID.randomUUID().toString();
        // 返回按钮
        activity.findViewByName("backBtn").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving with the back button reports the same code 100 as the page's backToApp.
                iSDKPay.onPay(100);
                onBackKey();
            }
        });

        mProgressDialog = new ProgressDialog(activity);

        Loading loading = new Loading(activity,"生成订单中。。。");

        loading.http(activity.getString(activity.getResources().getIdentifier("zhaosy_init_url", "string", activity.getPackageName())), "q_id=" + sdk.qid, new Http.IHttp() {
            @Override
            public void onHttp(String result) {
                try {

                    // The reply is only checked to be valid JSON and its contents are not read; a
                    // parse failure shows the order-failure toast instead of loading the page.
                    new JSONObject(result);

                    // 时间戳
                    long timeStamp = System.currentTimeMillis();
                    // Uses base_url and user_token, which the login flow stores on the SDK, so
                    // this screen expects a completed login.
                    String pay_url = sdk.base_url + "/game/payh5/?token="+ sdk.user_token
                            + "&app_id=" + sdk.gameId
                            + "&mem_id=" + sdk.sub_id
                            + "&product_price=" + sum + "&product_id=" + goods_id
                            + "&deviceType=andsdk&timeStamp=" + timeStamp;
                    pay_url += "&role_id=" +  role_id;
                    // Only role_name and sub_name are URL-encoded; the other values are appended
                    // as they are, and server_id doubles as server_name.
                    pay_url += "&role_name=" +  Encode.URLEncode(role_name);
                    pay_url += "&mem_name=" +   Encode.URLEncode(sdk.sub_name);
                    pay_url += "&server_id=" +  server_id;
                    pay_url += "&server_name=" + server_id;
                    pay_url += "&order_number=" + order_number;

                    webview = (WebView) activity.findViewByName("webView1");

                    //使WebView可以执行Javascript
                    webview.getSettings().setJavaScriptEnabled(true);
                    //给WebView设置JS访问Android的原生接口
                    webview.addJavascriptInterface(new WebAppInterface(), "Android");
                    webview.getSettings().setDomStorageEnabled(true);

                    webview.loadUrl(pay_url);
                    webview.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // hide() keeps the dialog object for reuse, unlike the dismiss() used
                            // in the bridge.
                            mProgressDialog.hide();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast("生成订单失败！");
                }
            }
        }, 2);
    }

    class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            view.loadUrl(url);
            return true;
        }
    }

    // JS访问的内部类
    private class WebAppInterface {
        @JavascriptInterface
        public void backToApp() {
            // Reports code 100 before closing, the same as the back button.
            iSDKPay.onPay(100);
            if(mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            finish();
        }

        @JavascriptInterface
        public void backToPay(final String url) {
            Log.e(TAG, "支付信息：" + url);

            // Only these schemes are opened, through any installed app that handles them; other
            // URLs passed in are ignored, and a missing app is logged rather than crashing the
            // bridge call.
            if (url.startsWith("alipays://") || url.startsWith("alipay://") || url.startsWith("weixin://") || url.startsWith("weixins://") || url.startsWith("mailto:") || url.startsWith("tel:")) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    Log.e(TAG, "error：" + e.toString());
                }
            }
        }
    }

}
