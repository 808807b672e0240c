/*
 * Two string helpers: one drains an InputStream into a String in a given charset, and the other
 * joins a map into one string with chosen separators.
 */
package com.qihoo360.accounts.api.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 数据类型转换
 */
public class DataTypeConverUtil {

    /**
     * Reads to end of stream in 1 KB chunks and decodes once at the end, so a multi-byte character
     * split across chunks stays intact; the stream is left open.
     */
    public static String streamToString(InputStream is, String charset) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = is.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return new String(bos.toByteArray(), charset);
    }

    /**
     * For example, {a=1, b=2} with "=" and "; " gives "a=1; b=2" in the map's iteration order; an
     * empty map gives "".
     */
    public static String mapToString(Map<String, String> map, String kvSep, String pairSep) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append(pairSep);
            }
            sb.append(entry.getKey()).append(kvSep).append(entry.getValue());
        }
        return sb.toString();
    }
}
