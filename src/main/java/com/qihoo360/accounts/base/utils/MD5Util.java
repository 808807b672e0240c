package com.qihoo360.accounts.base.utils;

import com.qihoo360.news.utils.BaseUtil;

/**
 * MD5 工具类
 */
public class MD5Util {

    /**
     * Thin delegate; the digest's format is decided by BaseUtil.getMD5code.
     */
    public static String getMD5code(String string) {
        return BaseUtil.getMD5code(string);
    }
}
