/*
 * Carries the same nine string fields as Subscribe, plus pos, ctime and a list of News, but with
 * different access. id and type are read-only here, isSub and ctime are write-only, pos has only a
 * getter, and the rest can be both read and written.
 */
package com.qihoo360.news.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的订阅源及其最新新闻
 */
public class Subscribed implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String type;
    private String name;
    private String domain;
    private String logo;
    private String img;
    private String summary;
    private String subnum;
    private String isSub;
    /**
     * pos has no setter, so it stays null unless filled by deserialization or reflection.
     */
    private String pos;
    private String ctime;
    /**
     * The list is stored and returned by reference, so callers share it with this object; it stays
     * null until set.
     */
    private ArrayList<News> news;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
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

    public void setIsSub(String isSub) {
        this.isSub = isSub;
    }

    public String getPos() {
        return pos;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public ArrayList<News> getNews() {
        return news;
    }

    public void setNews(ArrayList<News> news) {
        this.news = news;
    }
}
