/*
 * Adds app helpers to the shared file utilities for directory checks, recursive delete, channel
 * copy, open permissions, text writing and suffix search. deleteAllFile and findFiles recurse
 * depth-first. An unreadable directory adds nothing and ends no operation with an error.
 * copyFileNio is the only helper that reports failure, through its return value and the log.
 */
package com.torvania.vod.utils;

import com.ralnevan.core.util.ApmFileUtil;
import com.torvania.vod.utils.log.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Map;

/**
 * File-system helpers of the app; the ones it shares with the APM module (fileIsExists,
 * makeRootDirectory, deleteFile, renameFile, readTxtFileToString) come from {@link ApmFileUtil}.
 */
public class FileUtil extends ApmFileUtil {

    public static boolean isDirectory(String path) {
        // A null or missing path gives false instead of throwing.
        return path != null && new File(path).isDirectory();
    }

    /**
     * Deletes everything under the directory; with deleteSelf the directory itself too.
     */
    public static void deleteAllFile(File dir, boolean deleteSelf) {
        // A missing directory does nothing. A plain file has no children, so it is deleted only
        // when deleteSelf is set.
        if (dir == null || !dir.exists()) {
            return;
        }
        // listFiles gives null for a file or an unreadable directory, which skips straight to the
        // deleteSelf step.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children always delete themselves, so subdirectories are emptied first and then
                // removed.
                deleteAllFile(child, true);
            }
        }
        if (deleteSelf) {
            // delete returns false if something inside could not be removed, and that result is
            // not checked.
            dir.delete();
        }
    }

    public static boolean copyFileNio(String from, String to) {
        // Both channels are closed when the block ends, even after an exception. The target is
        // created or truncated.
        try (FileChannel in = new FileInputStream(from).getChannel();
             FileChannel out = new FileOutputStream(to).getChannel()) {
            long size = in.size();
            long position = 0;
            while (position < size) {
                // transferTo may move fewer bytes than asked, so the loop resumes from the new
                // position until size is reached. An empty source copies nothing and still returns
                // true.
                position += in.transferTo(position, size - position, out);
            }
            return true;
        } catch (Exception e) {
            KLog.e("copyFileNio error. from = " + from + ", to = " + to + ", msg = " + e.getMessage());
            return false;
        }
    }

    /** Makes the file or directory readable, writable and executable by everyone. */
    public static void addFileOrDirectoryPermission(String path) {
        File file = new File(path);
        // Passing false for ownerOnly applies each permission to all users, not just the owner.
        file.setReadable(true, false);
        file.setWritable(true, false);
        file.setExecutable(true, false);
    }

    /** Replaces the content of dirPath + fileName with the text; dirPath ends with '/'. */
    public static void writeTxtToFile(String content, String dirPath, String fileName) {
        // The directory is created before writing. dirPath and fileName are joined as given, so
        // "dir/" plus "a.txt" gives "dir/a.txt".
        makeRootDirectory(dirPath);
        writeTxtToFileUtf8(content, dirPath + fileName);
    }

    /**
     * Puts every file of dir whose name ends with suffix into out, as name without the suffix to
     * full path; with recursive, the files of its subdirectories too.
     */
    public static void findFiles(Map<String, String> out, String dir, String suffix, boolean recursive) {
        // A missing or unreadable directory gives null, and nothing is added to out.
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    findFiles(out, file.getPath(), suffix, true);
                }
            } else if (file.getName().endsWith(suffix)) {
                String name = file.getName();
                // Equal base names overwrite each other, and the last one listed wins,
                // subdirectories included. With suffix ".mp4", "a.mp4" becomes key "a".
                out.put(name.substring(0, name.length() - suffix.length()), file.getAbsolutePath());
            }
        }
    }
}
