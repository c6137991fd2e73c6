/*
 * Sets up the emulated storage before the app's own start-up code runs.
 */
package com.torvania.vod;

import android.os.Environment;

import com.torvania.vod.host.AppHost;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The application of the tests (Robolectric takes "Test" + the manifest's application class):
 * MyApplication on a box whose external storage is mounted, as a TV box's is when the app starts,
 * so that the app's folders are made in the test's storage and not on the machine's /data/data.
 * The system property "storage" names the folder that is the box's external storage (its
 * torvania/config/config.ini is the box's settings file); without it, Robolectric's own.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        // Both steps come before super.onCreate(), because the app's start-up is what creates its
        // folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The default "" makes an unset property and an empty one act alike.
        String storage = System.getProperty("storage", "");
        if (!storage.isEmpty()) AppHost.mount(new File(storage));
        super.onCreate();
    }
}
