/*
 * A read-only link to another item, made of six string fields and the int n_t, each returned as
 * stored. The strings read null and n_t reads 0 until filled by deserialization or reflection.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 相关新闻
 */
public class Related implements Serializable {

    private static final long serialVersionUID = 1L;
    private String url;
    private String title;
    private String nid;
    private String m;
    private String muti_img;
    private String image_url;
    private int n_t;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getNid() {
        return nid;
    }

    public String getM() {
        return m;
    }

    public String getMuti_img() {
        return muti_img;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getN_t() {
        return n_t;
    }
}
