/*
 * Loads a drawable resource into a Bitmap.
 */
package com.torvania.vod.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PixeUtils {

    /** The drawable resource decoded at full size. */
    public static Bitmap getBitmp(Context context, int resId) {
        // BitmapFactory returns null when the resource can't be decoded.
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
