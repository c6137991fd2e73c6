/*
 * Builds song files for tests in two steps: SongStore.writeSong lays down the song's tail, then a
 * 44-byte WAV header is written over the start of the same file.
 */
package com.torvania.vod.utils;

import com.torvania.vod.host.SongStore;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Song files as the song storage holds them: a media part (here a WAV of the given length, which
 * the stand-in player times) and the song's tail in the 1.0 layout (SongStore.writeSong).
 */
public final class SongFiles {
    /**
     * Holds static helpers only and is never instantiated.
     */
    private SongFiles() {
    }

    public static File write(File file, String id, String name, String singer, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        SongStore.writeSong(file, id, name, singer, "");
        // Mode rw opens at offset 0 without truncating, so the header replaces only the first 44
        // bytes and the tail stays.
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            int rate = 8000;
            ByteBuffer wav = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            // 8000 Hz, mono, 8-bit PCM: byte rate 8000, block align 1, data size rate × seconds,
            // RIFF size 36 plus that; e.g. 60 s gives 480000 and 480036. Only the header is
            // written, and these sizes carry the length.
            wav.put(ascii("RIFF")).putInt(36 + rate * seconds).put(ascii("WAVE"))
                    .put(ascii("fmt ")).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                    .put(ascii("data")).putInt(rate * seconds);
            f.write(wav.array());
        }
        return file;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
