package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * Serializable feed entry with poster fields (name, head, uid), a date, an int digg count, content
 * and several int codes. It can link to a Favor news item and a Subscribe. Its ding state lives in
 * dingType, read through isDinged, while hasDigged is a separate flag that nothing here keeps in
 * step with it.
 */
public class Dynamic implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Same value that isDinged compares against, though isDinged uses the literal 1, so change
	 * both together.
	 */
	public static final int DING_TYPE=1;
	private boolean hasDigged;
	private String name;
	private String head;
	private String pdate;
	private int digg;
	private String uid;
	private int tp;
	private String pos;
	private int fp;
	private String content;

	private String nid;
	private String fid;
	private int stat;
	/**
	 * A Favor can be turned into a News through Favor.getNews.
	 */
	private Favor news;
	private Subscribe subscribe;
	private int dingType;

	public void setHasDigged(boolean hasDigged) {
		this.hasDigged = hasDigged;
	}

	public boolean isHasDigged() {
		return hasDigged;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getPdate() {
		return pdate;
	}

	public void setPdate(String pdate) {
		this.pdate = pdate;
	}

	public int getDigg() {
		return digg;
	}

	public void setDigg(int digg) {
		this.digg = digg;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getTp() {
		return tp;
	}

	public void setTp(int tp) {
		this.tp = tp;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public int getFp() {
		return fp;
	}

	public void setFp(int fp) {
		this.fp = fp;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

	public Favor getNews() {
		return news;
	}

	public void setNews(Favor news) {
		this.news = news;
	}

	public Subscribe getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(Subscribe subscribe) {
		this.subscribe = subscribe;
	}

	public int getDingType() {
		return dingType;
	}

	public void setDingType(int dingType) {
		this.dingType = dingType;
	}
	/**
	 * True only when dingType is exactly 1. The default 0, or any other value, reads as not
	 * dinged.
	 */
	public boolean isDinged(){
		return dingType==1;
	}
	

}
