/*
 * Generic window base whose data, handler, setup and drawing hooks do nothing here; only the
 * teardown hook acts, by requesting a garbage collection.
 */
package com.torvania.vod.glsurfacetv;

import android.os.Handler;

public class GlsurfaceWindow<T> {
    public String tag;
    volatile Boolean isShow = false;

    public void init() {

    }

    public void initByType (T t) {

    }

    public void receiveData(Object obj) {

    }

    public void setHandler(Handler handler) {

    }

    public void fini() {

        System .gc();
    }

    public void draw() {

    }
}
