/*
 * Keeps a process-wide table from QR code type keys to URLs and draws a URL as a QR code into an
 * ImageView through ZXingUtils. Callers fill the table with setUrlByType before asking for a type,
 * and an empty URL draws nothing.
 */
package com.torvania.vod.manager;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.torvania.vod.utils.ZXingUtils;

import java.util.HashMap;
import java.util.Map;

public class QrcodeManager {
    public static final String TYPE_WECHAT = "WECHAT";  //微信公众号
    public static final String TYPE_OPINION = "OPINION";//意见反馈

    private static volatile QrcodeManager mInstance;

    public static QrcodeManager getInstance() {
        if (mInstance == null) {
            synchronized (QrcodeManager.class) {
                if (mInstance == null) {
                    mInstance = new QrcodeManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * 二维码地址
     */
    private final Map<String, String> MAP_URL = new HashMap<>();

    public String getUrlByType(String type) {
        // containsKey guards the lookup, so an unknown type yields an empty string, while a type
        // stored with a null URL still returns null.
        if (MAP_URL.containsKey(type)) {
            return MAP_URL.get(type);
        }
        return "";
    }

    public void setUrlByType(String type, String url) {
        MAP_URL.put(type, url);
    }

    /**
     * 根据type 显示二维码图片
     *
     * @param type      ：如：={"WECHAT","OPINION"， .....}
     * @param imageView
     */
    public void createQrcodeWithTypeNoLoading(final ImageView imageView, @NonNull final String type, final int margin) {
        // A type with no entry, or with a null or empty URL, draws nothing and leaves the
        // ImageView as it was; margin is passed through unchanged.
        if (!TextUtils.isEmpty(MAP_URL.get(type))) {
            ZXingUtils.setQrcodeToImageView(imageView, MAP_URL.get(type), margin);
        }
    }

    public void createQrcodeWithString(final ImageView imageView, final String url, final int margin) {
        if (!url.equals("")) {
            ZXingUtils.setQrcodeToImageView(imageView, url, margin);
        }
    }
}
