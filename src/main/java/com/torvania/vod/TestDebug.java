/*
 * Holds sample media URLs for TS, M3U8 and MOV streams as public constants, plus a lazily created
 * singleton instance.
 */
package com.torvania.vod;

public class TestDebug {
    private static TestDebug sInstance;
    public static final String tsUrl0 = "http://ts.media-one.example:8080/tsfile/386278.ts";
    public static final String tsUrl1 = "http://ts.media-one.example:8080/tsfile/198404.ts";
    public static final String tsUrl2 = "http://203.0.113.10/88888891/16/20200916/271360608/271360608.ts";
    public static final String tsUrl3 = "http://mov.media-one.example/free/844065.ts";
    public static final String tsUrl4 = "http://mov.media-one.example/free/254834.ts";

    public static final String m3u8Url1 = "http://files.media-two.example/demo/playlist.m3u8";
    /**
     * The _upt query value is a placeholder token left as written.
     */
    public static final String m3u8Url2 = "http://stream.media-three.example/live/sd/live.m3u8?_upt=YOUR_TOKEN";

    public static final String movUrl1 = "http://mov.media-one.example/free/647753.mov";
    public static final String movUrl2 = "http://mov.media-one.example/free/900318.mov";
    /**
     * Same address as tsUrl0.
     */
    public static final String freeUrl = "http://ts.media-one.example:8080/tsfile/386278.ts";

    /**
     * The first call creates the instance and later calls return it; the URL constants are static
     * and need no instance.
     */
    public static TestDebug getInstance() {
        if (null == sInstance) {
            sInstance = new TestDebug();
        }
        return sInstance;
    }
}
