/*
 * Both fields are strings, filled by a parser and read through getters only.
 */
package com.sdk.ijzd.domain;

/**
 * 返利说明和VIP等级
 */
public class RebateBean {
    private String fanli;
    private String vip;

    public String getFanli() {
        return fanli;
    }

    public String getVip() {
        return vip;
    }
}
