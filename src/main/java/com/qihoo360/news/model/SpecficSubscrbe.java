/*
 * Pairs a subscription flag with a list of News; isSubed is an int that defaults to 0, and getList
 * returns the stored list itself rather than a copy.
 */
package com.qihoo360.news.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 某个订阅源的新闻列表
 */
public class SpecficSubscrbe implements Serializable {

    private static final long serialVersionUID = 1L;
    private int isSubed;
    private ArrayList<News> list;

    public int getIsSubed() {
        return isSubed;
    }

    public void setIsSubed(int isSubed) {
        this.isSubed = isSubed;
    }

    public ArrayList<News> getList() {
        return list;
    }

    public void setList(ArrayList<News> list) {
        this.list = list;
    }
}
