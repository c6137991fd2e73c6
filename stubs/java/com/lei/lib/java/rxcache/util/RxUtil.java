/*
 * Stand-in for RxUtil of RxCache (com.lei.lib.java.rxcache, not served): moves a cache read to
 * the io scheduler and its result to the Android main thread.
 */
package com.lei.lib.java.rxcache.util;

import com.lei.lib.java.rxcache.entity.CacheResponse;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class RxUtil {

    private RxUtil() {
    }

    public static <T> ObservableTransformer<CacheResponse<T>, CacheResponse<T>> io_main() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
