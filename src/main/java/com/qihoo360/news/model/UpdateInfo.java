/*
 * Serializable description of an available app update: an int versionCode, a title, the update
 * notes as a String array, and the APK download URL with a save folder and file name. Every field
 * is read-only through getters.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class UpdateInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private int versionCode;
    private String title;
    private String[] updateContent;
    private String apkURL;
    private String savePath;
    private String saveFileName;

    public int getVersionCode() {
        return versionCode;
    }

    public String getTitle() {
        return title;
    }

    public String[] getUpdateContent() {
        return updateContent;
    }

    public String getApkURL() {
        return apkURL;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getSaveFileName() {
        return saveFileName;
    }
}
