/*
 * Holds a ranked item and converts it into a News for code that works with that type.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 榜单新闻
 */
public class RankNews implements Serializable {

    private static final long serialVersionUID = 1L;
    private String u;
    private String t;
    private String s;
    private String i;
    private String f;
    private String p;
    private String m;
    private String nid;
    private String wurl;
    private String muti_img;
    private int n_t;
    private String cmt_cnt;
    private String digg;
    private String bury;

    /**
     * Builds a new News on each call and copies all fourteen fields across; the fields that News
     * has beyond these, such as id or channelID, keep their defaults.
     */
    public News toNews() {
        News news = new News();
        news.setU(u);
        news.setT(t);
        news.setS(s);
        news.setI(i);
        news.setF(f);
        news.setP(p);
        news.setM(m);
        news.setNid(nid);
        news.setWurl(wurl);
        news.setMuti_img(muti_img);
        news.setN_t(n_t);
        news.setCmt_cnt(cmt_cnt);
        news.setDigg(digg);
        news.setBury(bury);
        return news;
    }
}
