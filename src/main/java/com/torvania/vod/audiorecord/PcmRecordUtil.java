/*
 * Declares JNI entry points in the "native-lib" library: an NV21-to-I420 frame conversion, plus
 * calls grouped under ScoreFile, Spectrum and score-getter names. These calls take file names, PCM
 * byte buffers, frame, line and word numbers, and arrays that the caller allocates. Every method
 * is static and native, so all of its behaviour lives in the library.
 */
package com.torvania.vod.audiorecord;

public class PcmRecordUtil {

    static {
        // The library loads in the static initialiser, so the first use of this class throws
        // UnsatisfiedLinkError if "native-lib" cannot be found.
        System.loadLibrary("native-lib");
    }

    public static native void jni_Nv212Yuv420(byte[] nv21Data, byte[] i420Data, int width, int height);

    public static native int ScoreFileInit(String filename);

    public static native int ScoreFileGetFreq();

    public static native int ScoreFileGetLastFrame();

    public static native long ScoreFileGetLastStopTime();

    public static native int getTotalLine();

    public static native int SpectrumFini();

    public static native int GetFrameInLyric(int frame);

    public static native int GetFrameInLyricData(int frame, float[] data, int size);

    public static native int SpectrumGetLineWordPeak(int line, int word);

    public static native void SpectrumHandleRecordPCMData(byte[] data, int size, int rate);

    public static native int SpectrumGetLineScore(int[] scores);

    public static native int GetDataByLineSegment(float[] data, int size, int lineNum, int wordNum, int frame);

    public static native int SpectrumGetCurCaps();

    public static native int SpectrumGetCurFrame();

    public static native int getScore();

    public static native int getLikeScore();

    public static native int getStableScore();

    public static native int getOverLapScore();

    public static native int getScoreFileLineNum();
}
