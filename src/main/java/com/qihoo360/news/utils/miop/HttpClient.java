/*
 * Fetches a URL with a plain GET and returns the body as text, with a "\n" after every line read;
 * main fetches a list and splits it into lines.
 */
package com.qihoo360.news.utils.miop;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public final class HttpClient {
    public static String get(String strUrl) {
        URL url;
        HttpURLConnection conn = null;
        StringBuilder strResp = new StringBuilder();
        BufferedReader rd = null;

        try {
            url = new URL(strUrl);

            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("GET");

            // The platform default charset decodes the bytes, and an error status makes
            // getInputStream throw, which lands in the catch below.
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = rd.readLine()) != null) {
                strResp.append(line).append("\n");
            }
        } catch (Exception e) {
            // Failures are only printed, so the caller gets whatever lines were read before the
            // failure, or "" if none were.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    if (rd != null) {
                        rd.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                conn.disconnect();
            }
        }
        return strResp.toString();
    }

    public static void main(String[] args) {
        String iplist = get("http://list.example/list/get");
        // An empty body still yields a one-element array holding "", so ips.length is at least 1
        // here.
        String[] ips = iplist.split("\n");
        Random r = new Random();
        r.nextInt(ips.length);
    }

}
