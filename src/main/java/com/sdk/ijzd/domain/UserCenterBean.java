/*
 * User-centre data as strings: game name, login name, money, vouchers, the real-name and
 * password-reset flags, phone, avatar and a download link. The flags are text, so checks must use
 * equals("1") rather than a numeric comparison.
 */
package com.sdk.ijzd.domain;

/**
 * 用户中心; certification "1" means not yet certified, phone_pass "1" resets the password by SMS.
 */
public class UserCenterBean {
    private String gamename;
    private String user_login;
    private String money;
    private String djq;
    private String certification;
    private String mobile;
    private String avatar;
    private String phone_pass;
    private String downing_box_url;

    public String getGamename() {
        return gamename;
    }

    public String getUser_login() {
        return user_login;
    }

    public String getMoney() {
        return money;
    }

    public String getDjq() {
        return djq;
    }

    public String getCertification() {
        return certification;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone_pass() {
        return phone_pass;
    }

    public String getDowning_box_url() {
        return downing_box_url;
    }
}
