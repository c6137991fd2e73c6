/*
 * Plain stand-in for JPushInterface of the JPush Android SDK (cn.jiguang.sdk:jpush, not served;
 * a push service that needs its maker's servers). There is no push connection here: the device
 * never gets a registration id (getRegistrationID gives "", as the SDK does before it has
 * registered), and init and setTags have no server to talk to.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    public static void init(Context context) {
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
