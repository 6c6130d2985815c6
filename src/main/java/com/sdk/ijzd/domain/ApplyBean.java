/*
 * One recharge record that a rebate can be applied for, parsed from the server. ApplyFragment
 * lists these records and passes the chosen one to ApplyActivity as JSON, whole.
 */
package com.sdk.ijzd.domain;

/**
 * 可申请返利的充值记录
 */
public class ApplyBean {
    private String date;
    private String game_limit;
    private String gid;
    private String addition;
    private String image;
    private String gamename;
    /**
     * Kept as text; ApplyFragment shows it followed by 元, for example "30" becomes "30元".
     */
    private String user_amount;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setGame_limit(String game_limit) {
        this.game_limit = game_limit;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setAddition(String addition) {
        this.addition = addition;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGamename() {
        return gamename;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public String getUser_amount() {
        return user_amount;
    }

    public void setUser_amount(String user_amount) {
        this.user_amount = user_amount;
    }
}
