/*
 * Serializable saved news item holding article fields (title, url, summary, image, keywords,
 * domain, source and others) plus an int comment count. getNews maps these onto a News object
 * under News's short setter names. Unset string fields stay null and are copied as null.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

public class Favor implements Serializable {
	private static final long serialVersionUID = 1L;
	private String idx;
	private String summary;
	private String imgurl;
	private String keywords;
	private String domain;
	private String rptid;
	private String md5;
	private String pos;
	private String create_time;
	private String nid;
	private String muti_img;
	/**
	 * Kept as an int and passed to News unchanged by getNews.
	 */
	private int n_t;
	//评论数
	private int cmt_cnt;
	private String title;
	private String src;
	private String url;
	private String wurl;
	private String m;


	public int getCmt_cnt() {
		return cmt_cnt;
	}

	public void setCmt_cnt(int cmt_cnt) {
		this.cmt_cnt = cmt_cnt;
	}

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getMuti_img() {
		return muti_img;
	}

	public void setMuti_img(String muti_img) {
		this.muti_img = muti_img;
	}

	public int getN_t() {
		return n_t;
	}

	public void setN_t(int n_t) {
		this.n_t = n_t;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getRptid() {
		return rptid;
	}

	public void setRptid(String rptid) {
		this.rptid = rptid;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public void setWurl(String wurl) {
		this.wurl = wurl;
	}

	public String getWurl() {
		return wurl;
	}

	public void setM(String m) {
		this.m = m;
	}

	public String getM() {
		return m;
	}

	/**
	 * Builds a new News on every call, so edits to the result never flow back into this Favor. The
	 * mapping is url to U, title to T, summary to S, imgurl to I, keywords to K, domain to D, src
	 * to F, md5 to Id and create_time to P. nid, m, idx, wurl, n_t and muti_img keep their own
	 * names. rptid, pos and cmt_cnt are not copied.
	 */
	public News getNews() {
		News news = new News();
		news.setU(getUrl());
		news.setNid(getNid());
		news.setT(getTitle());
		news.setS(getSummary());
		news.setI(getImgurl());
		news.setK(getKeywords());
		news.setD(getDomain());
		news.setF(getSrc());
		news.setM(getM());
		news.setIdx(getIdx());
		news.setId(getMd5());
		news.setP(getCreate_time());
		news.setWurl(getWurl());
		news.setN_t(getN_t());
		news.setMuti_img(getMuti_img());
		return news;
	}

}
