package com.sdk.ijzd.domain;

import android.content.Context;

import com.sdk.ijzd.XZSDKAppService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user of a login screen and the body of its requests. Every builder sends the fields that are
 * set, with the game's appid and gameid; the server reads the ones its call needs.
 */
public class VHYXUserInfo {
    public String imeil;
    public String deviceinfo;
    public String agent;
    public String username;
    public String password;
    public String phone;
    public String identifycode;
    public String nickName;
    public String realName;
    public String is_must_realName;
    public String trumpetusername;
    public String sign;
    public long time;

    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("password", password);
            json.put("phone", phone);
            json.put("identifycode", identifycode);
            json.put("nickName", nickName);
            json.put("trumpetusername", trumpetusername);
            json.put("imeil", imeil);
            json.put("deviceinfo", deviceinfo);
            json.put("agent", agent);
            json.put("appid", XZSDKAppService.appid);
            json.put("gameid", XZSDKAppService.gameid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** 账号登录 */
    public JSONObject buildJson(Context context) {
        return toJson();
    }

    /** 手机验证码登录 */
    public JSONObject buildPhoneJson(Context context) {
        return toJson();
    }

    /** 账号注册 */
    public JSONObject buildRegisterJson() {
        return toJson();
    }

    /** 手机验证码注册 */
    public JSONObject buildRegisterJsonYZM() {
        return toJson();
    }

    /** 登录验证码 */
    public JSONObject buildIdentifyLoginYZM() {
        return toJson();
    }

    /** 找回密码 */
    public JSONObject buildResetPasswordJson() {
        return toJson();
    }

    /** 找回密码验证码 */
    public JSONObject buildResetCodeJson() {
        return toJson();
    }

    /** 退出登录 */
    public JSONObject outInfoToJson() {
        return toJson();
    }
}
