/*
 * Serializable pair of an item's md5 and an int favourite status. The status defaults to 0 until
 * it is set.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

public class FavorStatus implements Serializable {
	private static final long serialVersionUID = 1L;
	private String md5;
	//收藏状态
	private int stat;

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

}
