/*
 * Stand-in for RxCache (com.lei.lib.java.rxcache, not served): a process-wide key-value cache in
 * memory where each entry has its own lifetime in ms. put/remove/contains/clear act at once;
 * get hands out an Observable that reads the entry when it is subscribed to and emits one
 * CacheResponse, whose data is null for a missing, expired or differently typed entry. The
 * entries live in memory only (the app clears the cache at every start anyway).
 */
package com.lei.lib.java.rxcache;

import android.content.Context;

import com.lei.lib.java.rxcache.entity.CacheResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Observable;

public class RxCache {

    private static volatile RxCache mInstance;

    private final Map<String, Entry> entries = new HashMap<>();

    private static class Entry {
        final Object value;
        final long lifetime;
        long expiresAt;

        Entry(Object value, long lifetime) {
            this.value = value;
            this.lifetime = lifetime;
            this.expiresAt = System.currentTimeMillis() + lifetime;
        }
    }

    public static RxCache getInstance() {
        if (mInstance == null) {
            synchronized (RxCache.class) {
                if (mInstance == null) {
                    mInstance = new RxCache();
                }
            }
        }
        return mInstance;
    }

    /** Makes the cache, at the app's start; the entries are kept in memory, so nothing else is needed. */
    public static void init(Context context) {
        getInstance();
    }

    /** Stores value under key for lifetime ms, replacing any entry there. */
    public synchronized void put(String key, Object value, long lifetime) {
        if (key == null || value == null) {
            return;
        }
        entries.put(key, new Entry(value, lifetime));
    }

    /**
     * Emits the entry under key as a clazz; with renew, a hit starts the entry's lifetime anew.
     */
    public <T> Observable<CacheResponse<T>> get(final String key, final boolean renew, final Class<T> clazz) {
        return Observable.fromCallable(new Callable<CacheResponse<T>>() {
            @Override
            public CacheResponse<T> call() {
                CacheResponse<T> response = new CacheResponse<>();
                Entry entry = live(key);
                if (entry != null && clazz.isInstance(entry.value)) {
                    if (renew) {
                        synchronized (RxCache.this) {
                            entry.expiresAt = System.currentTimeMillis() + entry.lifetime;
                        }
                    }
                    response.setData(clazz.cast(entry.value));
                }
                return response;
            }
        });
    }

    public synchronized boolean contains(String key) {
        return live(key) != null;
    }

    public synchronized void remove(String key) {
        entries.remove(key);
    }

    public synchronized void clear() {
        entries.clear();
    }

    private synchronized Entry live(String key) {
        Entry entry = entries.get(key);
        if (entry != null && entry.expiresAt <= System.currentTimeMillis()) {
            entries.remove(key);
            return null;
        }
        return entry;
    }
}
