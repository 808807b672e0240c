/*
 * Serializable comment listing with two Comment lists, time and hot, and a total kept as a string.
 * The lists are stored and returned by reference, so callers share them.
 */
package com.qihoo360.news.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentResponse implements Serializable{

	private static final long serialVersionUID = 1L;
	private ArrayList<Comment> time;
	private ArrayList<Comment> hot;
	private String total;
	public ArrayList<Comment> getTime() {
		return time;
	}
	public void setTime(ArrayList<Comment> time) {
		this.time = time;
	}
	public ArrayList<Comment> getHot() {
		return hot;
	}
	public void setHot(ArrayList<Comment> hot) {
		this.hot = hot;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	
}
