/*
 * Serializable account response holding an error code, an error message, a consume value and a
 * head-shot value. Every field is a string with plain accessors, and a field stays null until it
 * is set.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

public class AccountResponseBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private String errno;
	private String errmsg;
	private String consume;
	private String head_shot;

	public String getHead_shot() {
		return head_shot;
	}

	public void setHead_shot(String head_shot) {
		this.head_shot = head_shot;
	}

	public String getConsume() {
		return consume;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public String getErrno() {
		return errno;
	}

	public void setConsume(String consume) {
		this.consume = consume;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public void setErrno(String errno) {
		this.errno = errno;
	}

}
