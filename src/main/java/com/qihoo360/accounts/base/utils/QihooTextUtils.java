package com.qihoo360.accounts.base.utils;

/**
 * 简单的 TextUtils 的封装类
 */
public class QihooTextUtils {
    
    /**
     * 判断字串是否为空，为空的定义是：
     * 
     * 没有输入字符(null,null_len=0),是空字符串,空格键组成的字串([space].len>0),换行键组成的字串([enter].len),
     * Tab键组成的字串([tab].len),等等。
     * 因此,下面的判断可以用来判断空字符串或者是将空格(换行、Tab键等)作为0
     * @param str 被检查的字符串
     * @return true: 空字串, false: 非空字串
     */
    public static boolean isEmpty(String str) {
        // trim() strips every char up to U+0020, so "\t\n " counts as empty.
        return (str == null || str.trim().length() == 0);
    }
}
