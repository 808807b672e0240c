/*
 * Serializable wrapper around a single WeaterInfo; Tianqi keeps an array of these.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 一天的天气预报
 */
public class WeatherDay implements Serializable {

    private static final long serialVersionUID = 1L;
    private WeaterInfo info;

    public WeaterInfo getInfo() {
        return info;
    }
}
