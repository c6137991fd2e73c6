/*
 * Plain stand-in for the player vendor's native SDK (com.kk.media): the audio-only player, played
 * by the same clock as ClockMediaPlayer.
 */
package com.kk.media.player;

import android.content.Context;

/**
 * Forwards each IAudioPlayer call to one inner ClockMediaPlayer, rewrapping listener callbacks so
 * they receive this SSAudioPlayer instead.
 */
public class SSAudioPlayer implements IAudioPlayer {

    private final ClockMediaPlayer mPlayer = new ClockMediaPlayer();

    public SSAudioPlayer(Context context) {
    }

    @Override
    public void setDataSource(String path) {
        mPlayer.setDataSource(path);
    }

    @Override
    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    @Override
    public void loop(boolean loop) {
        mPlayer.loop(loop);
    }

    @Override
    public void start() {
        mPlayer.start();
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        mPlayer.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        mPlayer.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(mp -> listener.onCompletion(this));
    }
}
