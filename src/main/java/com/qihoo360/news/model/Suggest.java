/*
 * q is a string and s is an array, and both are returned as stored, without copying.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 搜索联想词
 */
public class Suggest implements Serializable {

    private static final long serialVersionUID = 1L;
    private String q;
    private String[] s;

    public String getQ() {
        return q;
    }

    public String[] getS() {
        return s;
    }
}
