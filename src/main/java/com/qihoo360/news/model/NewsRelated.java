/*
 * A read-only aggregate whose getters return the stored lists and objects themselves, not copies;
 * each is null until filled by deserialization or reflection.
 */
package com.qihoo360.news.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 相关新闻、收藏状态与顶踩数
 */
public class NewsRelated implements Serializable {

    private static final long serialVersionUID = 1L;
    private ArrayList<Related> related;
    private ArrayList<FavorStatus> isCollected;
    private DingCai supp;
    private String summary;

    public ArrayList<Related> getRelated() {
        return related;
    }

    public ArrayList<FavorStatus> getIsCollected() {
        return isCollected;
    }

    public DingCai getSupp() {
        return supp;
    }

    public String getSummary() {
        return summary;
    }
}
