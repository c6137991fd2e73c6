/*
 * Draws QR codes into image views and keeps a registry of the views that show the WECHAT code, so
 * startLoadWechatQrcode can redraw all of them at once. Views registered while the WECHAT URL is
 * empty are not drawn at registration, but they are still drawn by that later call. getBitmap
 * separately decodes a drawable resource at reduced size.
 */
package com.torvania.vod.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.torvania.vod.manager.QrcodeManager;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class QrcodeUtil {
    /**
     * @param imageView 原始图片的图片控件
     * @param qrcodeStr 生成二维码的字符串
     * @param margin 二维码四周空白的模块数
     */
    public static void createQrcode(ImageView imageView, String qrcodeStr, int margin) {
        // qrcodeStr must not be null, because equals is called on it; an empty string draws
        // nothing.
        if (!qrcodeStr.equals("")) {//如果在图片控件上调用图片设置
            ZXingUtils.setQrcodeToImageView(imageView, qrcodeStr, margin);
        }
    }

    /**
     * 获取生成二维码的图片
     */
    public static Bitmap getBitmap(Context context, int id) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inMutable = true;
        opts.inScaled = true;
        // A sample size of 2 halves both width and height, leaving a quarter of the pixels, and
        // RGB_565 uses 2 bytes per pixel instead of 4.
        opts.inSampleSize = 2;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;//如果是二值图片用RGB_565
        return BitmapFactory.decodeResource(context.getResources(), id, opts);
    }

    /**
     * Copy-on-write lets startLoadWechatQrcode iterate while other threads register views; no
     * shown code removes entries.
     */
    private static CopyOnWriteArrayList<ImageView> listWechatQrcode = new CopyOnWriteArrayList<>();
    public static void loadWechartQrcode(ImageView imageView) {
        if (null == imageView) {
            return;
        }
        String url = QrcodeManager.getInstance().getUrlByType("WECHAT");
        if (!listWechatQrcode.contains(imageView)) {
            listWechatQrcode.add(imageView);
        }
        if (!TextUtils.isEmpty(url)) {
            QrcodeManager.getInstance().createQrcodeWithTypeNoLoading(imageView, "WECHAT", 0);
        }

    }

    public static void startLoadWechatQrcode(){
        synchronized (QrcodeUtil.class) {
            Iterator<ImageView> item = listWechatQrcode.iterator();
            while (item.hasNext()) {
                ImageView imageView = item.next();
                QrcodeManager.getInstance().createQrcodeWithTypeNoLoading(imageView, "WECHAT", 0);
            }
        }
    }
}
