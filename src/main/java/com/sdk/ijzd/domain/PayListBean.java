/*
 * The server's two coupon lists for an order. Both lists use UsableBean as their row type, with id
 * and reduce_number as strings. Only is_use can be changed after parsing, so a row keeps the mark
 * the client gives it even after it leaves its list.
 */
package com.sdk.ijzd.domain;

import java.util.List;

/**
 * 订单可用和不可用的抵扣券
 */
public class PayListBean {
    private List<UsableBean> usable;
    private List<UsableBean> unusable;

    public List<UsableBean> getUsable() {
        return usable;
    }

    public List<UsableBean> getUnusable() {
        return unusable;
    }

    public static class UsableBean {
        private String id;
        private String reduce_number;
        /** Set by the client: "1" usable, "0" unusable. */
        private String is_use;

        public String getId() {
            return id;
        }

        public String getReduce_number() {
            return reduce_number;
        }

        public String getIs_use() {
            return is_use;
        }

        public void setIs_use(String is_use) {
            this.is_use = is_use;
        }
    }
}
