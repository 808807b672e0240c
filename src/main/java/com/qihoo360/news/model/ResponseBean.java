/*
 * A generic envelope in which only data can be replaced through a setter; errno reads 0 and wapurl
 * reads null when they are never assigned.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 接口返回的外层结构 {errno, wapurl, data}
 */
public class ResponseBean<T> implements Serializable {

    private static final long serialVersionUID = 1L;
    private int errno;
    private String wapurl;
    private T data;

    public int getErrno() {
        return errno;
    }

    public String getWapurl() {
        return wapurl;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
