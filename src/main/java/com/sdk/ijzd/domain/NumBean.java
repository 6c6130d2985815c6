/*
 * code is an int here, unlike ActivityBean's string code, and data is a list of Integers.
 */
package com.sdk.ijzd.domain;

import java.util.List;

/**
 * 平台币充值的预设金额
 */
public class NumBean {
    private int code;
    private String msg;
    private List<Integer> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Integer> getData() {
        return data;
    }
}
