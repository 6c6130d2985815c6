/*
 * The user's money-saving card status: whether the card is open, the coin count, the coins, the
 * card's end date and today's claim state. open_monthcard and is_have are ints, and the other
 * fields are strings.
 */
package com.sdk.ijzd.domain;

/**
 * 省钱黑卡的用户状态
 */
public class Month_UserInfo {
    private int open_monthcard;
    private String gold_count;
    private String monthcard_end;
    private int is_have;
    private String jinbi;

    public int getOpen_monthcard() {
        return open_monthcard;
    }

    public String getGold_count() {
        return gold_count;
    }

    /** yyyyMMdd */
    public String getMonthcard_end() {
        return monthcard_end;
    }

    /** 0 今日可领取, 1 今日已领取 */
    public int getIs_have() {
        return is_have;
    }

    public String getJinbi() {
        return jinbi;
    }
}
