/*
 * Checks the request signature that SStarSystemUtils builds against a SHA-256 computed here. The
 * non-empty parameters are sorted by key and joined as key=value with &, then SIGN_KEY is appended
 * and the digest is taken as lowercase hex. The test covers getSign on a map and the sign query
 * parameter that getWechatWss adds next to its own timestamp.
 */
package com.torvania.vod.utils.http;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.torvania.vod.data.constants.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestSignTest {

    @After
    public void resetSignKey() {
        // SIGN_KEY is a shared static, so it is reset after each test.
        AppConstants.System.SIGN_KEY = "";
    }

    @Test
    public void signIsSha256OfTheSortedNonEmptyParamsFollowedByTheSignKey() throws Exception {
        AppConstants.System.SIGN_KEY = "key-from-config";

        Map<String, String> params = new HashMap<>();
        params.put("store_id", "7");
        params.put("mac", "");
        params.put("cpu", "rk3288");
        // mac is empty and dropped; cpu sorts before store_id; the key is appended with no
        // separator.
        assertEquals(sha256("cpu=rk3288&store_id=7key-from-config"), SStarSystemUtils.getSign(params));

        Uri url = Uri.parse(SStarSystemUtils.getWechatWss("sea1"));
        // The timestamp is read back from the URL because it comes from the clock at the moment
        // the URL is built.
        String timestamp = url.getQueryParameter("timestamp");
        assertEquals(sha256("sea=sea1&timestamp=" + timestamp + "key-from-config"), url.getQueryParameter("sign"));
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
            // Two lowercase hex digits per byte, the form the sign is compared in.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
