/*
 * A read-only result: code defaults to 0 and msg to null unless they are filled by deserialization
 * or reflection.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 意见反馈的返回结果
 */
public class FeedbackResponseBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
