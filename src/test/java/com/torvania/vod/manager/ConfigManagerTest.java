/*
 * Tests the INI handling behind the app's settings. A value set through ConfigManager is written
 * to config.ini under PATH_SDCARD_CONFIG, and IniData reads sections, keys and defaults from a
 * hand-written file and keeps them through a save. The test runs with a plain Application, so none
 * of the app's own start-up runs.
 */
package com.torvania.vod.manager;

import static org.junit.Assert.assertEquals;

import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.data.custom.IniData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigManagerTest {

    @Test
    public void fullscreenTimeIsSavedToConfigIniAndReadBack() {
        ConfigManager.init();
        ConfigManager.SYSTEM.setFullscreenTime(45);

        IniData saved = new IniData(PathConstants.PATH_SDCARD_CONFIG + "/config.ini");
        assertEquals(45, ConfigManager.SYSTEM.getFullscreenTime());
        // get returns its third argument when the key is missing and when the whole section is
        // missing, as the next two lines show.
        assertEquals("45", saved.get("SYSTEM", "FULLSCREEN_TIME", "60"));
        assertEquals("60", saved.get("SYSTEM", "NO_SUCH_KEY", "60"));
        assertEquals("60", saved.get("NO_SUCH_SECTION", "FULLSCREEN_TIME", "60"));
    }

    @Test
    public void handWrittenIniKeepsSectionsApartAndSkipsComments() throws Exception {
        File file = new File(PathConstants.PATH_SDCARD_CONFIG, "hand.ini");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file has a ';' comment, spaces around a key and its value that are trimmed away,
            // a '#' comment, a blank line, and a value containing '=', where only the first '='
            // splits the line.
            out.write(("; store settings\n[SYSTEM]\n STORE_ID = 1024 \nFULLSCREEN_TIME=30\n\n"
                    + "[VERSION]\n#old\ndb_version=7=a\n").getBytes("UTF-8"));
        }

        IniData ini = new IniData(file.getPath());
        assertEquals("1024", ini.get("SYSTEM", "STORE_ID", ""));
        assertEquals("7=a", ini.get("VERSION", "db_version", "0"));
        // Keys belong to their section: db_version exists only under VERSION, so the SYSTEM lookup
        // falls back to the default.
        assertEquals("0", ini.get("SYSTEM", "db_version", "0"));

        ini.set("VERSION", "app_version", 12);
        ini.save();
        IniData again = new IniData(file.getPath());
        assertEquals("12", again.get("VERSION", "app_version", "0"));
        // The save keeps the keys that were not changed, including those in other sections.
        assertEquals("30", again.get("SYSTEM", "FULLSCREEN_TIME", "60"));
    }
}
