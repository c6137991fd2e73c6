/*
 * Stand-in for the callback base of com.zhy:okhttputils (not served; this fork passes a long id).
 * parseNetworkResponse runs on OkHttp's thread; onResponse, onError and inProgress run on the
 * main thread.
 */
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, long id) throws Exception;

    public abstract void onError(Call call, Exception e, long id);

    public abstract void onResponse(T response, long id);

    /** Download progress, from 0 to 1 of total bytes. */
    public void inProgress(float progress, long total, long id) {
    }

    protected void postProgress(final float progress, final long total, final long id) {
        OkHttpUtils.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                inProgress(progress, total, id);
            }
        });
    }
}
