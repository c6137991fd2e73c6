/*
 * Plain stand-in for the player vendor's native SDK (com.kk.media): captures the system's audio
 * output. The stand-in captures nothing, so stop has nothing to end.
 */
package com.kk.media.audio_track;

public class SSSystemRecord {

    public void stop() {
    }
}
