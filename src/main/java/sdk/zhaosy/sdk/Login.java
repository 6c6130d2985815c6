/*
 * Runs the SDK login screen: a WebView under a collapsed header that first fetches server URLs and
 * then shows the web login page. onCreate calls getUrl, which clears base_url, sdk_url and
 * down_url, posts device details to the init URL from resources and, on status 100, stores the
 * returned URLs and calls startUrl. The page reports a login through the Android bridge, whose
 * backToApp packs the values into a message for handler. handler accepts that message only while
 * the WebView shows a page on the sdk or base origin, and then onLogin stores the user on the SDK,
 * shows the floating icon, notifies the game callback and finishes.
 */
package sdk.zhaosy.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.zhaosy.activity.ISDKActivity;
import sdk.zhaosy.utils.Http;

public class Login extends ISDKActivity
{
    private WebView webview;
    private String TAG = "sdk_login";
    private ProgressDialog mProgressDialog;
    private zhaosySDK sdk;
    /**
     * Game callback that receives the reported id and name once login completes.
     */
    private zhaosySDK.ISDKLogin onLogin;

    public Login(Context context, zhaosySDK sdk, zhaosySDK.ISDKLogin onLogin) {
        super(context);
        this.sdk = sdk;
        this.onLogin = onLogin;
    }

