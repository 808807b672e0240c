/*
 * Only value has a setter, which makes it the one field that can be rewritten after the object is
 * built; type and subtype are read-only strings.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 新闻正文中的一段（文字或图片）
 */
public class NewsContent implements Serializable {

    private static final long serialVersionUID = 1L;
    private String type;
    private String subtype;
    private String value;

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
