/*
 * Holds channel settings in a singleton and free parameters in a static map, and builds platform
 * addresses from the weltania_base string resource.
 */
package com.weltania.android.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道的配置: 渠道、appKey、渠道号、自定义参数,以及平台接口的地址(设置 weltania_base)
 */
public class ConfigHolder {
    private static final ConfigHolder instance = new ConfigHolder();
    private static final Map<String, Object> params = new HashMap<>();
    private String channel;
    private String appKey;
    private String channelCode;

    public static ConfigHolder getInstance() {
        return instance;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public static String buildUrl(String path) {
        Context context = AppContextHolder.getContext();
        // Looks the resource up by name at run time and appends path, so "/game/sdk/login" becomes
        // the base plus that path; AppContextHolder.init must have run first.
        return context.getString(context.getResources().getIdentifier("weltania_base", "string", context.getPackageName())) + path;
    }

    public static String buildRedirectUrl(String path) {
        return buildUrl(path);
    }

    public static void setParam(String key, Object value) {
        params.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getParam(String key, T defaultData) {
        // Because of containsKey, a stored null comes back as null, not as the default; a value of
        // another type fails with ClassCastException where the caller uses it.
        return params.containsKey(key) ? (T) params.get(key) : defaultData;
    }
}
