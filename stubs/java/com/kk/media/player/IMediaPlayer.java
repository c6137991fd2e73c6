/*
 * Plain stand-in for the player vendor's native SDK (com.kk.media): the player interface, with the
 * members that the app and the vendor's demo call. SSPlayerFactory hands out ClockMediaPlayer.
 */
package com.kk.media.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    /** current and total are in milliseconds. */
    interface OnPlayProgressListener {
        void OnVideoPlayProgress(IMediaPlayer mp, int current, int total);
    }

    /** loading: 0 or less hides the loading sign, 1 shows it, above 1 reports downSpeed. */
    interface OnPlayLoading {
        void OnVideoLoading(IMediaPlayer mp, int loading, int downSpeed);
    }

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnPlayProgressListener(OnPlayProgressListener listener);

    void setOnPlayLoading(OnPlayLoading listener);

    void setPlayAudioCallback(PlayAudioCallback callback);

    /** A file path (or file:// URI) or an http(s) URL. */
    void setDataSource(String path) throws IOException;

    /** A video with a separate audio track. */
    void setDataSource(String videoPath, String audioPath) throws IOException;

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long msec);

    void loop(boolean loop);

    void testForceStop();

    /** 0..1 for each channel. */
    void setVolume(float left, float right);

    void setMixVolumePercent(float percent);

    void setPitch2(float pitch);

    /** 1 original, 2 accompaniment, 3 melody accompaniment, 4 voice guide. */
    void setPlayMode(int mode);

    void setPlayTrackInfo(String origin, String vocal, String guide);

    /** 0 left, 1 right, 2 centre. */
    void selectChannel(int channel);

    /** 1 audio, 2 video, 3 both. */
    void setDemuxType(int type);

    void setDisplay(SurfaceHolder holder);

    void addMutilSurface(Surface surface, int width, int height, long tag);

    void delMutilSurface(long tag);

    void setScreenOnWhilePlaying(boolean screenOn);

    void registerReceiver(Context context);
}
