package com.torvania.vod.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torvania.vod.R;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.host.AppHost;
import com.torvania.vod.host.StandIn;
import com.torvania.vod.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The update check says the app is newest; a newer version is downloaded and offered for install. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class AppUpdateTest {
    private AppHost app;

    @Before
    @After
    public void close() throws Exception {
        // When close() runs as @Before, app is still null, so only a started app is closed.
        if (app != null) app.close();
        // the download stays on the box and would be offered at every later start
        FileUtil.deleteAllFile(new File(PathConstants.PATH_SDCARD_UPDATEAPP), false);
    }

    @Test
    public void theUpdateButtonSaysNewestAndANewerVersionIsOfferedAtStart() throws Exception {
        app = AppHost.direct();
        app.click(R.id.btn_myself);
        app.click(R.id.btn_function_set);
        app.click(R.id.update_btn);
        assertTrue(app.shows(ResManager.getInstance().getString(R.string.updateapp_is_newest)));

        // the cloud offers a newer version; the app checks at its next start
        StandIn.call("POST", "/standin/update", "version=2&versioncode=1.0.29.0&description=faster;fixes");
        // The app reads the offer at start-up, so it is closed and started again rather than the
        // button being pressed a second time.
        app.close();
        app = AppHost.direct();
        assertTrue(app.shows(ResManager.getInstance().getString(R.string.setting_app_version) + "1.0.29.0"));
        // The semicolons in the posted description appear as line breaks in the offer's text.
        assertTrue(app.shows("\nfaster\nfixes"));
        assertTrue(app.find(R.id.btn_update_yes).isEnabled());
        assertTrue(app.find(R.id.btn_update_no).isFocused());
        app.click(R.id.btn_update_yes);
        // The install request is the next activity the application started. Its data must be a
        // FileProvider content URI ending in updateapp/update.apk.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString(), install.getData().toString().matches(
                "content://com\\.torvania\\.vod\\.fileProvider/.*/updateapp/update\\.apk"));
    }
}
