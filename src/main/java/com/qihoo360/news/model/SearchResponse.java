package com.qihoo360.news.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 新闻搜索的返回结果
 */
public class SearchResponse implements Serializable {

    private static final long serialVersionUID = 1L;
    private int total;
    private ArrayList<News> list;

    public int getTotal() {
        return total;
    }

    public ArrayList<News> getList() {
        return list;
    }
}
