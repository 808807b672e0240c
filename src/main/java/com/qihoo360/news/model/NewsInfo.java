/*
 * Serializable per-article status: nid and url, digg and bury counts as strings, an int dingType
 * and a comment count. Unset strings stay null, and dingType reads 0 until it is set.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

public class NewsInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String nid;
	private String url;
	private String digg;
	private String bury;
	private int dingType;
	/**
	 * Held as a string here, while Favor keeps its comment count as an int, so converting between
	 * the two needs parsing.
	 */
	private String cmt_cnt;

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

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

	public String getCmt_cnt() {
		return cmt_cnt;
	}

	public void setCmt_cnt(String cmt_cnt) {
		this.cmt_cnt = cmt_cnt;
	}

}
