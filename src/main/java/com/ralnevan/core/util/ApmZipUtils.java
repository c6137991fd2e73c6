/*
 * Builds zip archives from a file or directory tree and extracts them again. zipFile(String,
 * String) walks the tree through its private recursive overload, puts the source's own name in
 * front of every entry, and stops at the first failure. zip uses zipFileOrDirectory instead and
 * stores a directory's contents without the directory's name. unzipFile extracts into a directory
 * and refuses any entry whose canonical path falls outside it. Each public method opens and closes
 * its own streams and reports its result as a boolean.
 */
package com.ralnevan.core.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩与解压工具
 */
public class ApmZipUtils {
    /**
     * Copy buffer size for zipFile and unzipFile; zipFileOrDirectory uses its own 4096-byte
     * buffer.
     */
    private static final int  BUFF_SIZE = 1024;

    /**
     * 压缩文件和文件夹
     * @param zos
     * @param path 压缩文件内文件名称
     * @param srcFile 压缩文件
     * @param buffer
     * @return
     */
    private static boolean zipFile(ZipOutputStream zos, String path, File srcFile, byte[] buffer) {
        // Entry names use File.separator between directory names, and only files get entries, so
        // an empty directory leaves nothing in the archive.
        String name = path + srcFile.getName();
        if (srcFile.isDirectory()) {
            path = path + srcFile.getName() + File.separator;
            // listFiles returns null for an unreadable directory, which fails the zip.
            File[] fileList = srcFile.listFiles();
            if (fileList == null) {
                return false;
            }
            for (File file:fileList) {
                // The recursion shares one buffer and one stream. The first child that fails makes
                // the whole call return false, and entries already written stay in the output.
                if(!zipFile(zos, path, file, buffer)){
                    return false;
                }
            }
            return true;
        } else {
            try {
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(srcFile));
                ZipEntry entry = new ZipEntry(name);
                entry.setSize(srcFile.length());
                // putNextEntry closes the previous entry, so no closeEntry call is needed between
                // files.
                zos.putNextEntry(entry);
                int len;
                while ((len = bis.read(buffer)) != -1) {
                    zos.write(buffer, 0, len);
                }
                bis.close();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception is caught on the file branch.
        return false;
    }


    /**
     * 压缩文件
     * @param zipedPath     待压缩的路径
     * @param destFilePath  生成压缩文件的路径
     * @return
     */
    public static boolean zipFile(String zipedPath, String destFilePath) {
        File zipedFile = new File(zipedPath);
        if (!zipedFile.exists()) {
            return false;
        }
        byte[] buffer = new byte[  BUFF_SIZE ];
        ZipOutputStream zos;
        try {
            zos = new ZipOutputStream(new FileOutputStream(destFilePath));
            // The empty prefix makes the source's own name the top level: zipping /data/logs gives
            // entries like logs/a.txt.
            boolean resutl = zipFile(zos,"",zipedFile, buffer);
            zos.close();
            return resutl;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when the output file cannot be created or writing fails. A missing source has
        // already returned false before any output is created.
        return false;
    }

    /**
     * 解压缩一个文件
     * @param zipPath       要解压的文件路径
     * @param unzipPath  解压缩到的路径
     * @return
     */
    public static boolean unzipFile(String zipPath,String unzipPath) {
        if(TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(unzipPath)) {
            return false;
        }
        File f = new File(zipPath);
        // The name test ignores case and does not look for a dot, so "backup.ZIP" and "backupzip"
        // both pass.
        if(!f.exists() || !f.getName().toLowerCase().endsWith("zip")) {
            return false;
        }
        File out = new File(unzipPath);
        if(!out.exists() || !out.isDirectory()) {
            out.mkdirs();
        }
        ZipInputStream zin;
        ZipEntry entry;
        try {
            zin = new ZipInputStream(new FileInputStream(f));
            // Reads go through a buffer on top of the zip stream. The zip stream reports end of
            // data at the end of each entry, which ends the copy loop for that entry.
            BufferedInputStream in = new BufferedInputStream(zin);
            byte[] buffer = new byte[  BUFF_SIZE ];
            String resourceName;
            // A separator is added because entry names are joined as plain strings: "/data/out"
            // becomes "/data/out/" before "a.txt" is added.
            if (!unzipPath.endsWith(File.separator)) {
                unzipPath = unzipPath + File.separator;
            }
            String basePath = out.getCanonicalPath();
            // Computed once from the canonical output directory. The trailing separator stops a
            // sibling such as /data/outer from passing as inside /data/out.
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            while ((entry = zin.getNextEntry()) != null) {
                resourceName = unzipPath + entry.getName();
                File file = new File(resourceName);
                String filePath = file.getCanonicalPath();
                // Here an entry that resolves outside the output directory ends the whole
                // extraction with false. Files written for earlier entries stay on disk.
                if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are created because a file entry can arrive without a directory entry
                // before it.
                File parent = file.getParentFile();
                if(!parent.exists()){
                    parent.mkdirs();
                }
                FileOutputStream out2 = new FileOutputStream(file);
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out2.write(buffer, 0, len);
                }
                out2.close();
            }
            in.close();
            zin.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }



    //保存文件到zip
    private static void zipFileOrDirectory(ZipOutputStream out,File fileToZip, String newPath) throws IOException {
        // Entry names here always use "/", and newPath carries the chain of directory names above
        // the current file.
        FileInputStream in = null;
        try {
            if (!fileToZip.isDirectory()) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                in = new FileInputStream(fileToZip);
                ZipEntry entry = new ZipEntry(newPath + fileToZip.getName()); // 获取文件压缩包这一级目录
                out.putNextEntry(entry);
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
                // closeEntry ends each file's entry before the next putNextEntry.
                out.closeEntry();
            } else {
                File[] children = fileToZip.listFiles();
                for (int i = 0; i < children.length; i++) {
                    // Each child gets this directory's name added to its prefix, so a/b/c.txt
                    // keeps its full relative path. Empty directories produce no entry.
                    zipFileOrDirectory(out, children[i],
                            newPath + fileToZip.getName() + "/"); // 保证一级目录
                }
            }
        } catch (IOException e) {
            // Read and write errors are printed here instead of passed up, so the caller moves on
            // to the next file and still reports success.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 压缩文件夹
     * @param zipPath 要压缩的文件路径
     * @param targetPath  生成的压缩文件路径
     * @return
     */
    public static boolean zip(String zipPath, String targetPath) {
        boolean resutl = false;
        File targetFile = new File(targetPath);
        File sourceFile = new File(zipPath);
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(targetFile));

            // A single file is stored under its own name. For a directory only its contents go in,
            // so zipping /data/logs gives a.txt and sub/b.txt with no logs/ prefix.
            if(sourceFile.isFile()){
                zipFileOrDirectory(zos, sourceFile, "");
            }else{
                File[] files =sourceFile.listFiles();
                // listFiles returns null when the path is missing, unreadable or not a directory,
                // and the IOException sends that case to the false result.
                if (files == null) {
                    throw new IOException("Cannot list files in: " + zipPath);
                }
                for (int i = 0; i < files.length; i++) {
                    zipFileOrDirectory(zos, files[i], "");
                }
            }
            // Set only when every item was passed to zipFileOrDirectory without an IOException
            // escaping.
            resutl = true;
            Log.d("ziputil==", "压缩成功");

        } catch (IOException e) {
            e.printStackTrace();
            Log.d("ziputil==", "压缩失败");

        } finally {
            // Closing writes the archive's central directory, so it runs in finally whether or not
            // the copy succeeded.
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resutl;
    }
}
