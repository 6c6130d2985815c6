/*
 * Holds one page of coin records: the total page count and the rows, each with a name, a coin
 * amount and a time, all kept as strings.
 */
package com.sdk.ijzd.domain;

import java.util.List;

/**
 * 金币记录, one page
 */
public class GoldBean {
    private int total_page;
    private List<ListBean> list;

    public int getTotal_page() {
        return total_page;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String name;
        private String gold;
        private String time;

        public String getName() {
            return name;
        }

        public String getGold() {
            return gold;
        }

        public String getTime() {
            return time;
        }
    }
}
