/*
 * Splits the user's vouchers into two lists that use the same row type, IsUseBean. Each row holds
 * a name, an amount and an end time, all as strings.
 */
package com.sdk.ijzd.domain;

import java.util.List;

/**
 * 我的代金券: is_use and un_use
 */
public class MyCouponBean {
    private List<IsUseBean> is_use;
    private List<IsUseBean> un_use;

    public List<IsUseBean> getIs_use() {
        return is_use;
    }

    public List<IsUseBean> getUn_use() {
        return un_use;
    }

    public static class IsUseBean {
        private String coupon_name;
        private String coupon_money;
        private String end_time;

        public String getCoupon_name() {
            return coupon_name;
        }

        public String getCoupon_money() {
            return coupon_money;
        }

        public String getEnd_time() {
            return end_time;
        }
    }
}
