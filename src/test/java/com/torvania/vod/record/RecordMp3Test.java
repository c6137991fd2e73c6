package com.torvania.vod.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.host.Microphone;
import com.torvania.vod.host.RunningApp;
import com.torvania.vod.mycomponents.MyVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

/** The singer is recorded to MP3 while a song plays, and the recording is uploaded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class RecordMp3Test {

    @After
    public void close() throws Exception {
        RunningApp.close();
    }

    /** Starts the app, plays a 60 s song and records the singer singing 31 s of it; returns the recording. */
    static SongInfo recordASong(String songId, String singer) throws Exception {
        // Passes a no-op beforeStop, so nothing runs between the end of singing and message 2402.
        return recordASong(songId, singer, () -> { });
    }

    /** The same, with beforeStop run right before the recording stops (and is uploaded). */
    static SongInfo recordASong(String songId, String singer, Runnable beforeStop) throws Exception {
        Microphone mic = Microphone.install();
        RunningApp.start();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        SongInfo song = new SongInfo();
        song.setSongId(songId);
        song.setSongName("Song " + songId);
        song.setSingerName("Singer");
        // The song's media is a generated 60-second WAV in the cache dir, named by the song id,
        // long enough to hold the 31 seconds sung.
        song.setSongPath(Microphone.wav(new File(dir, songId + ".wav"), 60).getPath());
        SelectSongList.getInstance().playSong(song);
        // The singer message is only sent after both hold: the control center reports this id as
        // playing and the video view is ready.
        RunningApp.until(() -> ControlCenter.isPlayingSong(songId) && MyVideoView.INSTANCE.isOk(), 5000);

        Message msg = Message.obtain();
        msg.what = 2401;
        // The singer string sent here is the key that getSongCountByUserid and getSongByUserid
        // later look the recording up by.
        msg.obj = singer;
        ControlCenter.sendMessage(msg);
        RunningApp.run(300);
        mic.sing(Microphone.wav(new File(dir, "voice.wav"), 31, new double[]{0, 31, 69}));
        // Blocks until the microphone has played the whole voice file, allowing 40000 for 31
        // seconds of audio.
        RunningApp.until(mic::sung, 40000);
        RunningApp.run(300);
        beforeStop.run();
        ControlCenter.sendEmptyMessage(2402);
        // The count for this singer is polled before reading, so list.get(0) never runs on an
        // empty list.
        RunningApp.until(() -> RecordMp3Manager.getInstance().getSongCountByUserid(singer) > 0, 5000);
        List<SongInfo> list = RecordMp3Manager.getInstance().getSongByUserid(singer, 0, 8);
        return list.get(0);
    }

    @Test
    public void aRecordingIsAnMp3OfTheLengthSungAndIsUploaded() throws Exception {
        SongInfo record = recordASong("10001", "union-10001");

        assertEquals("10001", record.getSongId());
        File mp3 = new File(record.getRecordPath());
        assertTrue(mp3.getPath(), mp3.getName().endsWith(".mp3"));
        // 31 seconds sung must measure 31 ± 0.1 s; at 44100 Hz that is about 1187 frames of 1152
        // samples (31 × 44100 / 1152 ≈ 1186.7).
        assertEquals(31.0, mp3Seconds(mp3), 0.1);

        // The cloud's OSS endpoint stores it under records/ in the token's bucket.
        File object = new File("target/standin-oss/records/records/" + mp3.getName());
        // File.length() is 0 while the object does not exist, so this waits for the upload to
        // appear and reach full size before the bytes are compared.
        RunningApp.until(() -> object.length() == mp3.length(), 20000);
        assertArrayEquals(Files.readAllBytes(mp3.toPath()), Files.readAllBytes(object.toPath()));
    }

    /** The length of an MPEG-1 Layer III file: its frames counted by their headers, 1152 samples each. */
    static double mp3Seconds(File mp3) throws Exception {
        // MPEG-1 Layer III bitrates in kbps by the header's 4-bit index; rates is the MPEG-1
        // sample rate by its 2-bit index.
        int[] kbps = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int[] rates = {44100, 48000, 32000};
        byte[] b;
        try (RandomAccessFile f = new RandomAccessFile(mp3, "r")) {
            // The whole file is read at once; frames must start at byte 0 and follow back to back,
            // so a leading tag or stray bytes fail the header check.
            b = new byte[(int) f.length()];
            f.readFully(b);
        }
        int frames = 0;
        int rate = 0;
        // Stops once fewer than 4 bytes remain, so a short tail after the last frame is never read
        // as a header.
        for (int at = 0; at + 4 <= b.length; ) {
            int h = ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
            // The mask keeps the 11 sync bits, the version bits and the layer bits but ignores the
            // protection bit; 0xfffa0000 means sync set, MPEG-1, Layer III.
            if ((h & 0xfffe0000) != 0xfffa0000) {
                throw new AssertionError("no MPEG-1 Layer III frame at byte " + at);
            }
            rate = rates[(h >> 10) & 3];
            // Frame size in bytes is 144 × bitrate / sample rate plus the padding bit; e.g. 128
            // kbps at 44100 Hz gives 144 × 128000 / 44100 = 417 by integer division, or 418 when
            // padded.
            at += 144 * kbps[(h >> 12) & 15] * 1000 / rate + ((h >> 9) & 1);
            frames++;
        }
        // The rate comes from the last frame, so all frames are taken to share it; e.g. 1187
        // frames at 44100 Hz give 1187 × 1152 / 44100 ≈ 31.01 s.
        return frames * 1152.0 / rate;
    }
}
