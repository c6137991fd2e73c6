/*
 * Stand-in for CacheResponse of RxCache (com.lei.lib.java.rxcache, not served): what
 * RxCache.get emits, holding the cached data or null.
 */
package com.lei.lib.java.rxcache.entity;

public class CacheResponse<T> {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
