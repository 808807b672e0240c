/*
 * A generic envelope with setters for every field, so it can be built in code as well as filled
 * from a response; status defaults to 0, and msg and data default to null.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 接口返回的外层结构 {status, msg, data}
 */
public class Result<T> implements Serializable {

    private static final long serialVersionUID = 1L;
    private int status;
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
