/*
 * Turns text into a QR code bitmap and sets it on an image view. The size comes from the measured
 * view, else from its layout params, else from a default. The ZXing bit matrix is then copied
 * pixel by pixel into an opaque black-and-white bitmap.
 */
package com.torvania.vod.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torvania.vod.utils.log.KLog;

import java.util.HashMap;
import java.util.Map;

public class ZXingUtils {

    /** Side in pixels when the view has no size yet. */
    private static final int DEFAULT_SIZE = 300;

    /**
     * Encodes content as a QR code that fills the image view, with a quiet zone of margin modules.
     */
    public static void setQrcodeToImageView(ImageView imageView, String content, int margin) {
        // Falls back from the measured width to a positive layout width, and then to 300.
        // MATCH_PARENT and WRAP_CONTENT are negative, so they are skipped.
        int width = imageView.getWidth() > 0 ? imageView.getWidth()
                : imageView.getLayoutParams() != null && imageView.getLayoutParams().width > 0
                ? imageView.getLayoutParams().width : DEFAULT_SIZE;
        // The height falls back to the width, so an unmeasured view with no sizes gets a 300x300
        // square.
        int height = imageView.getHeight() > 0 ? imageView.getHeight()
                : imageView.getLayoutParams() != null && imageView.getLayoutParams().height > 0
                ? imageView.getLayoutParams().height : width;
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The margin counts QR modules, not pixels, and ZXing scales the modules to fill the
        // requested size.
        hints.put(EncodeHintType.MARGIN, margin);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // The size is read back from the matrix, which can be larger than requested when the
            // code needs more pixels than asked for.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Row-major order puts (x, y) at y * w + x. Set modules become opaque black
                    // and all others opaque white.
                    pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // When encoding fails the view keeps its previous image.
            KLog.e("setQrcodeToImageView error = " + e.getMessage());
        }
    }
}
