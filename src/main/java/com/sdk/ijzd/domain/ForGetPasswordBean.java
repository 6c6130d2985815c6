package com.sdk.ijzd.domain;

/**
 * 找回密码的返回数据; the callers only parse and log it.
 */
public class ForGetPasswordBean {
}
