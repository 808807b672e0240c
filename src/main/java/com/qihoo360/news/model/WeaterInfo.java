/*
 * Serializable holder of three String arrays, one per part of the day; the getters return the
 * stored arrays themselves, so callers share them.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 一天中黎明、白天、夜间的天气（[1]天气，[2]气温）
 */
public class WeaterInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String[] dawn;
    private String[] day;
    private String[] night;

    public String[] getDawn() {
        return dawn;
    }

    public String[] getDay() {
        return day;
    }

    public String[] getNight() {
        return night;
    }
}
