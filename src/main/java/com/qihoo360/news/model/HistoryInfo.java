/*
 * Serializable wrapper holding one WeatherDay under the field name l.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

public class HistoryInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private WeatherDay l;

	public WeatherDay getL() {
		return l;
	}

	public void setL(WeatherDay l) {
		this.l = l;
	}

}
