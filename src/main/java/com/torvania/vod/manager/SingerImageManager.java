/*
 * Builds a singer poster URL as host + "/" + singerId + ".jpg", with the host read from the
 * singer.image.host system property or a built-in default.
 */
package com.torvania.vod.manager;

/**
 * 歌手海报
 */
public class SingerImageManager {
    private static volatile SingerImageManager mInstance;

    /**
     * 初始化
     *
     * @return
     */
    public static SingerImageManager getInstance() {
        if (mInstance == null) {
            synchronized (SingerImageManager.class) {
                if (mInstance == null) {
                    mInstance = new SingerImageManager();
                }
            }
        }

        return mInstance;
    }

    public String getSingerImage(String singerId) {
        // For example, singerId "123" gives the host followed by /123.jpg.
        return System.getProperty("singer.image.host", "http://singer-images.example") + "/" + singerId + ".jpg";
    }
}
