/*
 * Serializable weather snapshot holding a time value, a pm string (the only field with a setter),
 * a Realtime part and an array of WeatherDay forecasts, all read through getters.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 天气信息
 */
public class Tianqi implements Serializable {

    private static final long serialVersionUID = 1L;
    private long time;
    private String pm;
    private Realtime realtime;
    private WeatherDay[] weather;

    public long getTime() {
        return time;
    }

    public String getPm() {
        return pm;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }

    public Realtime getRealtime() {
        return realtime;
    }

    public WeatherDay[] getWeather() {
        return weather;
    }
}
