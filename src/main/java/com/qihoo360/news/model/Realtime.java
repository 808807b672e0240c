/*
 * A read-only holder: city_name and moon are strings, and weather and wind are nested objects
 * returned as stored, each null until filled.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 实时天气
 */
public class Realtime implements Serializable {

    private static final long serialVersionUID = 1L;
    private String city_name;
    private String moon;
    private Weather weather;
    private Wind wind;

    public String getCity_name() {
        return city_name;
    }

    public String getMoon() {
        return moon;
    }

    public Weather getWeather() {
        return weather;
    }

    public Wind getWind() {
        return wind;
    }
}
