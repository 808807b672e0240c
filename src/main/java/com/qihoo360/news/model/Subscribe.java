/*
 * A mutable serializable source record whose nine values are all strings, including counts and
 * flags such as subnum and isSub. id and type are write-only here, while every other field has
 * both a getter and a setter.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 订阅源
 */
public class Subscribe implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String type;
    private String name;
    private String domain;
    private String logo;
    private String img;
    private String summary;
    /**
     * subnum is held as text, so no numeric check or conversion happens when it is set.
     */
    private String subnum;
    /**
     * isSub is a string rather than a boolean, and its value is stored exactly as given.
     */
    private String isSub;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSubnum() {
        return subnum;
    }

    public void setSubnum(String subnum) {
        this.subnum = subnum;
    }

    public String getIsSub() {
        return isSub;
    }

    public void setIsSub(String isSub) {
        this.isSub = isSub;
    }
}
