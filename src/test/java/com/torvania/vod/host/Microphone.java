package com.torvania.vod.host;

import android.media.AudioRecord;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The microphone under Robolectric's AudioRecord: 48 kHz stereo 16-bit PCM that comes in as the
 * app's clock runs, silence unless a WAV file of that format is being sung into it.
 */
public final class Microphone implements ShadowAudioRecord.AudioRecordSource {
    private static final int BYTES_PER_MS = 48 * 4;
    private AudioRecord record;
    private long start;
    private long delivered;
    private byte[] voice = new byte[0];
    private int voiceAt;

    public static Microphone install() {
        Microphone mic = new Microphone();
        ShadowAudioRecord.setSourceProvider(mic::open);
        return mic;
    }

    /** From now on the microphone hears this WAV file, then silence again. */
    public synchronized void sing(File wav) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
            byte[] data = new byte[(int) f.length() - 44];
            f.seek(44);
            f.readFully(data);
            voice = data;
            voiceAt = 0;
        }
    }

    /** Each AudioRecord hears from the moment it is first read. */
    private synchronized ShadowAudioRecord.AudioRecordSource open(AudioRecord audioRecord) {
        if (audioRecord != record) {
            record = audioRecord;
            start = SystemClock.uptimeMillis();
            delivered = 0;
        }
        return this;
    }

    @Override
    public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        int n;
        synchronized (this) {
            long due = (SystemClock.uptimeMillis() - start) * BYTES_PER_MS - delivered;
            n = (int) Math.min(sizeInBytes, due) & ~3;
            for (int i = 0; i < n; i++) {
                audioData[offsetInBytes + i] = voiceAt < voice.length ? voice[voiceAt++] : 0;
            }
            delivered += n;
        }
        if (n == 0) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return n;
    }

    /**
     * Writes a 48 kHz stereo 16-bit WAV file: for each {from, to, midi} part, a sung tone of that
     * MIDI note (0 for silence) from second from to second to.
     */
    public static File wav(File file, double seconds, double[]... parts) throws IOException {
        int frames = (int) (seconds * 48000);
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(48000)
                .putInt(48000 * 4).putShort((short) 4).putShort((short) 16);
        b.put("data".getBytes()).putInt(frames * 4);
        double phase = 0;
        for (int i = 0; i < frames; i++) {
            double t = i / 48000.0;
            double midi = 0;
            for (double[] part : parts) {
                if (t >= part[0] && t < part[1]) midi = part[2];
            }
            short s = 0;
            if (midi > 0) {
                phase += 2 * Math.PI * 440 * Math.pow(2, (midi - 69) / 12) / 48000;
                s = (short) (8000 * Math.sin(phase) + 3000 * Math.sin(2 * phase));
            }
            b.putShort(s).putShort(s);
        }
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(0);
            f.write(b.array());
        }
        return file;
    }
}
