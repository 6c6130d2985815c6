/*
 * A notice with an id, an int status and content text, read through getters only.
 */
package com.sdk.ijzd.domain;

/**
 * 公告; status 1 means it is shown.
 */
public class MsgBean {
    private String id;
    private int status;
    private String content;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }
}
