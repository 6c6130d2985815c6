/*
 * One deduction coupon held as a row of strings, with money, times and status all kept as text.
 * Only setters are present, so the values are read back only by reflection, for example when a
 * serializer such as Gson turns the object into JSON.
 */
package com.sdk.ijzd.domain;

/**
 * 抵扣券
 */
public class DeductionInfo {
    private String agent;
    /**
     * Both money fields are strings, so any comparison or sum needs a parse to a number first.
     */
    private String coupon_money;
    private String coupon_name;
    private String end_time;
    private String gamename;
    private String gid;
    private String id;
    private String pay_money;
    private String start_time;
    private String status;
    private String av_time;

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setCoupon_money(String coupon_money) {
        this.coupon_money = coupon_money;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPay_money(String pay_money) {
        this.pay_money = pay_money;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAv_time(String av_time) {
        this.av_time = av_time;
    }
}
