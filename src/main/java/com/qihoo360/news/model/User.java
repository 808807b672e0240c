/*
 * Serializable Weibo user with a numeric id, name, screen_name, gender and avatar_large, read-only
 * through getters; GetUserInfoTask parses it from JSON and saves it back to preferences as JSON.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 微博用户
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;
    private long id;
    private String name;
    private String screen_name;
    private String gender;
    private String avatar_large;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public String getGender() {
        return gender;
    }

    public String getAvatar_large() {
        return avatar_large;
    }
}
