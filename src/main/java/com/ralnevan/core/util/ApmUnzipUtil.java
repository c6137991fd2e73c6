/*
 * Extracts zip archives into a directory and lists or searches the names of their entries.
 * Extraction runs either on the caller's thread or inside a Runnable handed to ApmThreadTask, with
 * an optional Handler that is told when the work ends. Each extracted entry goes through
 * entryFile, which joins the target directory and the entry name and rejects any result whose
 * canonical path leaves the target directory. An error in one entry is printed and that entry is
 * skipped, while an error opening or advancing the archive ends the whole call. Each method opens
 * its own streams, and the class keeps no state between calls.
 */
package com.ralnevan.core.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ApmUnzipUtil {
    /**
     * Size of the copy buffer and of the BufferedOutputStream used for each extracted file.
     */
    private static final int BUFFER = 4096;
    /**
     * Message.what values sent to the Handler given to Unzip: UNZIP_OVER once the entry loop
     * completes, UNZIP_ERROR when something outside the per-entry handling throws.
     */
    public static final int UNZIP_OVER = 0;
    public static final int UNZIP_ERROR= 1;

    /**
     * Builds the output File by plain string joining, so targetDir must end with a separator.
     * "/data/out/" plus "a/b.txt" gives /data/out/a/b.txt, but "/data/out" plus "a.txt" gives
     * /data/outa.txt, which fails the check below. Canonical paths resolve ".." segments before
     * the comparison, so an entry named "../x" is refused with an IOException.
     */
    private static File entryFile(String targetDir, String entryName) throws IOException {
        String base = new File(targetDir).getCanonicalPath();
        File file = new File(targetDir + entryName);
        String path = file.getCanonicalPath();
        // The prefix always ends in a separator, so a sibling such as /data/outer does not pass as
        // lying under /data/out. The equals test admits an entry that resolves to the directory
        // itself.
        if (!path.equals(base) && !path.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
            throw new IOException("Zip entry outside target directory: " + entryName);
        }
        return file;
    }

    /**
     * Runs entirely on the calling thread and returns nothing; every exception is only printed.
     */
    public static void UnzipMainThread(String zipFile , String targetDir) {
        try {
            if(!ApmFileUtil.fileIsExists(targetDir)) //判断文件是否存在
                ApmFileUtil.makeRootDirectory(targetDir);//创建目录文件
            BufferedOutputStream dest = null; //缓冲输出流
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry; //每个zip条目的实例

            // getNextEntry moves the stream to the start of the next entry's data, so the read
            // loop below copies exactly one entry.
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    int count;
                    byte data[] = new byte[BUFFER];
                    String strEntry = entry.getName();
                    // A directory entry only creates the directory. An entry whose resolved path
                    // is refused throws into the catch below and creates nothing.
                    if (entry.isDirectory()) {
                        File entryFile = entryFile(targetDir, strEntry);
                        if (!entryFile.exists()) {
                            entryFile.mkdirs();
                        }
                    }else {
                        File entryFile = entryFile(targetDir, strEntry);
                        FileOutputStream fos = new FileOutputStream(entryFile);
                        dest = new BufferedOutputStream(fos, BUFFER);
                        // read returns -1 at the end of the current entry, not at the end of the
                        // whole archive.
                        while ((count = zis.read(data, 0, BUFFER)) != -1) {
                            dest.write(data, 0, count);
                        }
                        dest.flush();
                        dest.close();
                        fos.close();
                    }

                } catch (Exception ex) {
                    // A failed entry, including a refused path, is printed, and the loop goes on
                    // to the next entry.
                    ex.printStackTrace();
                }
            }
            zis.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void Unzip(String zipFile , String targetDir){
        Unzip(zipFile,targetDir,null);
    }

    /**
     * 解压缩功能，在后台线程中将zipFile解压到targetDir目录下.
     * @param zipFile 被解压的zip文件路径
     * @param targetDir 目标文件存储的文件路径
     * @param handler 解压结束后接收UNZIP_OVER或UNZIP_ERROR消息，可为null
     */
    public static void Unzip(String zipFile , final String targetDir , final Handler handler) {
        final String finalZipFile = zipFile;
        // The extraction runs inside a Runnable passed to ApmThreadTask. targetDir and the zip
        // path are final so that the anonymous class can capture them.
        ApmThreadTask.getInstance().executorOtherThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(!ApmFileUtil.fileIsExists(targetDir)) //判断文件是否存在
                        ApmFileUtil.makeRootDirectory(targetDir);//创建目录文件
                    BufferedOutputStream dest = null; //缓冲输出流
                    FileInputStream fis = new FileInputStream(finalZipFile);
                    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
                    ZipEntry entry; //每个zip条目的实例

                    while ((entry = zis.getNextEntry()) != null) {
                        try {
                            int count;
                            byte data[] = new byte[BUFFER];
                            String strEntry = entry.getName();
                            if (entry.isDirectory()) {
                                // This call only runs the path check, and its result is discarded.
                                // A refused directory entry throws here before anything is
                                // created; otherwise the directory is made from the plainly joined
                                // string.
                                entryFile(targetDir, strEntry);
                                if(!ApmFileUtil.fileIsExists(targetDir + strEntry))
                                    ApmFileUtil.makeRootDirectory(targetDir + strEntry);
                            }else {
                                File entryFile = entryFile(targetDir, strEntry);
                                // Parent directories are created first, so a file entry still
                                // extracts when its directory entry is missing or comes later.
                                File parent = entryFile.getParentFile();
                                if (parent != null && !parent.exists())
                                    parent.mkdirs();
                                FileOutputStream fos = new FileOutputStream(entryFile);
                                dest = new BufferedOutputStream(fos, BUFFER);
                                while ((count = zis.read(data, 0, BUFFER)) != -1) {
                                    dest.write(data, 0, count);
                                }
                                dest.flush();
                                dest.close();
                                fos.close();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    zis.close();
                    fis.close();
                    // UNZIP_OVER is sent even if some entries failed, because those errors were
                    // already handled inside the loop. obj carries the zip path that was passed to
                    // Unzip.
                    if(handler != null){
                        Message message = new Message();
                        message.what = UNZIP_OVER;
                        message.obj = finalZipFile;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // This path is reached when opening the archive, creating the target directory
                    // or advancing to an entry throws. A null handler means no message is sent in
                    // either case.
                    if(handler != null){
                        Message message = new Message();
                        message.what = UNZIP_ERROR;
                        message.obj = finalZipFile;
                        handler.sendMessage(message);
                    }

                }
            }
        });
    }


    /**
     *
     * @param zipname   zip路径
     * @return       zip内条目名称list
     */
    public static List<String> getNameList(String zipname){
        // Collects entry names in archive order, including directory entries, whose names end with
        // a slash. An archive that cannot be opened gives an empty list, and a read error partway
        // through returns the names gathered so far.
        List<String> list = new ArrayList<String>();
        try {
            ZipEntry entry; //每个zip条目的实例
            FileInputStream fis = new FileInputStream(zipname);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    list.add(entry.getName());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            zis.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 获取文件路径
     * @param zipname zip文件名
     * @param path zip所在目录
     * @return path加上每个条目名称的list
     */
    public static List<String> getPathList(String zipname , String path){
        List<String> list = new ArrayList<String>();
        try {
            ZipEntry entry; //每个zip条目的实例
            // Both the archive location and each returned path are plain string joins, so path
            // needs a trailing separator. For example, path "/data/" with entry "x/y.txt" gives
            // "/data/x/y.txt".
            FileInputStream fis = new FileInputStream(path+zipname);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    list.add(path+entry.getName());
                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }
            zis.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 判断zip内是否含有指定名称文件
     * @param fileName zip路径
     * @param name 需要判断的文件名
     * @return true含有 false 不含有
     */
    public static boolean isContain(String fileName, String name) {
        boolean isContain = false;
        // A null or empty name returns false without opening the archive.
        if(name == null || TextUtils.isEmpty(name))
            return isContain;
        try {
            ZipEntry entry; //每个zip条目的实例
            FileInputStream fis = new FileInputStream(fileName);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    // Every slash is removed before the comparison. So the directory entry
                    // "assets/" matches "assets", but the nested "a/b.txt" matches "ab.txt" and
                    // never "b.txt".
                    String s = entry.getName().replace("/","");
                    if (name.equals(s)) {
                        isContain = true;
                        // Stops at the first match; the streams are still closed below.
                        break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            zis.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isContain;
    }
}
