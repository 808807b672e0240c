/*
 * Decodes big-endian integers from a byte array at an offset; the caller must leave 2, 4 or 8
 * bytes after off.
 */
package com.qihoo360.news.utils.miop;

/** Reads big-endian numbers from a byte array (the push frames' byte order). */
public class FormatUtil {

    public static short stream2Short(byte[] stream, int off) {
        // Masking with 0xff stops sign extension: {0x01, 0xFF} gives 0x01FF = 511, not a negative
        // value.
        return (short) (((stream[off] & 0xff) << 8) | (stream[off + 1] & 0xff));
    }

    public static int stream2Int(byte[] stream, int off) {
        return ((stream[off] & 0xff) << 24) | ((stream[off + 1] & 0xff) << 16)
                | ((stream[off + 2] & 0xff) << 8) | (stream[off + 3] & 0xff);
    }

    public static long stream2Long(byte[] stream, int off) {
        // The low half is masked to 32 bits so a negative int cannot fill the high word with ones.
        return ((long) stream2Int(stream, off) << 32) | (stream2Int(stream, off + 4) & 0xffffffffL);
    }
}
