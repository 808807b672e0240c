/*
 * Serializable holder of a single direct string, read-only through its getter.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 风向
 */
public class Wind implements Serializable {

    private static final long serialVersionUID = 1L;
    private String direct;

    public String getDirect() {
        return direct;
    }
}
