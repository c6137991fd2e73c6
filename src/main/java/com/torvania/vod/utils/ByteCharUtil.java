/*
 * Decodes UTF-8 text from byte buffers, either cut at the first zero byte or taking the whole
 * buffer.
 */
package com.torvania.vod.utils;

import java.nio.charset.Charset;

/** Text fields of the song-file trailer, in UTF-8. */
public class ByteCharUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** The text up to the first 0 byte (the zero padding of a fixed-width field is dropped). */
    public static String getString(byte[] bytes) {
        int length = 0;
        // With no zero byte the whole array is used, and an empty array gives "". For example,
        // {0x41, 0x42, 0, 0} gives "AB".
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return new String(bytes, 0, length, UTF_8);
    }

    /** The whole buffer as text. */
    public static String getStringAll(byte[] bytes) {
        return new String(bytes, UTF_8);
    }
}
