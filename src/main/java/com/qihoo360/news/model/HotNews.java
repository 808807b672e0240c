/*
 * A serializable item whose fields are all read-only apart from updateType, the one value this
 * class lets callers change after the object exists.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 热点专题
 */
public class HotNews implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * id is a long, but uptime and the other text values are kept as strings without any parsing.
     */
    private long id;
    private String flag;
    private String title;
    private String ltitle;
    private String img;
    private String keyword;
    private String show;
    private String uptime;
    private String url;
    private int n_t;
    /**
     * updateType and n_t are ints that read 0 until they are assigned.
     */
    private int updateType;

    public long getId() {
        return id;
    }

    public String getFlag() {
        return flag;
    }

    public String getTitle() {
        return title;
    }

    public String getLtitle() {
        return ltitle;
    }

    public String getImg() {
        return img;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getShow() {
        return show;
    }

    public String getUptime() {
        return uptime;
    }

    public String getUrl() {
        return url;
    }

    public int getN_t() {
        return n_t;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }
}
