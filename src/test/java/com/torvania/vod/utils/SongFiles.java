package com.torvania.vod.utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Song files as the song storage holds them: a media part (here a WAV of the given length, which
 * the stand-in player times) and the song's tail in the 1.0 layout (see SongFileTailUtilsTest).
 */
public final class SongFiles {
    private SongFiles() {
    }

    public static File write(File file, String id, String name, String singer, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(200000);
            int rate = 8000;
            ByteBuffer wav = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            wav.put(ascii("RIFF")).putInt(36 + rate * seconds).put(ascii("WAVE"))
                    .put(ascii("fmt ")).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                    .put(ascii("data")).putInt(rate * seconds);
            f.write(wav.array());
            long at = f.length() - 106752L;
            at = field(f, at, 24, "TORVANIA1.0:");
            at = field(f, at, 32, id);
            at = field(f, at, 2, "1") + 2;
            at = field(f, at, 2, "0");
            at = field(f, at, 128, name);
            at = field(f, at, 128, "") + 272;
            at = field(f, at, 16, "国语") + 20;
            at = field(f, at, 64, singer) + 8;
            at = field(f, at, 64, "") + 56;
            field(f, at, 12, "MTV");
        }
        return file;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static long field(RandomAccessFile file, long offset, int width, String text) throws Exception {
        file.seek(offset);
        file.write(text.getBytes(StandardCharsets.UTF_8));
        return offset + width;
    }
}
