/*
 * Serializable holder for one topic-page news entry, with eight string fields such as url, title,
 * summary and imgurl plus the int n_t. Each field has a getter and none has a setter, so the class
 * itself never assigns a value.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 专题页中的一条新闻
 */
public class TopicUnitNews implements Serializable {

    private static final long serialVersionUID = 1L;
    private String url;
    private String title;
    private String summary;
    private String src;
    private String pdate;
    private String imgurl;
    private String m;
    private String flag;
    private int n_t;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getSrc() {
        return src;
    }

    public String getPdate() {
        return pdate;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getM() {
        return m;
    }

    public String getFlag() {
        return flag;
    }

    public int getN_t() {
        return n_t;
    }
}
