/*
 * Static wrappers over java.io.File that create folders and files, delete, rename, measure sizes,
 * and read or write whole text files as UTF-8. IO failures come back as return values (false,
 * null, 0 or an empty string) with a printed stack trace and are not thrown, so callers must check
 * results.
 */
package com.ralnevan.core.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/** File-system helpers of the module. */
public class ApmFileUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** True when the file or directory exists. */
    public static boolean fileIsExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Creates the directory and its parents. */
    public static void makeRootDirectory(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /** Creates the file (and its parent directories); null when it can't be created. */
    public static File makeFilePath(String filePath) {
        File file = new File(filePath);
        try {
            // getParentFile is null for a bare name such as "a.txt", which then resolves against
            // the working directory.
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists()) {
                // createNewFile returns false when the file already exists; either way the same
                // File is returned.
                file.createNewFile();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds dir/fileName, e.g. ("/sdcard/log", "a.txt") gives "/sdcard/log/a.txt"; the directory
     * is made first, then the one-argument overload creates the file.
     */
    public static File makeFilePath(String dir, String fileName) {
        makeRootDirectory(dir);
        return makeFilePath(new File(dir, fileName).getPath());
    }

    /** Deletes a file or an empty directory; false when nothing was deleted. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // File.delete returns false for a directory that still has entries.
        return file.exists() && file.delete();
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /** Total size in bytes of a file, or of all files under a directory. */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for an unreadable directory, which then counts as 0; e.g. files of
        // 3 and 5 bytes plus a subfolder holding 2 bytes total 10.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** The whole file as UTF-8 text; "" when it is missing or unreadable. */
    public static String readTxtFileToString(String path) {
        File file = new File(path);
        // isFile is false for missing paths and for directories, so both give "".
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // All bytes are collected before decoding once, so a multi-byte character split across
            // two 8192-byte reads stays whole.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Replaces the file's content with the text in UTF-8, creating the file when needed. */
    public static void writeTxtToFileUtf8(String content, String filePath) {
        File file = makeFilePath(filePath);
        if (file == null) {
            return;
        }
        // false opens in truncate mode, so shorter new text leaves no old tail behind.
        try (OutputStream out = new FileOutputStream(file, false)) {
            out.write(content.getBytes(UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
