/*
 * Static converters. They parse strings to numbers leniently, returning a fallback instead of
 * throwing. They turn bytes into text or hex while skipping zero bytes, and they convert between
 * dp, sp and px using display metrics.
 */
package com.ralnevan.core.util;

import android.content.Context;
import android.support.annotation.NonNull;

public class ApmConversionsUtil {


    public static int stringToInteger(String data) {
        int ret = -1;
        try {
            // Only the digits before the first dot are parsed, so "12.9" gives 12. Null, empty or
            // non-numeric input leaves -1.
            ret = Integer.parseInt(data.split("\\.")[0]);
        } catch (Exception e) {
        }
        return ret;
    }

    public static int stringToIntegerDefaultZero(String data) {
        int ret = 0;
        try {
            // Same parse as stringToInteger, but any failure yields 0.
            ret = Integer.parseInt(data.split("\\.")[0]);
        } catch (Exception e) {
        }
        return ret;
    }

    public static int objectToInteger(Object data) {
        if (null == data) return 0;
        // Unboxing cast, so a non-null value that is not an Integer throws ClassCastException.
        return (int) data;
    }

    public static int string16ToInteger(String data) {
        int ret = -1;
        try {
            // Parses the part before the first dot in base 16: "1F" gives 31 and "ff.3" gives 255.
            // Failure gives -1.
            ret = Integer.parseInt(data.split("\\.")[0], 16);
        } catch (Exception e) {

        }
        return ret;
    }

    public static float stringToFloat(String data) {
        float ret = -1;
        try {
            ret = Float.parseFloat(data);
        } catch (Exception e) {
        }
        return ret;
    }

    public static int stringToInteger(String data, @NonNull int defValue) {
        try {
            // The inner call catches its own errors and returns -1 for unparsable text. defValue
            // is kept only when data is null, because the split here throws first.
            defValue = stringToInteger(data.split("\\.")[0]);
        } catch (Exception e) {
        }
        return defValue;
    }

    public static String byteToStringSongEOF(byte[] data) {
        String str = "";
        for (int i = 0; i < data.length; i++) {
            // Zero bytes are skipped anywhere in the array, not only at the end. The byte-to-char
            // cast sign-extends, so bytes above 0x7F become chars from U+FF80 upward.
            if (data[i] == 0) {
                continue;
            }
            str += (char) (data[i]);
        }

        return str;
    }

    public static String byteToStringSongEOF(byte[] data, int index, int len) {
        String str = "";
        // len is clipped so the loop stops at the array end: length 10, index 8 and len 5 give len
        // 2. An index past the end makes len negative, so nothing is read.
        len = (index + len) > data.length ? (data.length - index) : len;
        for (int i = index; i < index + len; i++) {
            if (data[i] == 0) {
                continue;
            }
            str += (char) (data[i]);
        }
        return str;
    }

    public static int byteToIntSongEOF(byte[] data) {
        // Zero bytes are dropped before parsing, so the bytes '4','2',0,0 give 42. Empty or
        // non-numeric text gives -1.
        return ApmConversionsUtil.stringToInteger(ApmConversionsUtil.byteToStringSongEOF(data), 0);
    }

    public static int byteToIntSongEOF(byte[] data, int index, int len) {
        return ApmConversionsUtil.stringToInteger(ApmConversionsUtil.byteToStringSongEOF(data, index, len), 0);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest integer: 10dp at
        // density 2.75 is 27.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // 100px at density 3 is 33.33, and adding 0.5 then truncating gives 33.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static String bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            if (b[i] == 0) {
                continue;
            }
            // Masking with 0xFF maps negative bytes to 0 through 255, and single hex digits get a
            // leading 0: byte 10 gives "0A" and byte -1 gives "FF". Zero bytes are omitted, so the
            // output is not always two characters per input byte.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }
}
