/*
 * Hashes a file's bytes with MD5 or a string's UTF-8 bytes with SHA-256, returning lower-case hex.
 * Any failure prints the stack trace and returns "".
 */
package com.torvania.vod.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** Digests as lower-case hex text. */
public class MD5Util {

    /** MD5 of the file's bytes; "" when it can't be read. */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // The file is read in 8 KB chunks and only the n bytes read are digested, so it is
            // never loaded whole.
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** SHA-256 of the text in UTF-8. */
    public static String getSHA256(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A null text throws inside the try, so it also yields "".
            return toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF turns the signed byte into 0 to 255, so -1 prints "ff"; two digits
            // keep 5 as "05".
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
