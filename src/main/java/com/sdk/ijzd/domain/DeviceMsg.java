/*
 * A single public field, set and read directly, with no accessors.
 */
package com.sdk.ijzd.domain;

public class DeviceMsg {
    /** 设备描述, 随登录和注册一起提交 */
    public String deviceinfo;
}
