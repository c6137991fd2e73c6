/*
 * Stand-in for StringCallback of com.zhy:okhttputils (not served): the response body as text.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, long id) throws Exception {
        return response.body().string();
    }
}
