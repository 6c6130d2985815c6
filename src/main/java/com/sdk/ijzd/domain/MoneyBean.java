package com.sdk.ijzd.domain;

/**
 * 余额: 平台币 ptb, 金币 gold, 代金券 djq
 */
public class MoneyBean {
    private String ptb;
    private String gold;
    private String djq;

    public String getPtb() {
        return ptb;
    }

    public String getGold() {
        return gold;
    }

    public String getDjq() {
        return djq;
    }
}
