/*
 * Plain stand-in for the player vendor's native SDK (com.kk.media): the audio-only player.
 */
package com.kk.media.player;

/**
 * Audio-only player; each listener receives the IAudioPlayer raising the event.
 */
public interface IAudioPlayer {

    interface OnPreparedListener {
        void onPrepared(IAudioPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IAudioPlayer mp, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(IAudioPlayer mp);
    }

    void setDataSource(String path);

    void prepareAsync();

    void loop(boolean loop);

    void start();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnCompletionListener(OnCompletionListener listener);
}