    public void getUrl() {

        // Device details are joined without URL encoding into a form-style body for the init
        // request.
        String param = "q_id=" + sdk.qid;
        param += "&phone_mode=" + sdk.phone_mode;
        param += "&os_version=" + sdk.os_version;
        param += "&imei=" + sdk.imei;
        param += "&ip=" + sdk.netip;
        param += "&udid=" + sdk.udid;

        Loading loading = new Loading(activity, "初始化...");
        // The URLs are cleared first, so a failed or pending init leaves them empty and isSdkPage
        // then rejects every page login callback.
        sdk.base_url = "";
        sdk.sdk_url = "";
        sdk.down_url = "";

        loading.http2(activity.getString(activity.getResources().getIdentifier("zhaosy_init_url", "string", activity.getPackageName())), param, new Http.IHttp() {
            @Override
            public void onHttp(String result) {
                try {
                    JSONObject json = new JSONObject(result);

                    // Only status 100 counts as success; any other status, or a missing field,
                    // ends in the same failure toast and startUrl is never reached.
                    if(json.getInt("status") == 100) {
                        json.getString("msg");

                        sdk.base_url = json.getString("base_url");
                        sdk.sdk_url = json.getString("sdk_url");
                        sdk.down_url = json.getString("down_url");

                        startUrl();
                    }else{
                        toast("初始化失败！请检查网络后，重启应用！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast("初始化失败！请检查网络后，重启应用！");
                }
            }
        },0);
    }



    public void startUrl() {

        // Created here because the page-load callbacks below show and dismiss it.
        mProgressDialog = new ProgressDialog(activity);

        // 时间戳
        long timeStamp = System.currentTimeMillis();
        zhaosySDK.loadImgUrl();
        // 登录URL
        String url = sdk.sdk_url + "/other/login.html?q_id=" + sdk.qid + "&sdkversion=" +sdk.version+"&game_id=" + sdk.gameId + "&deviceType=andsdk&timeStamp=" + timeStamp;
        url += "&phone_mode=" + sdk.phone_mode;
        url += "&os_version=" + sdk.os_version;
        url += "&imei=" + sdk.imei;
        url += "&ip=" + sdk.netip;
        url += "&udid=" + sdk.udid;

        webview = (WebView) activity.findViewByName("webView2");

        //使WebView可以执行Javascript
        webview.getSettings().setJavaScriptEnabled(true);
        // 给WebView设置JS访问Android的原生接口
        webview.addJavascriptInterface(new WebAppInterface(), "Android");
        webview.getSettings().setDomStorageEnabled(true);
        webview.loadUrl(url);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url){
                Context context = activity;
                Log.e(TAG, "访问的url地址：" + url);

                // Payment, mail and phone links are handed to whatever installed app handles them;
                // if there is none, startActivity throws, and returning false lets the WebView try
                // the URL itself.
                if (url.startsWith("alipays://") || url.startsWith("alipay://") || url.startsWith("weixin://") || url.startsWith("weixins://") || url.startsWith("mailto:") || url.startsWith("tel:")) {
                    try {
                        Log.e(TAG, "转发访问的url地址：" + url);
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } catch (Exception e) {
                        //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                        return false;
                    }
                }else if(url.startsWith("openinbrowser://")){
                    try{
                        int start = url.indexOf("openinbrowser://") + 16;
                        String browserUrl = url.substring(start);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
                        context.startActivity(intent);
                        return true;
                    }catch (Exception e){
                        return  false;
                    }
                }else{
                    // Every other link loads in this same WebView, keeping the login flow inside
                    // the page.
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Context context = activity;
                Log.e(TAG, "url：" + url);

                // Requests for these schemes also start the handling app, but the default response
                // is still returned so the WebView carries on; failure to find an app is ignored.
                if (url.startsWith("alipays://") || url.startsWith("alipay://") || url.startsWith("weixin://") || url.startsWith("weixins://") || url.startsWith("mailto://") || url.startsWith("tel://")) {
                    try {
                        Log.e(TAG, "转发访问的url地址：" + url);
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress dialog covers each page load and is dismissed when the page
                // finishes.
                mProgressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate() {
        activity.setLayout("customer_service_layout");

        RelativeLayout layout = (RelativeLayout) activity.findViewByName("RelativeLayout01");
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // A header collapsed to zero height leaves the WebView as the only visible content.
        layoutParams.height = 0;
        layout.setLayoutParams(layoutParams);

        // Starts the chain: the init request, then startUrl once the server URLs arrive.
        getUrl();
    }

    class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            view.loadUrl(url);
            return true;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 carries only a user id and name and reports the main account with an empty
            // password.
            if (msg.what==1){
                Bundle data = msg.getData();
                String user_id = data.getString("user_id");
                String user_name = data.getString("user_name");
                onLogin(user_id, user_name, "",  sdk.qid, sdk.gameId);
            }else if(msg.what==2) {
                // Message 2 comes from the page bridge, so it is dropped unless the WebView is on
                // the sdk or base origin; before init succeeds, both URLs are empty and every such
                // message is dropped.
                if (webview == null || !isSdkPage(webview.getUrl())) {
                    Log.e(TAG, "login callback from unexpected page");
                    return;
                }
                Bundle data = msg.getData();
                String user_id = data.getString("user_id");
                String user_name = data.getString("user_name");
                String sub_id = data.getString("sub_id");
                String sub_name = data.getString("sub_name");
                // The token is stored on the SDK before onLogin, so later screens such as payment
                // can put it in their URLs.
                sdk.user_token = data.getString("user_token");

                onLogin(user_id, user_name, sub_id, sub_name, sdk.qid, sdk.gameId);
            }
        }
    };

    private boolean isSdkPage(String url) {
        return url != null && (sameOrigin(url, sdk.sdk_url) || sameOrigin(url, sdk.base_url));
    }

    private static boolean sameOrigin(String url, String base) {
        // An empty or null base never matches, which is how the cleared URLs reject everything.
        if (base == null || base.isEmpty()) {
            return false;
        }
        Uri a = Uri.parse(url);
        Uri b = Uri.parse(base);
        // Host and scheme are compared ignoring case, and the ports must be equal; Uri.getPort
        // returns -1 when no port is written, so a page with an explicit default port does not
        // match a base without one.
        return a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
                && a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getPort() == b.getPort();
    }

    private void onLogin(String user_id, String user_name, String password, String qid, String gameId) {
        sdk.user_id(user_id);
        sdk.username(user_name);
        sdk.password(password);

        // The floating icon is shown before the game callback runs and the screen finishes.
        sdk.showFloatIcon();
        onLogin.onSDK(user_id, user_name);
        toast(user_name + "登录成功！");
        activity.finish();
    }

    private void onLogin(String user_id, String user_name, String sub_id, String sub_name, String qid, String gameId) {
        sdk.user_id(user_id);
        sdk.username(user_name);
        sdk.password("");

        sdk.showFloatIcon();

        sdk.sub_id(sub_id);
        sdk.sub_name(sub_name);

        // When both sub fields are empty, no sub account was chosen and the main account's id and
        // name go to the game; otherwise the sub account's id and name are reported. Example:
        // sub_id " " is trimmed to "" in backToApp, so with an empty sub_name the main account is
        // used.
        if("".equals(sub_id) && "".equals(sub_name)){
            onLogin.onSDK(user_id, user_name);
            toast(user_name + "登录成功！ 小号：" + sub_name);
        }else{
            onLogin.onSDK(sub_id, sub_name);
            toast("小号：" + sub_name + "，登录游戏成功！");
        }

        activity.finish();
    }

    // JS访问的内部类
    private class WebAppInterface {

        @JavascriptInterface
        public void backToApp(String user_id, String user_name, String sub_id, String sub_name, String user_token) {
            if(mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // Trimming makes a blank sub_id count as empty in onLogin; the page must pass a
            // non-null string here.
            sub_id = sub_id.trim();

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("user_id", user_id);
            data.putString("user_name", user_name);
            data.putString("sub_id", sub_id);
            data.putString("sub_name", sub_name);
            data.putString("user_token", user_token);
            msg.setData(data);
            msg.what = 2; //消息(一个整型值)
            handler.sendMessage(msg);
        }
    }

}
