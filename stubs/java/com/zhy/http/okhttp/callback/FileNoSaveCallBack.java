/*
 * Stand-in for FileNoSaveCallBack of the com.zhy:okhttputils fork (not served): reads the whole
 * response body and reports progress but writes no file (used where the request only has to
 * pull data through the local caching proxy). onResponse gets null, as no file was saved.
 */
package com.zhy.http.okhttp.callback;

import java.io.File;

import okhttp3.Response;

public abstract class FileNoSaveCallBack extends FileCallBack {

    public FileNoSaveCallBack(String destFileDir, String destFileName) {
        super(destFileDir, destFileName);
    }

    @Override
    public File parseNetworkResponse(Response response, long id) throws Exception {
        readBody(response, null, id);
        return null;
    }
}
