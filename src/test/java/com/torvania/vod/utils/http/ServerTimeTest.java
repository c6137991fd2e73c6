/*
 * Sets SStarSystemUtils.interval, the server's offset from the local clock in seconds, and checks
 * that getWechatWss stamps its URL with local time plus that offset. A tolerance of 2 seconds
 * covers the time between the two clock reads.
 */
package com.torvania.vod.utils.http;

import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerTimeTest {

    @After
    public void resetInterval() {
        // interval is a shared static, so it goes back to 0 after the test.
        SStarSystemUtils.interval = 0;
    }

    @Test
    public void signedUrlsCarryTheServerTimeNotTheLocalClock() {
        // The server said its clock is one hour ahead (what requestNowtime/checkResponse record).
        SStarSystemUtils.interval = 3600;

        String url = SStarSystemUtils.getWechatWss("sea1");

        long timestamp = Long.parseLong(Uri.parse(url).getQueryParameter("timestamp"));
        long expected = System.currentTimeMillis() / 1000 + 3600;
        assertTrue("timestamp " + timestamp + " expected about " + expected, Math.abs(timestamp - expected) <= 2);
    }
}
