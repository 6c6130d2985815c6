/*
 * Server data for the card-purchase page: the price options and the rule lines. The outer class
 * and CBean both implement Serializable, so the object can be put in an Intent or Bundle as a
 * Serializable. Each CBean holds price, days and name strings plus a selection flag that stays
 * false until it is set.
 */
package com.sdk.ijzd.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 省钱黑卡: price options (c) and rule lines (gz)
 */
public class SaveMoneyBean implements Serializable {
    private List<CBean> c;
    private List<String> gz;

    public List<CBean> getC() {
        return c;
    }

    public List<String> getGz() {
        return gz;
    }

    public static class CBean implements Serializable {
        private String price;
        private String days;
        private String card_name;
        /** The selected option; set by the client. */
        private boolean isSelect;

        public String getPrice() {
            return price;
        }

        public String getDays() {
            return days;
        }

        public String getCard_name() {
            return card_name;
        }

        public boolean isSelected() {
            return isSelect;
        }

        public void setSelected(boolean isSelect) {
            this.isSelect = isSelect;
        }
    }
}
