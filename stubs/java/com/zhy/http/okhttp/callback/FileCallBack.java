/*
 * Stand-in for FileCallBack of com.zhy:okhttputils (not served): saves the response body to
 * destFileDir/destFileName (the folder is made if missing) and reports progress.
 */
package com.zhy.http.okhttp.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, long id) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        try (OutputStream out = new FileOutputStream(file)) {
            readBody(response, out, id);
        }
        return file;
    }

    /** Reads the whole body, writing it to out when out is not null, and posts the progress at each new percent. */
    protected void readBody(Response response, OutputStream out, long id) throws IOException {
        long total = response.body().contentLength();
        long sum = 0;
        int lastPercent = -1;
        byte[] buf = new byte[8192];
        try (InputStream in = response.body().byteStream()) {
            int len;
            while ((len = in.read(buf)) != -1) {
                if (out != null) {
                    out.write(buf, 0, len);
                }
                sum += len;
                int percent = total > 0 ? (int) (sum * 100 / total) : 0;
                // Progress is posted here only when the whole percent changes; okhttputils'
                // FileCallBack calls inProgress after every buffer it reads.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    postProgress(total > 0 ? sum * 1.0f / total : 0f, total, id);
                }
            }
        }
    }
}
