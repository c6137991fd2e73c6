/*
 * Plain stand-in for the player vendor's native SDK (com.kk.media): makes the players. Every player
 * is a ClockMediaPlayer; the vendor's options (the first flag, which both callers set, and the
 * second screen) change nothing in it.
 */
package com.kk.media.player;

public class SSPlayerFactory {

    public static IMediaPlayer createPlayer(boolean flag) {
        return createPlayer(flag, false);
    }

    public static IMediaPlayer createPlayer(boolean flag, boolean dualScreen) {
        return new ClockMediaPlayer();
    }
}
