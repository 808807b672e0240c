/*
 * A mutable serializable pair: sex is an int that reads 0 until set, and sign is a string that
 * reads null until set.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 用户资料（性别、签名），即passport的fields_data
 */
public class FieldsData implements Serializable {

    private static final long serialVersionUID = 1L;
    private int sex;
    private String sign;

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
