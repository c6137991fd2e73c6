/*
 * Stand-in for CacheListener of danikula's videocache (com.danikula:videocache, not served), in
 * the form the project calls: told on the main thread how much of a url is cached.
 */
package com.danikula.videocache;

import java.io.File;

/**
 * The library's callback has only cacheFile, url and percentsAvailable.
 */
public interface CacheListener {

    /**
     * @param cacheFile the file being filled, or the finished cache file once isComplete
     * @param cacheBytes bytes cached so far; totalBytes is the source's length (-1 while unknown)
     */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable, long cacheBytes, long totalBytes,
                          boolean isComplete);
}
