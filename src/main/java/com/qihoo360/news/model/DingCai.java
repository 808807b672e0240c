/*
 * Serializable holder of digg and bury as strings plus an int dingType. dingType stays 0 until it
 * is set.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

public class DingCai implements Serializable{
	private static final long serialVersionUID = 1L;
	private String digg;
	private String bury;
	private int dingType;
	public String getDigg() {
		return digg;
	}
	public void setDigg(String digg) {
		this.digg = digg;
	}
	public String getBury() {
		return bury;
	}
	public void setBury(String bury) {
		this.bury = bury;
	}
	public int getDingType() {
		return dingType;
	}
	public void setDingType(int dingType) {
		this.dingType = dingType;
	}
	
}
