package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 发微博的返回结果
 */
public class WeiboResult implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String text;
    private String created_at;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getCreated_at() {
        return created_at;
    }
}
