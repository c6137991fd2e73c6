package com.torvania.vod;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The application of the tests (Robolectric takes "Test" + the manifest's application class):
 * MyApplication on a box whose external storage is mounted, as a TV box's is when the app starts,
 * so that the app's folders are made in the test's storage and not on the machine's /data/data.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
