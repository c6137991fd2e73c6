/*
 * Streams a download straight to disk in 2048-byte chunks, so a large body never sits whole in
 * memory. After each chunk it posts the running total to the delivery handler of ApmOkHttpUtils,
 * and it returns the finished File.
 */
package com.ralnevan.core.okhttp.callback;

import com.ralnevan.core.okhttp.ApmOkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Saves the response body as destFileDir/destFileName (the folder is made when missing) and
 * reports the share written so far through inProgress.
 */
public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        final long total = response.body().contentLength();
        long sum = 0;
        byte[] buf = new byte[2048];
        int len;
        // try-with-resources closes both streams even when a read or write throws; the exception
        // then leaves parseNetworkResponse.
        try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // The loop variable keeps changing, so each posted Runnable gets its own final
                // copy; e.g. chunks of 2048 and 1000 bytes of a 3048-byte body post about 0.67 and
                // then 1.0.
                final long finalSum = sum;
                ApmOkHttpUtils.getInstance().getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(finalSum * 1.0f / total, total, id);
                    }
                });
            }
            fos.flush();
        }
        return file;
    }
}
