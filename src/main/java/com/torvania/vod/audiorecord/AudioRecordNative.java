/*
 * JNI bridge to the "opensl" native library, loaded once when the class initialises. It declares
 * static native calls to set up and tear down, start and stop recording or playback, and read or
 * write byte buffers. notifyOnRecordData forwards a buffer to the one listener set through
 * setEventListener.
 */
package com.torvania.vod.audiorecord;

public class AudioRecordNative {
    static {
        System.loadLibrary("opensl");
    }

    public interface RecordEventListener {
        void onRecordData(byte[] buf, int length, int extra1, int extra2);
    }

    /**
     * There is only one listener slot: setting a new listener replaces the old one, and setting
     * null turns forwarding off.
     */
    private static RecordEventListener sEventListener = null;

    public static void setEventListener(RecordEventListener listener) {
        sEventListener = listener;
    }

    public static void notifyOnRecordData(byte[] buf, int length, int extra1, int extra2) {
        if (sEventListener != null)
            sEventListener.onRecordData(buf, length, extra1, extra2);
    }

    public static native void slInit(int channels, int samplebits, int sampleRate, int byteSize);

    public static native void slUninit();

    public static native boolean slStartRecord();

    public static native boolean slStartPlay();

    public static native void slStopRecord();

    public static native void slStopPlay();

    public static native int slReadData(byte[] buf);

    public static native int slWriteData(byte[] buf);

    public static native void startRecord();

    public static native void stopRecord();
}
