/*
 * A serializable bean that stores every field as given, with no parsing or checks in its
 * accessors. Most fields are strings, including counts such as cmt_cnt, digg and bury; n_t,
 * dingType and readType are ints and timeOder is a long. RankNews.toNews fills a fresh instance
 * through the setters of fourteen of these fields, so removing any of those setters breaks that
 * conversion. Some fields have only setters and others only getters.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 新闻条目，也是数据库表News（字段即列）
 */
public class News implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives the serialization id from the class's
     * members; changing them changes the id, and instances serialized earlier no longer load.
     */
    private String u;
    private String t;
    private String s;
    private String i;
    private String k;
    private String d;
    private String f;
    private String m;
    private String p;
    private String a;
    private String c;
    private String id;
    private String idx;
    private String nid;
    private String wurl;
    private String muti_img;
    /**
     * n_t is an int and reads 0 until set, unlike the string fields, which read null.
     */
    private int n_t;
    private String cmt_cnt;
    private String nocmt;
    private String gk;
    private String c_pos;
    private String topic;
    private String ori;
    private String gif;
    private String tag;
    private String local;
    private String pos;
    private String digg;
    private String bury;
    /**
     * dingType and readType are plain ints, and no range is enforced on them here.
     */
    private int dingType;
    /**
     * Stored as a String although its name reads like a flag; no conversion to a boolean happens
     * in this class.
     */
    private String isCollected;
    private int readType;
    /**
     * timeOder is a long that stays 0 until setTimeOder is called.
     */
    private long timeOder;
    private String channelID;

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getI() {
        return i;
    }

    public void setI(String i) {
        this.i = i;
    }

    /**
     * k, d and idx are write-only here, since no getter returns them.
     */
    public void setK(String k) {
        this.k = k;
    }

    public void setD(String d) {
        this.d = d;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    /**
     * a, c, nocmt, c_pos, topic, ori, gif, local and pos have getters but no setters, so they stay
     * null unless filled by deserialization or reflection.
     */
    public String getA() {
        return a;
    }

    public String getC() {
        return c;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getWurl() {
        return wurl;
    }

    public void setWurl(String wurl) {
        this.wurl = wurl;
    }

    public String getMuti_img() {
        return muti_img;
    }

    public void setMuti_img(String muti_img) {
        this.muti_img = muti_img;
    }

    public int getN_t() {
        return n_t;
    }

    public void setN_t(int n_t) {
        this.n_t = n_t;
    }

    public String getCmt_cnt() {
        return cmt_cnt;
    }

    public void setCmt_cnt(String cmt_cnt) {
        this.cmt_cnt = cmt_cnt;
    }

    public String getNocmt() {
        return nocmt;
    }

    public String getC_pos() {
        return c_pos;
    }

    public String getTopic() {
        return topic;
    }

    public String getOri() {
        return ori;
    }

    public String getGif() {
        return gif;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLocal() {
        return local;
    }

    public String getPos() {
        return pos;
    }

    public String getDigg() {
        return digg;
    }

    public void setDigg(String digg) {
        this.digg = digg;
    }

    public String getBury() {
        return bury;
    }

    public void setBury(String bury) {
        this.bury = bury;
    }

    public int getDingType() {
        return dingType;
    }

    public void setDingType(int dingType) {
        this.dingType = dingType;
    }

    public String getIsCollected() {
        return isCollected;
    }

    public void setIsCollected(String isCollected) {
        this.isCollected = isCollected;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public long getTimeOder() {
        return timeOder;
    }

    public void setTimeOder(long timeOder) {
        this.timeOder = timeOder;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }
}
