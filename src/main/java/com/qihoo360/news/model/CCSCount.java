/*
 * Serializable set of four counts named share, cmt, col and sub. Each is kept as a string, so
 * callers must parse them, and unset values stay null.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

public class CCSCount implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String share;
	private String cmt;
	private String col;
	private String sub;
	public String getShare() {
		return share;
	}
	public void setShare(String share) {
		this.share = share;
	}
	public String getCmt() {
		return cmt;
	}
	public void setCmt(String cmt) {
		this.cmt = cmt;
	}
	public String getCol() {
		return col;
	}
	public void setCol(String col) {
		this.col = col;
	}
	public String getSub() {
		return sub;
	}
	public void setSub(String sub) {
		this.sub = sub;
	}
	
}
