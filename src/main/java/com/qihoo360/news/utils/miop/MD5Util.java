package com.qihoo360.news.utils.miop;

import com.qihoo360.news.utils.BaseUtil;

/** 32-char hex md5 of a string. */
public class MD5Util {

    public static String encode(String string) {
        return BaseUtil.getMD5code(string);
    }
}
