/*
 * Writes a song file with SongStore.writeSong in the 1.0 layout and checks that
 * SongFileTailUtils.getSongInfo reads the fields back from its tail, and that it returns null for
 * a path that does not exist.
 */
package com.torvania.vod.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.host.SongStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SongFileTailUtilsTest {

    @Test
    public void songInfoIsReadFromTheTailOfAVersion1File() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "10086.mpg");
        SongStore.writeSong(song, "10086", "月亮代表我的心(现场版)", "邓丽君", "YLDBWDX");

        SongInfo info = SongFileTailUtils.getSongInfo(song.getPath());

        assertEquals("10086", info.getSongId());
        assertEquals("1", info.getKaraoke());
        // The stored name carries (现场版); the name read back has it removed.
        assertEquals("月亮代表我的心", info.getSongName());
        // Karaoke, language and version are not passed to writeSong, yet each reads back as "1".
        assertEquals("1", info.getLanguage());
        assertEquals("邓丽君", info.getSingerName());
        assertEquals("YLDBWDX", info.getJianpin());
        assertEquals("1", info.getVersion());
        assertNull(SongFileTailUtils.getSongInfo(song.getPath() + ".missing"));
    }
}
