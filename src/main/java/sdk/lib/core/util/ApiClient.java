/*
 * Sends each XZSDK API request as a POST of JSON text and turns the reply into a result object.
 * Every public method funnels into post, which fetches the body, and most go through result, which
 * parses it as a JSON object and hands it with a fresh ResultCode to a parser chosen per endpoint;
 * a few return the raw body, a Gson object or parsed JSON instead. params builds request bodies
 * from name-value pairs, and game and order supply shared argument sets. The single instance keeps
 * only the base address read once from resources.
 */
package sdk.lib.core.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.domain.ActivityBean;
import com.sdk.ijzd.domain.ChannelMessage;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.util.Logger;
import com.sdk.ijzd.util.MResource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The XZSDK API. Each call posts its JSON text (or, with several arguments, a JSON object of them)
 * to {@code <xz_api_base><method name>} and blocks, so callers run it off the main thread. A failed
 * request gives null.
 */
public class ApiClient {
    /**
     * Created on the first getInstance call; later calls return it whatever context they pass.
     */
    private static ApiClient instance;
    private final String base;

    private ApiClient(Context context) {
        // The string resource is read once here, so every request for the life of the process uses
        // this base.
        base = context.getString(MResource.getIdByName(context, "string", "xz_api_base"));
    }

    /**
     * synchronized so concurrent first calls build one instance; the application context avoids
     * keeping an activity, though only the string read in the constructor is kept.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context.getApplicationContext());
        }
        return instance;
    }

    /** The response body, or null when the request fails. */
    private String post(String method, String json) {
        HttpURLConnection connection = null;
        try {
            // The method name is appended with no separator, so any slash between them must
            // already end xz_api_base; for example initialize posts to the base followed directly
            // by initialize.
            connection = (HttpURLConnection) new URL(base + method).openConnection();
            connection.setRequestMethod("POST");
            // Connect and read each time out after 15 seconds; a timeout is an exception and so
            // ends in the catch below with null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            // The body is JSON text encoded as UTF-8, matching the declared charset.
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // Any status other than 200 gives null without reading the error body, so callers
            // cannot tell a server error from a network failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which stops the loop; the bytes are collected
            // whole and decoded as UTF-8 only at the end, so multibyte characters split across
            // reads stay intact.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            // Every failure, from a bad URL to a dropped connection, is logged with the method
            // name and ends as null.
            Logger.msg(method + ": " + e);
            return null;
        } finally {
            // disconnect runs on every path, including the early return for a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Fills a ResultCode from the parsed reply; each endpoint passes a ResultCode method reference
     * that matches its reply's shape.
     */
    private interface Parser {
        void parse(ResultCode result, JSONObject json);
    }

    /**
     * Returns null when post fails or the body is not a JSON object; otherwise a new ResultCode
     * filled by parser. A RuntimeException thrown inside the parser is not caught here.
     */
    private ResultCode result(String method, String json, Parser parser) {
        String body = post(method, json);
        if (body == null) {
            return null;
        }
        try {
            ResultCode result = new ResultCode();
            parser.parse(result, new JSONObject(body));
            return result;
        } catch (JSONException e) {
            Logger.msg(method + ": " + e);
            return null;
        }
    }

    /** A JSON object of the arguments, given as name, value, name, value ... */
    private static String params(Object... namesAndValues) {
        JSONObject json = new JSONObject();
        try {
            // Expects an even count of arguments: an odd count throws
            // ArrayIndexOutOfBoundsException at i + 1. For example params("appid", "a", "gameid",
            // "g") gives {"appid":"a","gameid":"g"}.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                // org.json drops a name whose value is null, so null arguments are left out of the
                // request; a JSONException, such as one for a NaN double, ends the loop and the
                // pairs put so far are still sent.
                json.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static String game() {
        // The game's identifying triple, read from XZSDKAppService at call time and used as the
        // whole body for initialize, fetchPayConfig and getBeanList.
        return params("appid", XZSDKAppService.appid, "gameid", XZSDKAppService.gameid, "agentid", XZSDKAppService.agentid);
    }

    // ---- init, config, role, logout ----

    /** 初始化: the game's theme, notice and service contacts go into XZSDKAppService. */
    public ResultCode initialize() {
        ResultCode result = result("initialize", game(), ResultCode::parseWXJson);
        // code 1 counts as success; on any other code or a null result XZSDKAppService keeps its
        // earlier values.
        if (result != null && result.code == 1) {
            try {
                // data holds a JSON object as text; optString gives the empty string for a missing
                // key, so a missing key still overwrites its field, and if data does not parse,
                // the fields are untouched and the result is still returned.
                JSONObject data = new JSONObject(result.data);
                XZSDKAppService.mTypeTheme = data.optString("theme");
                XZSDKAppService.notice = data.optString("notice");
                XZSDKAppService.ttbrate = data.optString("ttbrate");
                XZSDKAppService.service_qq = data.optString("service_qq");
                XZSDKAppService.service_tel = data.optString("service_tel");
                XZSDKAppService.service_q_Group = data.optString("service_q_group");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public ResultCode fetchPayConfig() {
        // Sends the same game triple as initialize but reads the reply with parseDiscountJson and
        // stores nothing.
        return result("fetchPayConfig", game(), ResultCode::parseDiscountJson);
    }

    public JSONObject uploadRoleInfo(String roleid, String rolename, String rolelevel, String serverid, String servername, JSONObject params) {
        // XZSDKAppService.userInfo must be non-null when this runs, since its username and
        // trumpetusername are read first; the params object is nested in the body as a JSON
        // object.
        String body = post("uploadRoleInfo", params("username", XZSDKAppService.userInfo.username,
                "trumpetusername", XZSDKAppService.userInfo.trumpetusername, "appid", XZSDKAppService.appid,
                "gameid", XZSDKAppService.gameid, "agentid", XZSDKAppService.agentid, "roleid", roleid,
                "rolename", rolename, "rolelevel", rolelevel, "serverid", serverid, "servername", servername,
                "params", params));
        try {
            // Unlike most calls, the reply comes back as a parsed JSONObject, and null covers both
            // a failed request and a body that is not an object.
            return body == null ? null : new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    public ResultCode logout(String json) {
        return result("logout", json, ResultCode::loginoutJson);
    }

    /** 平台币余额; throws when the server gives none. */
    public int queryCoins(String json) {
        // Throws NullPointerException when the request fails and NumberFormatException when data
        // is not a whole number; for example data "120" gives 120.
        return Integer.parseInt(result("queryCoins", json, ResultCode::parseTTBTwoJson).data);
    }

    // ---- login, register, SMS, password ----

    public ResultCode login(String json) {
        // The four login variants differ only in endpoint; all read their reply with
        // parseLoginJson.
        return result("login", json, ResultCode::parseLoginJson);
    }

    public ResultCode loginByAccount(String json) {
        return result("loginByAccount", json, ResultCode::parseLoginJson);
    }

    public ResultCode quickLogin(String json) {
        return result("quickLogin", json, ResultCode::parseLoginJson);
    }

    public ResultCode phoneLogin(String json) {
        return result("phoneLogin", json, ResultCode::parseLoginJson);
    }

    public ResultCode register(String json) {
        return result("register", json, ResultCode::oneregJson);
    }

    public ResultCode registerByCode(String json) {
        return result("registerByCode", json, ResultCode::oneregJson);
    }

    public ResultCode sendLoginCode(String json) {
        return result("sendLoginCode", json, ResultCode::parseJson);
    }

    public ResultCode sendIdentifyCode(String json) {
        // sendIdentifyCode and sendSmsCode read replies with commonJson, while sendLoginCode uses
        // parseJson.
        return result("sendIdentifyCode", json, ResultCode::commonJson);
    }

    public ResultCode sendSmsCode(String json) {
        return result("sendSmsCode", json, ResultCode::commonJson);
    }

    public ResultCode resetPassword(String json) {
        return result("resetPassword", json, ResultCode::forgetPassword);
    }

    public ResultCode changePassword(String json) {
        return result("changePassword", json, ResultCode::updatePwd);
    }

    // ---- sub-accounts, real name, notice ----

    public ResultCode getTrumpets(String json) {
        // The sub-account list and add calls read their replies with the same parser,
        // parseTrumpetJson.
        return result("getTrumpets", json, ResultCode::parseTrumpetJson);
    }

    public ResultCode getTrumpetList(String json) {
        return result("getTrumpetList", json, ResultCode::parseTrumpetJson);
    }

    public ResultCode addTrumpet(String json) {
        return result("addTrumpet", json, ResultCode::parseTrumpetJson);
    }

    public ResultCode updateTrumpetNickname(String json) {
        return result("updateTrumpetNickname", json, ResultCode::updateName);
    }

    public ResultCode verifyTrumpet(String json) {
        return result("verifyTrumpet", json, ResultCode::commonJson);
    }

    public ResultCode realNameAuth(String json) {
        return result("realNameAuth", json, ResultCode::commonJson);
    }

    public ResultCode verifyRealName(String json) {
        return result("verifyRealName", json, ResultCode::commonJson);
    }

    public ResultCode submitRealName(String json) {
        return result("submitRealName", json, ResultCode::commonJson);
    }

    public ResultCode queryNotice(String json) {
        return result("queryNotice", json, ResultCode::parseNoticeBoardJson);
    }

    public ResultCode confirmNotice(String json) {
        return result("confirmNotice", json, ResultCode::commonJson);
    }

    // ---- user center ----

    public ResultCode getUserCenter(String json) {
        return result("getUserCenter", json, ResultCode::userCenterJson);
    }

    public ResultCode bindNewMobile(String json) {
        return result("bindNewMobile", json, ResultCode::commonJson);
    }

    public ResultCode bindMobile(String json) {
        return result("bindMobile", json, ResultCode::commonJson);
    }

    public ResultCode getRebate(String json) {
        return result("getRebate", json, ResultCode::commonJson);
    }

    public ResultCode requestGiftList(String json) {
        return result("requestGiftList", json, ResultCode::commonJson);
    }

    public ResultCode receiveGift(String json) {
        return result("receiveGift", json, ResultCode::commonJson);
    }

    public ResultCode getCoupons(String json) {
        return result("getCoupons", json, ResultCode::commonJson);
    }

    public ResultCode getMyCoupons(String json) {
        return result("getMyCoupons", json, ResultCode::commonJson);
    }

    public ActivityBean getActivities(String json) {
        String body = post("getActivities", json);
        // Maps the whole body straight to ActivityBean with Gson, skipping ResultCode; a body Gson
        // cannot read throws JsonSyntaxException to the caller.
        return body == null ? null : new Gson().fromJson(body, ActivityBean.class);
    }

    public ResultCode getPostDetail(String json) {
        return result("getPostDetail", json, ResultCode::commonJson);
    }

    public ResultCode getMessageList(String json) {
        return result("getMessageList", json, ResultCode::getMsgJson);
    }

    public ResultCode getProgressList(String json) {
        return result("getProgressList", json, ResultCode::applyProgressJson);
    }

    /** 可申请返利的记录 (ApplyFragment): {"c","m","d":[ApplyBean]} */
    public ResultCode getApplyList(String json) {
        return result("getApplyList", json, ResultCode::phoneRegJson);
    }

    public ResultCode submitApply(String json) {
        return result("submitApply", json, ResultCode::commonJson);
    }

    public ResultCode getGoldList(String json) {
        return result("getGoldList", json, ResultCode::commonJson);
    }

    public ResultCode getBalance(String json) {
        return result("getBalance", json, ResultCode::commonJson);
    }

    public ResultCode getUserBalance(String json) {
        return result("getUserBalance", json, ResultCode::commonJson);
    }

    public ResultCode exchangeVoucher(String json) {
        return result("exchangeVoucher", json, ResultCode::commonJson);
    }

    /** The raw body: {code, msg, data: [amounts]}. */
    public String getRechargeAmounts(String json) {
        return post("getRechargeAmounts", json);
    }

    // ---- month card ----

    public ResultCode getMonthUserInfo(String json) {
        return result("getMonthUserInfo", json, ResultCode::parseJson);
    }

    public ResultCode getBeanList() {
        // Sends only the game triple; the caller passes no request body.
        return result("getBeanList", game(), ResultCode::parseJson);
    }

    public ResultCode openCard(String json) {
        return result("openCard", json, ResultCode::parseJson);
    }

    // ---- payment ----

    public List<ChannelMessage> getPayChannels(String appid) {
        // The only argument sent is appid, taken from the caller rather than XZSDKAppService.
        ResultCode result = result("getPayChannels", params("appid", appid), ResultCode::parseWXJson);
        // null when the request fails or code is not 1.
        if (result == null || result.code != 1) {
            return null;
        }
        // data holds a JSON array as text; the anonymous TypeToken subclass keeps the
        // List<ChannelMessage> element type for Gson.
        return new Gson().fromJson(result.data, new TypeToken<List<ChannelMessage>>() { }.getType());
    }

    /** 0元支付 (the coupon covers the price) */
    public ResultCode pay(String type, double amount, String imei, String appid, String agentid, String username,
                          String roleId, String serverId, String gameid, double discount, double money,
                          String trumpetusername, String productName, String productDesc, String attach, String couponId) {
        // Argument order here differs from charge and the order-building methods: roleId comes
        // right after username and trumpetusername near the end, so callers must follow each
        // signature exactly. Java names map to lowercase keys, e.g. roleId to roleid and couponId
        // to couponid.
        return result("pay", params("type", type, "amount", amount, "imei", imei, "appid", appid, "agentid", agentid,
                "username", username, "roleid", roleId, "serverid", serverId, "gameid", gameid, "discount", discount,
                "money", money, "trumpetusername", trumpetusername, "productname", productName,
                "productdesc", productDesc, "attach", attach, "couponid", couponId), ResultCode::payJson);
    }

    /** 代金券支付 */
    public ResultCode charge(String type, double amount, String imei, String appid, String agentid, String username,
                             String trumpetusername, String roleId, String serverId, String gameid, String productName,
                             String productDesc, String attach, String callbackUrl) {
        // charge has no discount, money or couponid, but adds callbackurl; trumpetusername follows
        // username directly.
        return result("charge", params("type", type, "amount", amount, "imei", imei, "appid", appid, "agentid", agentid,
                "username", username, "trumpetusername", trumpetusername, "roleid", roleId, "serverid", serverId,
                "gameid", gameid, "productname", productName, "productdesc", productDesc, "attach", attach,
                "callbackurl", callbackUrl), ResultCode::payJson);
    }

    public ResultCode requestHaiBeiOrder(String type, double amount, String username, String trumpetusername, String roleId,
                                         String serverId, double discount, double money, String gameid, String imei,
                                         String appid, String agentid, String productName, String productDesc,
                                         String callbackUrl, String attach, String cid, String couponId) {
        // Adds callbackurl and cid to the usual order fields; its reply is read by parseWXJson.
        return result("requestHaiBeiOrder", params("type", type, "amount", amount, "username", username,
                "trumpetusername", trumpetusername, "roleid", roleId, "serverid", serverId, "discount", discount,
                "money", money, "gameid", gameid, "imei", imei, "appid", appid, "agentid", agentid,
                "productname", productName, "productdesc", productDesc, "callbackurl", callbackUrl, "attach", attach,
                "cid", cid, "couponid", couponId), ResultCode::parseWXJson);
    }

    public ResultCode requestSDePayOrder(String type, double amount, String username, String trumpetusername, String roleId,
                                         String serverId, double discount, double money, String gameid, String imei,
                                         String appid, String agentid, String payer, String productDesc, String attach,
                                         String couponId) {
        // Sends payer and no productname, and is also read by parseWXJson.
        return result("requestSDePayOrder", params("type", type, "amount", amount, "username", username,
                "trumpetusername", trumpetusername, "roleid", roleId, "serverid", serverId, "discount", discount,
                "money", money, "gameid", gameid, "imei", imei, "appid", appid, "agentid", agentid, "payer", payer,
                "productdesc", productDesc, "attach", attach, "couponid", couponId), ResultCode::parseWXJson);
    }

    /** 平台币支付 (amount in 平台币) */
    public ResultCode payWithCoins(String type, double amount, String username, String trumpetusername, String roleId,
                                   String serverId, double discount, double money, String gameid, String imei, String appid,
                                   String agentid, String productName, String productDesc, String attach, String couponId) {
        // The body is built by order, the same fields the 收银台 calls send; only the endpoint and
        // parser differ among payWithCoins, requestAlipayOrder and requestWXH5Order.
        return result("payWithCoins", order(type, amount, username, trumpetusername, roleId, serverId, discount, money, gameid,
                imei, appid, agentid, productName, productDesc, attach, couponId), ResultCode::parseTTBJson);
    }

    /** 收银台: 支付宝 (data is the order info for PayTask) */
    public ResultCode requestAlipayOrder(String type, double amount, String username, String trumpetusername, String roleId,
                                         String serverId, double discount, double money, String gameid, String imei, String appid,
                                         String agentid, String productName, String productDesc, String attach, String couponId) {
        return result("requestAlipayOrder", order(type, amount, username, trumpetusername, roleId, serverId, discount, money, gameid,
                imei, appid, agentid, productName, productDesc, attach, couponId), ResultCode::parseAlipayJson);
    }

    /** 收银台: 微信H5 (the code comes back as text in Msg, data is the pay page) */
    public ResultCode requestWXH5Order(String type, double amount, String username, String trumpetusername, String roleId,
                                       String serverId, double discount, double money, String gameid, String imei, String appid,
                                       String agentid, String productName, String productDesc, String attach, String couponId) {
        return result("requestWXH5Order", order(type, amount, username, trumpetusername, roleId, serverId, discount, money, gameid,
                imei, appid, agentid, productName, productDesc, attach, couponId), ResultCode::parseWXH5payJson);
    }

    /**
     * Builds the sixteen-field order body shared by the three methods above, with lowercase keys
     * such as productname and couponid.
     */
    private static String order(String type, double amount, String username, String trumpetusername, String roleId,
                                String serverId, double discount, double money, String gameid, String imei, String appid,
                                String agentid, String productName, String productDesc, String attach, String couponId) {
        return params("type", type, "amount", amount, "username", username, "trumpetusername", trumpetusername,
                "roleid", roleId, "serverid", serverId, "discount", discount, "money", money, "gameid", gameid, "imei", imei,
                "appid", appid, "agentid", agentid, "productname", productName, "productdesc", productDesc, "attach", attach,
                "couponid", couponId);
    }

    /** 月卡: 微信H5 */
    public ResultCode createWechatH5Order(String type, double price, String username, String agentid, String orderNo,
                                          String appid, String deviceId, String desc) {
        // Both createWechatH5Order overloads post to the same endpoint; this one, told apart by
        // its eight parameters, sends appid and deviceid along with the month-card price.
        return result("createWechatH5Order", params("type", type, "price", price, "username", username, "agentid", agentid,
                "orderno", orderNo, "appid", appid, "deviceid", deviceId, "desc", desc), ResultCode::parseWXpayJson);
    }

    /** 平台币: 微信H5 */
    public ResultCode createWechatH5Order(String type, double money, String username, String orderNo, String agentid, String desc) {
        // The money argument is sent under the key price; no appid or deviceid is sent.
        return result("createWechatH5Order", params("type", type, "price", money, "username", username, "orderno", orderNo,
                "agentid", agentid, "desc", desc), ResultCode::parseWXpayJson);
    }

    public ResultCode createWechatAppOrder(String type, double price, String username, String agentid, String orderNo,
                                           String appid, String deviceId, String desc) {
        // Same fields as the month-card H5 order, sent to createWechatAppOrder.
        return result("createWechatAppOrder", params("type", type, "price", price, "username", username, "agentid", agentid,
                "orderno", orderNo, "appid", appid, "deviceid", deviceId, "desc", desc), ResultCode::parseWXpayJson);
    }

    public ResultCode createWechatClientOrder(String type, double price, String username, String agentid, String appid,
                                              String deviceId, String desc) {
        // Like the app order but with no orderno.
        return result("createWechatClientOrder", params("type", type, "price", price, "username", username,
                "agentid", agentid, "appid", appid, "deviceid", deviceId, "desc", desc), ResultCode::parseWXpayJson);
    }

    public ResultCode createWechatOrder(String type, double money, String username, String orderNo, String agentid, String desc) {
        // Same body as the 平台币 H5 overload, sent to createWechatOrder instead.
        return result("createWechatOrder", params("type", type, "price", money, "username", username, "orderno", orderNo,
                "agentid", agentid, "desc", desc), ResultCode::parseWXpayJson);
    }

    public ResultCode createWechatRechargeOrder(String type, double money, String username, String agentid, String appid,
                                                String deviceId, String desc) {
        // money goes out as price, and no orderno is sent.
        return result("createWechatRechargeOrder", params("type", type, "price", money, "username", username,
                "agentid", agentid, "appid", appid, "deviceid", deviceId, "desc", desc), ResultCode::parseWXpayJson);
    }

    /** 月卡: 支付宝 */
    public ResultCode createAlipayOrder(String type, double price, String username, String agentid, String orderNo,
                                        String appid, String deviceId, String days) {
        // Sends days in place of the desc field the WeChat orders carry; read with parseAlipayJson
        // like the 收银台 Alipay order.
        return result("createAlipayOrder", params("type", type, "price", price, "username", username, "agentid", agentid,
                "orderno", orderNo, "appid", appid, "deviceid", deviceId, "days", days), ResultCode::parseAlipayJson);
    }

    /** 平台币: 支付宝 */
    public ResultCode createAlipayOrder(String type, double money, String username, String orderNo, String deviceId, String agentid) {
        // The 平台币 overload sends money as price with deviceid but no appid or days.
        return result("createAlipayOrder", params("type", type, "price", money, "username", username, "orderno", orderNo,
                "deviceid", deviceId, "agentid", agentid), ResultCode::parseAlipayJson);
    }
}
