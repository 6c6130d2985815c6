/*
 * Holds the parsed activity-list response: code and msg at the top level, and data with the page
 * count and the posts of one page. Every class here has private fields and getters only, so a
 * parser must fill the fields by reflection.
 */
package com.sdk.ijzd.domain;

import java.util.List;

/**
 * 活动列表, the whole response body of getActivities. code is compared as the string "1".
 */
public class ActivityBean {
    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * An int, so a reply without this key leaves it at 0.
         */
        private int total_page;
        private List<ListsBean> lists;

        public int getTotal_page() {
            return total_page;
        }

        public List<ListsBean> getLists() {
            return lists;
        }

        /** One post; id opens it in Particulars_Web. */
        public static class ListsBean {
            private String id;
            private String post_title;
            private String post_date;

            public String getId() {
                return id;
            }

            public String getPost_title() {
                return post_title;
            }

            public String getPost_date() {
                return post_date;
            }
        }
    }
}
