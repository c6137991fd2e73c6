/*
 * Downloads a file from a URL into a local directory on a background thread and reports the
 * outcome through OnDownloadListener. A single shared instance comes from getInstance. The file is
 * first written under the given name plus .tmp, and only the success callback renames it to the
 * bare name, so an interrupted download leaves just the .tmp file. The target directory defaults
 * to the record path in ApmConstant and is created if absent.
 */
package com.ralnevan.common.utils.log.logcat.util;

import android.text.TextUtils;
import android.util.Log;

import com.ralnevan.common.utils.log.ApmLog;
import com.ralnevan.core.cfg.ApmConstant;
import com.ralnevan.core.okhttp.ApmOkHttpUtils;
import com.ralnevan.core.okhttp.callback.FileCallBack;
import com.ralnevan.core.util.ApmFileUtil;
import com.ralnevan.core.util.ApmThreadTask;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

public class DownloadFileUitls {

    //单例
    private DownloadFileUitls() {
    }

    private static DownloadFileUitls instance;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static DownloadFileUitls getInstance() {
        if (instance == null) {
            synchronized (DownloadFileUitls.class) {
                if (instance == null) {
                    instance = new DownloadFileUitls();
                }
            }
        }
        return instance;
    }

    //下载歌曲文件
    public void downnloadFile(final String downloadUrl, final String fileName, String path, final OnDownloadListener onDownloadListener) {
        //下载
        ApmThreadTask.getInstance()
                .executorOtherThread(new Runnable() {
                    @Override
                    public void run() {
                        String downPath = ApmConstant.PATH.PATH_SDCARD_RECORD;

                        ApmLog.d("下载路径11=====" + downPath + fileName + ".tmp");

                        // A null or empty path keeps the record directory from ApmConstant;
                        // otherwise the caller's path replaces it entirely.
                        if (!TextUtils.isEmpty(path)) {
                            downPath = path;
                        }

                        File destdir = new File(downPath);

                        //这里 的文件利用本地文件夹是否存在不存在创建一个文件夹
                        if (!destdir.isDirectory()) {
                            ApmLog.d("指定点的文件夹不存在=====");
                            boolean isCreateTemp = destdir.mkdirs();

                            if (!isCreateTemp) {
                                if (onDownloadListener != null) {
                                    onDownloadListener.onSuccess("指定点的文件夹不存在并且创建失败");
                                }
                            }
                        }

                        // Connect and read timeouts are each 10 * 1000 = 10000 ms; the outcome
                        // arrives through the FileCallBack methods below.
                        ApmOkHttpUtils.get()
                                .url(downloadUrl)
                                .build()
                                .connTimeOut(10 * 1000)
                                .readTimeOut(10 * 1000)
                                .execute(new FileCallBack(downPath, fileName + ".tmp") {
                                    // Progress updates are ignored; the listener only hears about
                                    // the end result.
                                    @Override
                                    public void inProgress(float progress, long total, int id) {
                                    }

                                    // No rename happens on failure; the listener gets onFiled with
                                    // the file name appended to the message.
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        e.printStackTrace();
                                        ApmLog.e("onError: 下载歌曲文件失败. song_id = " + fileName + ". msg = " + e.getMessage());

                                        if (onDownloadListener != null) {
                                            onDownloadListener.onFiled("下载歌曲文件失败:" + fileName);
                                        }
                                    }

                                    // Strips the suffix by cutting at the last occurrence of .tmp,
                                    // so /sdcard/x/record/abc.tmp becomes /sdcard/x/record/abc.
                                    // The success message uses response.getName(), which still
                                    // ends in .tmp because a File object keeps its path after a
                                    // rename.
                                    @Override
                                    public void onResponse(File response, int id) {
                                        //下载成功，文件重命名
                                        ApmFileUtil.renameFile(response.getAbsolutePath(), response.getAbsolutePath().substring(0, response.getAbsolutePath().lastIndexOf(".tmp")));
                                        ApmLog.d("下载文件成功:" + response.getName());

                                        if (onDownloadListener != null) {
                                            onDownloadListener.onSuccess("下载文件成功:" + response.getName());
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * onFiled reports a failed download and onSuccess a completed one, each with a readable
     * message.
     */
    public interface OnDownloadListener {
        void onFiled(String msg);

        void onSuccess(String msg);
    }

    /**
     * Logs the path forms and space figures of a file under the tag "tag"; if canonicalisation
     * throws IOException, the canonical values are logged as null.
     */
    private void getFileLog(File response) {
        File absoluteFile = response.getAbsoluteFile();
        String absolutePath = response.getAbsolutePath();

        File canonicalFile = null;
        try {
            canonicalFile = response.getCanonicalFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String canonicalPath = null;
        try {
            canonicalPath = response.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        long freeSpace = response.getFreeSpace();
        String parent = response.getParent();
        File parentFile = response.getParentFile();
        String path = response.getPath();
        long totalSpace = response.getTotalSpace();
        long usableSpace = response.getUsableSpace();

        Log.d("tag", "absoluteFile: " + absoluteFile + "\t\n" + "absolutePath: " + absolutePath + "\t\n" + "canonicalFile: " + canonicalFile + "\t\n" + "canonicalPath: " + canonicalPath + "\t\n" + "freeSpace: " + freeSpace + "\t\n" + "parent: " + parent + "\t\n" + "parentFile: " + parentFile + "\t\n" + "path: " + path + "\t\n" + "totalSpace: " + totalSpace + "\t\n" + "usableSpace: " + usableSpace);
    }

}
