/*
 * Keeps a single OkHttpClient and the main-thread Handler for the module. get returns a
 * GetBuilder, whose build yields a call that ends in execute here. execute enqueues the call,
 * parses the response in the background and posts onError or onResponse to the main thread.
 */
package com.ralnevan.core.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.ralnevan.core.okhttp.builder.GetBuilder;
import com.ralnevan.core.okhttp.callback.Callback;
import com.ralnevan.core.okhttp.utils.L;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * The APM module's HTTP client: one OkHttpClient, requests built by the builders, and every
 * callback (result, error, progress) delivered on the main thread.
 */
public class ApmOkHttpUtils {
    private static volatile ApmOkHttpUtils mInstance;
    private final OkHttpClient mOkHttpClient;
    private final Handler mDelivery;

    /**
     * The Handler is tied to the main looper, so getInstance works from any thread.
     */
    private ApmOkHttpUtils() {
        mOkHttpClient = new OkHttpClient();
        mDelivery = new Handler(Looper.getMainLooper());
    }

    public static ApmOkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (ApmOkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new ApmOkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * This static factory does not touch the singleton; each request gets its own builder.
     */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public Handler getDelivery() {
        return mDelivery;
    }

    /**
     * Runs the call in the background; a failed call, an HTTP status other than 2xx or an
     * exception while parsing the body ends in onError, else onResponse gets the parsed body.
     */
    public void execute(Call call, final Callback callback, final int id) {
        // enqueue runs the request and the code below on OkHttp's worker threads, never on the
        // main thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResult(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A 404, for example, reaches onError as an IOException ending in
                        // "response's code is : 404".
                        sendFailResult(call, new IOException("request failed, response's code is : " + response.code()), callback, id);
                        return;
                    }
                    // Parsing happens here, on the worker thread, and the finally block closes the
                    // response next. So parseNetworkResponse must read the whole body, and
                    // callbacks only ever see the parsed object.
                    sendSuccessResult(callback.parseNetworkResponse(response, id), callback, id);
                } catch (Exception e) {
                    sendFailResult(call, e, callback, id);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void sendFailResult(final Call call, final Exception e, final Callback callback, final int id) {
        // The failure is logged on the worker thread before it is posted, so it is logged even if
        // the main thread is blocked.
        L.e("request failed: " + e.getMessage());
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }

    private void sendSuccessResult(final Object object, final Callback callback, final int id) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(object, id);
            }
        });
    }
}
