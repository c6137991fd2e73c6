/*
 * Splits a log message into chunks of at most 4000 characters and sends each chunk to the
 * android.util.Log method chosen by an integer level from 1 to 6.
 */
package com.torvania.vod.utils.log.klog;

import android.util.Log;

public class BaseLog {

    /**
     * Chunk size in characters used by printDefault.
     */
    private static final int MAX_LENGTH = 4000;

    /**
     * 分段裁剪输出
     */
    public static void printDefault( int type, String tag, String msg) {

        // Example: a 9000-character message gives countOfSub 2, so chunks 0–4000 and 4000–8000 are
        // printed in the loop and 8000–9000 as the remainder. A null msg throws here.
        int index = 0;
        int length = msg.length();
        int countOfSub = length / MAX_LENGTH;

        if (countOfSub > 0) {

            for (int i = 0; i < countOfSub; i++) {

                String sub = msg.substring(index, index + MAX_LENGTH);
                printSub( type, tag, sub);
                index += MAX_LENGTH;
            }

            // 打印剩余的
            printSub( type, tag, msg.substring(index, length));
        } else {
            // Messages shorter than MAX_LENGTH go out as a single call.
            printSub( type, tag, msg);
        }
    }

    public static void printSub( int type, String tag, String sub) {

        // Levels 1 to 6 map to v, d, i, w, e and wtf. Any other value prints nothing.
        switch (type) {

            case 1: {
                Log.v(tag, sub);
                break;
            }
            case 2:{
                Log.d(tag, sub);
                break;
            }
            case 3: {
                Log.i(tag, sub);
                break;
            }
            case 4: {
                Log.w(tag, sub);
                break;
            }
            case 5:{
                Log.e(tag, sub);
                break;
            }
            case 6:{
                Log.wtf(tag, sub);
                break;
            }
        }
    }
}
