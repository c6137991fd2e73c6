/*
 * Pretty-prints a JSON object or array with four-space indentation, puts a header line in front,
 * and logs every line at debug level between two KLogUtil.printLine calls.
 */
package com.torvania.vod.utils.log.klog;

import android.util.Log;

import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.utils.log.KLogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonLog {
    
    public static void printJson( String tag, String msg, String headString) {

        String message;

        try {

            // Only the first character decides the parser. Text that is not JSON, or that fails to
            // parse, is logged unchanged.
            if (msg.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(msg);
                message = jsonObject.toString(4);
            } else if (msg.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(msg);
                message = jsonArray.toString(4);
            } else {
                message = msg;
            }
        } catch (JSONException e) {
            message = msg;
        }

        KLogUtil.printLine( tag, true);
        message = headString + KLog.LINE_SEPARATOR + message;
        // split takes a regular expression, so KLog.LINE_SEPARATOR is matched as a pattern. Each
        // resulting line, including the header, gets the vertical bar prefix.
        String[] lines = message.split(KLog.LINE_SEPARATOR);

        for (String line : lines) {
            Log.d( tag, "\u2551 " + line);
        }

        KLogUtil.printLine( tag, false);
    }

}
