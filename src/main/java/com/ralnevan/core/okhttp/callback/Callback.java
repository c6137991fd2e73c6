/*
 * Subclasses turn a raw response into T, then receive either that value or the failure, tagged
 * with the request id.
 */
package com.ralnevan.core.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result of one request: parseNetworkResponse runs on OkHttp's thread, the other methods on the
 * main thread.
 */
public abstract class Callback<T> {

    /**
     * Does nothing by default; FileCallBack calls it with bytes written so far over the total.
     */
    public void inProgress(float progress, long total, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
