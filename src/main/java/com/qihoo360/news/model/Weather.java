/*
 * Serializable pair of strings, temperature and info, both read-only through getters with no
 * setters.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 实时气温与天气
 */
public class Weather implements Serializable {

    private static final long serialVersionUID = 1L;
    private String temperature;
    private String info;

    public String getTemperature() {
        return temperature;
    }

    public String getInfo() {
        return info;
    }
}
