package com.qihoo360.news.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 专题中的一组新闻
 */
public class TopicGroupNews implements Serializable {

    private static final long serialVersionUID = 1L;
    private String title;
    private ArrayList<TopicUnitNews> list;

    public String getTitle() {
        return title;
    }

    public ArrayList<TopicUnitNews> getList() {
        return list;
    }
}
