/*
 * Stand-in for SimpleLame of the buihha audio recorder (com.buihha.audiorecorder, not served):
 * the Java side of the JNI library "lamemp3", which is built from stubs/native/lamemp3 over
 * Debian's libmp3lame and encodes for real. The caller loads the library itself.
 */
package com.buihha.audiorecorder;

public class SimpleLame {

    /** Starts an encoder: input rate in Hz, channels, output rate in Hz, bitrate in kbit/s, quality 0 (best) to 9. */
    public static native void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate, int quality);

    /**
     * Encodes samples frames of interleaved 16-bit little-endian PCM from pcm into mp3buf; returns
     * the number of MP3 bytes written, or a negative LAME error code.
     */
    public static native int encode2(byte[] pcm, int samples, byte[] mp3buf, int mp3bufSize);

    /** Ends the encoder. */
    public static native void close();
}
