/*
 * Wraps an OkHttpRequest with optional per-call connect and read timeouts, then hands the OkHttp
 * call, the callback and the request id to ApmOkHttpUtils.
 */
package com.ralnevan.core.okhttp.request;

import com.ralnevan.core.okhttp.ApmOkHttpUtils;
import com.ralnevan.core.okhttp.callback.Callback;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * One built request with its own timeouts (milliseconds; 0 keeps the client's).
 */
public class RequestCall {
    private final OkHttpRequest okHttpRequest;
    /**
     * The default 0, like any negative value, leaves the shared client's timeout in place.
     */
    private long connTimeOut;
    private long readTimeOut;

    public RequestCall(OkHttpRequest request) {
        this.okHttpRequest = request;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public void execute(Callback callback) {
        OkHttpClient client = ApmOkHttpUtils.getInstance().getOkHttpClient();
        // newBuilder shares the connection pool and dispatcher of the client, so a copy is made
        // only when a timeout is set; e.g. readTimeOut(5000) alone gives a 5 s read timeout and
        // keeps the client's connect timeout.
        if (connTimeOut > 0 || readTimeOut > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (connTimeOut > 0) {
                builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            }
            if (readTimeOut > 0) {
                builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            client = builder.build();
        }
        ApmOkHttpUtils.getInstance().execute(client.newCall(okHttpRequest.generateRequest()), callback, okHttpRequest.getId());
    }
}
