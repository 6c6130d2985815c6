/*
 * The title, date and content of one article, all as strings; the content needs an HTML-capable
 * view to display formatted.
 */
package com.sdk.ijzd.domain;

/**
 * 文章详情; post_content is HTML.
 */
public class ParticularsBean {
    private String post_title;
    private String post_date;
    private String post_content;

    public String getPost_title() {
        return post_title;
    }

    public String getPost_date() {
        return post_date;
    }

    public String getPost_content() {
        return post_content;
    }
}
