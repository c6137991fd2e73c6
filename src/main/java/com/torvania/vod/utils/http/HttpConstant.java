/*
 * Builds the form parameters of the version check from the device constants and the version passed
 * in.
 */
package com.torvania.vod.utils.http;

import com.torvania.vod.data.constants.AppConstants;

import java.util.HashMap;
import java.util.Map;

public class HttpConstant {

    /** Form parameters of the update check: the device, its store and the app version it has. */
    public static Map<String, String> getVersionPostParams(String versionCode) {
        // A fresh map is built on each call, and the version is sent exactly as given.
        Map<String, String> params = new HashMap<>();
        params.put("store_id", AppConstants.System.STORE_ID);
        params.put("mac", AppConstants.System.MAC_ADDRESS);
        params.put("type", AppConstants.System.SOFT_TYPE);
        params.put("version", versionCode);
        return params;
    }
}
