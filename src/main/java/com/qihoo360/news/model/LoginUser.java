/*
 * Serializable record of a logged-in user. It holds avatar fields (head_flag, head_pic, head_id),
 * a login email and its binding status, a nickname, a signature, a sex code and the binding states
 * of a backup email and a backup mobile. It also holds q, qid, t, username and expire_alarm. Every
 * status or flag is an int that reads 0 until set, and every string reads null until set. The
 * class only stores and returns these values and checks none of them.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

public class LoginUser implements Serializable {
	private static final long serialVersionUID = 1L;
	//头像标志
	private int head_flag;
	private String head_pic;
	private String loginemail;
	//邮箱绑定标志
	private int loginemail_status;
	//昵称
	private String nickname;
	private String q;
	private String qid;
	//备用邮箱绑定标志
	private int secemail_status;
	//备用手机绑定状态
	private int secmobile_status;
	//性别
	private int sex;
	private String t;
	private String username;
	//签名
	private String sign;
	/**
	 * Kept apart from head_pic, and nothing here keeps the two consistent.
	 */
	private String head_id;
	/**
	 * Stored as a raw int with no range check, and reads 0 until it is set.
	 */
	private int expire_alarm;

	public String getSign(){
		return sign;
	}
	public void setSign(String sign){
		this.sign=sign;
	}
	public int getHead_flag() {
		return head_flag;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public String getLoginemail() {
		return loginemail;
	}

	public int getLoginemail_status() {
		return loginemail_status;
	}

	public String getNickname() {
		return nickname;
	}

	public String getQ() {
		return q;
	}

	public String getQid() {
		return qid;
	}

	public int getSecemail_status() {
		return secemail_status;
	}

	public int getSecmobile_status() {
		return secmobile_status;
	}

	public int getSex() {
		return sex;
	}

	public String getT() {
		return t;
	}

	public String getUsername() {
		return username;
	}

	public void setHead_flag(int head_flag) {
		this.head_flag = head_flag;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}
	
	public void setLoginemail(String loginemail) {
		this.loginemail = loginemail;
	}

	public void setLoginemail_status(int loginemail_status) {
		this.loginemail_status = loginemail_status;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setQ(String q) {
		this.q = q;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public void setSecemail_status(int secemail_status) {
		this.secemail_status = secemail_status;
	}

	public void setSecmobile_status(int secmobile_status) {
		this.secmobile_status = secmobile_status;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setT(String t) {
		this.t = t;
	}

	public void setUsername(String username) {
		this.username = username;
	}
		
	public String getHead_id() {
		return head_id;
	}
	public void setHead_id(String head_id) {
		this.head_id = head_id;
	}

	public int getExpire_alarm() {
		return expire_alarm;
	}
	public void setExpire_alarm(int expire_alarm) {
		this.expire_alarm = expire_alarm;
	}
}
