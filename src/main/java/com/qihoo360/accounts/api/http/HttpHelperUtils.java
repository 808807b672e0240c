/*
 * Builds a request signature. Each parameter's toString form is sorted lexicographically, the
 * results are joined without separators, the secret key is appended, and the whole string is
 * hashed with MD5Util.getMD5code. With pairs that print as name=value, {b=2, a=1} hashes "a=1b=2"
 * followed by the key, and an empty list hashes the key alone.
 */
package com.qihoo360.accounts.api.http;

import com.qihoo360.accounts.base.utils.MD5Util;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.NameValuePair;

public class HttpHelperUtils {

    public static String getSign(ArrayList<NameValuePair> params, String secretKey) {
        ArrayList<String> sortList = new ArrayList<String>();
        for (NameValuePair item : params) {
            sortList.add(item.toString());
        }
        Collections.sort(sortList);
        StringBuilder sb = new StringBuilder();
        for (String item : sortList) {
            sb.append(item);
        }
        sb.append(secretKey);
        return MD5Util.getMD5code(sb.toString());

    }
}
