/*
 * Copies an InputStream into memory in reads of up to 1024 bytes until end of stream and returns
 * the bytes; read errors propagate, and the input stream is left open for the caller.
 */
package com.qihoo360.news.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Reads a stream to its end. */
public class StreamTool {

    public static byte[] readStream(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.close();
        return out.toByteArray();
    }
}
