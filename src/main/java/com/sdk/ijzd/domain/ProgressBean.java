/*
 * One rebate application as the server reports it: the user, the game, the application state,
 * several times, the money and extra texts, all kept as strings. Most fields have only a setter.
 * Getters exist for just five fields (state, time, money, ext_pt and gamename), so these five are
 * the only ones code can read back directly.
 */
package com.sdk.ijzd.domain;

/**
 * 返利申请进度
 */
public class ProgressBean {
    private String id;
    private String username;
    private String gid;
    /**
     * Kept as text, so a check against a status value must be a string comparison such as
     * equals("1"), not a numeric one.
     */
    private String state;
    private String time;
    private String uptime;
    private String acttime;
    private String money;
    private String ext;
    private String ext_pt;
    private String gamename;
    private String image;
    private String addition;

    public void setId(String id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }

    public void setActtime(String acttime) {
        this.acttime = acttime;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getExt_pt() {
        return ext_pt;
    }

    public void setExt_pt(String ext_pt) {
        this.ext_pt = ext_pt;
    }

    public String getGamename() {
        return gamename;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setAddition(String addition) {
        this.addition = addition;
    }
}
