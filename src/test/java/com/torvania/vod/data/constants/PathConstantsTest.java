/*
 * Checks PathConstants.initShineDir against a shinedir folder on external storage. The folder's
 * contents replace the app's root, so the old config file goes and the shinedir config arrives.
 * The shinedir folder itself is removed and the recordings are emptied. The record and update
 * folders exist afterwards.
 */
package com.torvania.vod.data.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PathConstantsTest {

    /**
     * Creates an empty file, making its parent folders first so that FileOutputStream can open it.
     */
    private static File file(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        return file;
    }

    @Test
    public void shinedirReplacesTheRootAndRecordingsAreClearedAtStart() throws Exception {
        String external = Environment.getExternalStorageDirectory().getPath();
        File oldIni = file(PathConstants.PATH_SDCARD_ROOT + "config/old.ini");
        file(external + "/shinedir/config/config.ini");
        // A recording that must not be left in the record folder after initShineDir.
        file(external + "/shinedir/record/take1.mp3");

        PathConstants.initShineDir();

        assertFalse(new File(external + "/shinedir").exists());
        assertFalse(oldIni.exists());
        assertTrue(new File(PathConstants.PATH_SDCARD_CONFIG + "config.ini").isFile());
        assertTrue(new File(PathConstants.PATH_SDCARD_RECORD).isDirectory());
        assertEquals(0, new File(PathConstants.PATH_SDCARD_RECORD).list().length);
        assertTrue(new File(PathConstants.PATH_SDCARD_UPDATEAPP).isDirectory());
    }
}
