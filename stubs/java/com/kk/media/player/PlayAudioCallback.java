/*
 * Plain stand-in for the player vendor's native SDK (com.kk.media): receives decoded PCM frames.
 */
package com.kk.media.player;

public interface PlayAudioCallback {
    void onAudioFrameReceived(int type, int bytesPerSample, int audioFormat, long pts, byte[] pcmData, int pcmStreamSize);
}
