/*
 * Checks whether the device clock lies inside a fixed window of GMT calendar dates.
 */
package com.qihoo360.accounts.api.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 检查手机时间是否在服务器证书的有效期内(否则 https 握手会失败)
 */
public class DateCheckUtil {

    public static boolean isInCertifacateValidTime() {
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // clear() zeroes the time fields, so each bound falls at midnight GMT; the end bound is
        // the start of its day, and later times that day count as outside.
        start.clear();
        start.set(2014, Calendar.JANUARY, 1);
        Calendar end = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        end.clear();
        end.set(2099, Calendar.DECEMBER, 31);
        long now = System.currentTimeMillis();
        return now >= start.getTimeInMillis() && now <= end.getTimeInMillis();
    }
}
