/*
 * Two strings from the server, the saved real name and ID card number, read through getters only.
 */
package com.sdk.ijzd.domain;

/**
 * 已保存的实名信息
 */
public class LastBean {
    private String realname;
    private String id_card;

    public String getRealname() {
        return realname;
    }

    public String getId_card() {
        return id_card;
    }
}
