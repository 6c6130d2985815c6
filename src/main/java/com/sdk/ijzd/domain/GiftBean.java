/*
 * Parses one gift-pack list into ListsBean rows, each holding the pack's id, name, end time, short
 * text and card content as strings. The rows are read through getters only.
 */
package com.sdk.ijzd.domain;

import java.util.List;

/**
 * 礼包列表
 */
public class GiftBean {
    /**
     * Null until a parser fills it, for example when the reply has no lists key.
     */
    private List<ListsBean> lists;

    public List<ListsBean> getLists() {
        return lists;
    }

    public static class ListsBean {
        /** The pack, as receiveGift names it. */
        private String id;
        private String name;
        private String end_time;
        private String excerpt;
        private String card_context;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public String getCard_context() {
            return card_context;
        }
    }
}
