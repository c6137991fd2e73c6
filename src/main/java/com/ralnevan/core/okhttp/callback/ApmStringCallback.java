/*
 * Reads the whole response body into one String; OkHttp's string() also closes the body
 * afterwards.
 */
package com.ralnevan.core.okhttp.callback;

import okhttp3.Response;

/**
 * Hands on the response body as text.
 */
public abstract class ApmStringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
