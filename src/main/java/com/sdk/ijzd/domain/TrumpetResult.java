/*
 * Parses the sub-account list reply but holds only code and msg, both as strings. DataBean
 * describes one sub-account row with a user name, nickname, sign and login time. Every field has a
 * setter and a getter, so rows can be built by hand as well as parsed.
 */
package com.sdk.ijzd.domain;

/**
 * 小号列表的结果; code and msg are strings. The rows are kept in ResultCode.mdatas.
 */
public class TrumpetResult {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * TrumpetResult has no DataBean field, so parsing a TrumpetResult fills no rows.
     */
    public static class DataBean {
        private String username;
        private String nickname;
        private String sign;
        private String login_time;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getLogin_time() {
            return login_time;
        }

        public void setLogin_time(String login_time) {
            this.login_time = login_time;
        }
    }
}
