/*
 * Holds one page of messages: the page count and the rows, each with a name, a release time and
 * content text.
 */
package com.sdk.ijzd.domain;

import java.util.List;

/**
 * 消息列表, one page
 */
public class MessageBean {
    /**
     * The JSON key here is page_count, not the total_page used by the other list beans, because
     * each field name matches its key.
     */
    private int page_count;
    private List<ListBean> list;

    public int getPage_count() {
        return page_count;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String name;
        private String releasetime;
        private String content;

        public String getName() {
            return name;
        }

        public String getReleasetime() {
            return releasetime;
        }

        public String getContent() {
            return content;
        }
    }
}
