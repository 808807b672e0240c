/*
 * getContent returns the stored list itself, so changes made through it alter this object. title
 * is write-only, and has_ori_url reads false until it is filled.
 */
package com.qihoo360.news.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 转码后的新闻正文
 */
public class NewsDetail implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Stays null, not empty, when it is never assigned.
     */
    private ArrayList<NewsContent> content;
    private String title;
    private String shorturl;
    private String wapurl;
    private boolean has_ori_url;

    public ArrayList<NewsContent> getContent() {
        return content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShorturl() {
        return shorturl;
    }

    public String getWapurl() {
        return wapurl;
    }

    public boolean getHas_ori_url() {
        return has_ori_url;
    }
}
