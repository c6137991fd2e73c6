/*
 * Plain stand-in for JPushInterface of the JPush Android SDK (cn.jiguang.sdk:jpush, not served;
 * a push service that needs its maker's servers). There is no push connection here: the device
 * never gets a registration id (getRegistrationID gives "", as the SDK does before it has
 * registered), and init and setTags have no server to talk to. A pushed custom message reaches the
 * app as the SDK hands it on: a broadcast ACTION_MESSAGE_RECEIVED, in the app's package category,
 * with the message in EXTRA_MESSAGE.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    public static void init(Context context) {
    }

    /**
     * Nothing reports back for this sequence, unlike the SDK, which answers through
     * JPushMessageReceiver.
     */
    public static void setTags(Context context, int sequence, Set<String> tags) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
