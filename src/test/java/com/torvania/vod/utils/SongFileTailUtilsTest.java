package com.torvania.vod.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvania.vod.db.song.SongInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SongFileTailUtilsTest {

    /** Writes text zero-padded into a field of the given width and returns the next offset. */
    private static long field(RandomAccessFile file, long offset, int width, String text) throws Exception {
        file.seek(offset);
        file.write(text.getBytes(StandardCharsets.UTF_8));
        return offset + width;
    }

    @Test
    public void songInfoIsReadFromTheTailOfAVersion1File() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "10086.mpg");
        try (RandomAccessFile file = new RandomAccessFile(song, "rw")) {
            file.setLength(200000);
            long at = file.length() - 106752L;
            at = field(file, at, 24, "TORVANIA1.0:");
            at = field(file, at, 32, "10086");
            at = field(file, at, 2, "1") + 2;
            at = field(file, at, 2, "0");
            at = field(file, at, 128, "月亮代表我的心(现场版)");
            at = field(file, at, 128, "") + 272;
            at = field(file, at, 16, "国语") + 20;
            at = field(file, at, 64, "邓丽君") + 8;
            at = field(file, at, 64, "YLDBWDX") + 56;
            field(file, at, 12, "MTV");
        }

        SongInfo info = SongFileTailUtils.getSongInfo(song.getPath());

        assertEquals("10086", info.getSongId());
        assertEquals("1", info.getKaraoke());
        assertEquals("月亮代表我的心", info.getSongName());
        assertEquals("1", info.getLanguage());
        assertEquals("邓丽君", info.getSingerName());
        assertEquals("YLDBWDX", info.getJianpin());
        assertEquals("1", info.getVersion());
        assertNull(SongFileTailUtils.getSongInfo(song.getPath() + ".missing"));
    }
}
