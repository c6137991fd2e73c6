/*
 * Wraps one shared media player as an enum singleton behind BaseVideoView. initVideoView creates
 * the player through PlayerCreator and installs internal listeners; each forwards its event to
 * whichever outer listener was last stored, passing the wrapped player. A playback request records
 * the source, clears isVideoOpened and queues the real stop, setDataSource and prepareAsync work
 * on a single-thread executor, so requests run in order. The prepared callback calls start, which
 * sets isVideoOpened. Duration, position, pause and pitch wait for that flag, and destroy releases
 * the player so the next initVideoView or playback builds a new one.
 */
package com.torvania.vod.mycomponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.kk.media.player.IMediaPlayer;
import com.torvania.vod.MyApplication;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.certercontrol.PlayStatus;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.glsurfacetv.score.ScoreManager;
import com.torvania.vod.manager.DiskSongManager;
import com.torvania.vod.manager.SongStorageManager;
import com.torvania.vod.player.BaseVideoView;
import com.torvania.vod.player.PlayerCreator;
import com.torvania.vod.record.RecordMp3Manager;
import com.torvania.vod.utils.FileUtil;
import com.torvania.vod.utils.SongFileTailUtils;
import com.torvania.vod.utils.TimerUtils;
import com.torvania.vod.utils.log.KLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum MyVideoView implements BaseVideoView {

    @SuppressLint("StaticFieldLeak")
    INSTANCE;

    private IMediaPlayer mediaPlayer; //实际的播放器
    /**
     * Set by start, even when the player's start throws, and cleared by stop, destroy, an error
     * callback or any new playback request.
     */
    private boolean isVideoOpened = false;
    private Context mContext;
    /**
     * Stored by setLoop and both setVideoPath overloads and returned by isLoop.
     */
    private boolean isLoop = false;

    /**
     * Outer listeners stored by the setOn...Listener methods; each may be null and is checked
     * before the internal listener forwards to it.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnPlayProgressListener mOnPlayProgressListener;
    private IMediaPlayer.OnPlayLoading mOnPlayLoadingListener;

    /**
     * The last requested source, kept so replay can repeat it. playVideo sets audioPath to an
     * empty string, which is how replay tells a video-only request from a video-plus-audio one.
     */
    private Uri videoUri;
    private String audioPath;
    /**
     * Last level passed to volume(), on a 0 to 100 scale, starting at 50; setVolume compares new
     * values against it and ramps up from it.
     */
    private int volume = 50;

    /**
     * Runs bco extraction and playback tasks one at a time, in the order they were queued.
     */
    private ExecutorService singleThread;

    MyVideoView() {
        singleThread = Executors.newSingleThreadExecutor();
    }

    public void initVideoView(final Context context) {
        // Only the first call with a context does anything. Later calls return here unless the
        // player has since been destroyed.
        if (mContext != null && mediaPlayer != null) {
            return;
        }
        mContext = context;
        // Listeners are only installed when a new player is created here. If a player already
        // exists, only the context is replaced.
        if (mediaPlayer == null) {
            KLog.d("createPlayer begin");
            mediaPlayer = PlayerCreator.getPlayer();
            mediaPlayer.registerReceiver(context);
            isVideoOpened = false;
            KLog.d("createPlayer end");
            // Applies the music volume from PlayStatus directly, without the stepped ramp that
            // setVolume uses.
            volume(PlayStatus.getInstance().getMusicVolume());
            mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    // The finally block marks the recording file as opened even if the outer
                    // listener or start throws.
                    try {
                        KLog.i("onPrepared: 准备播放");
                        if (null != mOnPreparedListener)
                            mOnPreparedListener.onPrepared(mediaPlayer);
                        start();
                    } finally {
                        if (PlayStatus.getInstance().isRecording()) {
                            RecordMp3Manager.getInstance().setOpenFileSucced(true);
                        }
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer impl, int framework_error, int impl_error) {
                    KLog.e("onError: 播放错误. framework_error = " + framework_error
                            + ", impl_error = " + impl_error);
                    // Whatever the outer listener returns, the error counts as handled and
                    // isVideoOpened is cleared.
                    if (null != mOnErrorListener
                            && mOnErrorListener.onError(mediaPlayer, framework_error, impl_error)) {
                        isVideoOpened = false;
                        return true;
                    }
                    isVideoOpened = false;
                    return true;
                }
            });

            mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    KLog.i("onCompletion: 播放结束");
                    if (null != mOnCompletionListener)
                        mOnCompletionListener.onCompletion(mediaPlayer);
                }
            });

            mediaPlayer.setOnPlayProgressListener(new IMediaPlayer.OnPlayProgressListener() {
                @Override
                public void OnVideoPlayProgress(IMediaPlayer mp, int addProgress, int allDuration) {
                    if (null != mOnPlayProgressListener)
                        mOnPlayProgressListener.OnVideoPlayProgress(mediaPlayer, addProgress, allDuration);
                }
            });

            mediaPlayer.setOnPlayLoading(new IMediaPlayer.OnPlayLoading() {
                @Override
                public void OnVideoLoading(IMediaPlayer mp, int progress, int total) {
                    if (null != mOnPlayLoadingListener)
                        mOnPlayLoadingListener.OnVideoLoading(mediaPlayer, progress, total);
                }
            });

            mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    if (null != mOnInfoListener)
                        mOnInfoListener.onInfo(mediaPlayer, what, extra);
                    // Returns false whatever the outer listener answers.
                    return false;
                }
            });
            mediaPlayer.setScreenOnWhilePlaying(true);
        }
    }

    public void setVisibility(int visibility) {

    }

    public boolean isVideoOpened() {
        return isVideoOpened;
    }

    public boolean isLoop() {
        return isLoop;
    }

    @Override
    public boolean isOk() {
        return mediaPlayer != null && isVideoOpened;
    }

    @Override
    public boolean isPlaying() {
        // With no player this returns true, not false.
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return true;
    }

    @Override
    public void start() {
        try {
            if (null != mediaPlayer) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Set in finally, so the view counts as opened even when start throws or no player
            // exists.
            isVideoOpened = true;
        }
    }

    @Override
    public void pause() {
        if (null != mediaPlayer && isVideoOpened && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void stop() {
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            // realPlayVideo and realPlayVideoAndAudio call stop so that the player is stopped and
            // reset before a new data source is set.
            mediaPlayer.reset();
        }
        isVideoOpened = false;
    }

    @Override
    public void replay() {
        // A non-empty audioPath can only come from playVideoAndAudio, so it selects the
        // video-plus-audio path.
        if (!TextUtils.isEmpty(audioPath)) {
            playVideoAndAudio(videoUri, audioPath);
        } else {
            playVideo(videoUri);
        }
    }

    public void setVolume(int volume) {
        // Clamps to 0 to 100; an unchanged level returns without touching the player.
        if (volume > 100) {
            volume = 100;
        }
        if (volume < 0) {
            volume = 0;
        }
        if (this.volume == volume) {
            return;
        }
        // 音量升高时分步渐变，降低时直接设置
        final boolean gradient = volume > this.volume;
        if (gradient) {
            int finalVolume = volume;
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // From 50 to 85: num is 3 and other is 5, so the level goes to 60, 70 and 80
                    // with a 50 ms sleep after each, then jumps to 85. From 50 to 80 the loop
                    // breaks after 80 without sleeping. From 50 to 55 num is 0, so the level jumps
                    // straight to 55.
                    int num = Math.abs(finalVolume - MyVideoView.this.volume) / 10;
                    int other = Math.abs(finalVolume - MyVideoView.this.volume) % 10;
                    while (num > 0) {
                        volume(gradient ? MyVideoView.this.volume + 10
                                : MyVideoView.this.volume - 10);
                        num--;
                        if (num == 0 && other == 0) {
                            break;
                        }
                        TimerUtils.sleep(50);
                    }
                    if (other != 0) {
                        volume(finalVolume);
                    }
                }
            });
        } else {
            volume(volume);
        }
    }

    /**
     * Maps 0 to 100 onto the player's 0.0 to 1.0 gain on both channels, so 70 becomes 0.7f. With
     * no player, only the stored level changes.
     */
    private void volume(int volume) {
        this.volume = volume;
        if (null != mediaPlayer) {
            mediaPlayer.setVolume(volume / 100f, volume / 100f);
        }
    }

    public void setTone(int pitch) {
        // Ignored until a source has started.
        if (null != mediaPlayer && isVideoOpened) {
            mediaPlayer.setPitch2(pitch);
        }
    }

    public void setTrackInfo(String title, String auth, String album) {
        if (null != mediaPlayer) {
            mediaPlayer.setPlayTrackInfo(title, auth, album);
        }
    }

    @Override
    public void setTrack(int track) {
        if (null != mediaPlayer) {
            // Track 4 gets a 0.3 mix level and every other track 0.6; the mix level is set before
            // the play mode.
            if (track == 4) {
                mediaPlayer.setMixVolumePercent(0.3f);
            } else {
                mediaPlayer.setMixVolumePercent(0.6f);
            }

            mediaPlayer.setPlayMode(track);
        }
    }

    @Override
    public void setVideoPath(String path, boolean loop) {
        KLog.i("setVideoPath: video path = " + path + ". loop = " + loop);
        isLoop = loop;
        playVideo(Uri.parse(path));
    }

    /**
     * Synchronized so that one request's source fields and queued task are not interleaved with
     * another caller's.
     */
    private synchronized void playVideo(final Uri uri) {
        this.videoUri = uri;
        audioPath = "";
        isVideoOpened = false;
        // loadBco queues its extraction ahead of the play task on the same executor, so the bco
        // file is written before the player is reset and prepared.
        loadBco(videoUri);
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                realPlayVideo();
            }
        });
    }

    /**
     * Always hides the score display. Extraction runs only when scoring is on, the playing song is
     * marked for scoring, and song storage holds that song. The .bco data is then written to
     * PATH_SDCARD_BCO under the song id, and any failure is only printed.
     */
    private void loadBco(final Uri uri) {
        ScoreManager.getInstance().hide();
        if (!PlayStatus.getInstance().isScoring()) {
            return;
        }
        SongInfo songInfo = ControlCenter.getPlayingSong();
        if (null != songInfo && songInfo.isScore()) {
            final String songId = songInfo.getSongId();
            singleThread.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (SongStorageManager.getInstance().isExists()
                                && DiskSongManager.getInstance().containsSong(songId)) {
                            String songPath = DiskSongManager.getInstance().getSongPath(songId);
                            SongFileTailUtils.getBcoFile(songPath, PathConstants.PATH_SDCARD_BCO + songId + ".bco");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void realPlayVideo() {
        // The task reads videoUri when it runs, not when it was queued, so a later request can
        // change what an earlier queued task plays.
        if (videoUri == null) {
            KLog.e("realPlayVideo mUri = null");
            return;
        }

        try {
            if (mediaPlayer == null) {
                // After destroy, the player is rebuilt with the application's stored activity as
                // its context. Otherwise the current playback is stopped and reset first.
                initVideoView(MyApplication.sActivity);
            } else {
                stop();
            }
            mediaPlayer.setDataSource(videoUri.toString());
            // Preparation finishes in the onPrepared listener, which then starts playback.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVideoPath(String videoPath, String audioPath, boolean loop) {
        KLog.i("setVideoPath: video path = " + videoPath + ", audio path = "
                + audioPath + ", loop = " + loop);
        isLoop = loop;
        playVideoAndAudio(Uri.parse(videoPath), audioPath);
    }

    private synchronized void playVideoAndAudio(final Uri videoUri, final String audioPath) {
        this.videoUri = videoUri;
        this.audioPath = audioPath;
        isVideoOpened = false;
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                realPlayVideoAndAudio();
            }
        });
    }

    private void realPlayVideoAndAudio() {
        if (videoUri == null) {
            KLog.e("realPlayVideoAndAudio video path is null");
            return;
        }
        // A missing or empty audio file ends the request here, leaving isVideoOpened false and
        // nothing playing.
        if (TextUtils.isEmpty(audioPath)
                || !FileUtil.fileIsExists(audioPath)) {
            KLog.e("realPlayVideoAndAudio audio path is empty or not exist");
            return;
        }
        try {
            if (mediaPlayer == null) {
                initVideoView(MyApplication.sActivity); //初始化播放器
            } else {
                stop();
            }
            // The two-argument setDataSource pairs the video source with a separate audio file.
            mediaPlayer.setDataSource(videoUri.toString(), audioPath);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLoop(boolean loop) {
        isLoop = loop;
    }

    @Override
    public long getDuration() {
        // -1 means there is no player or no source has started yet; getCurrentPosition uses the
        // same rule.
        if (mediaPlayer != null && isVideoOpened) {
            return mediaPlayer.getDuration();
        }
        return -1;
    }

    @Override
    public long getCurrentPosition() {
        if (mediaPlayer != null && isVideoOpened) {
            return mediaPlayer.getCurrentPosition();
        }
        return -1;
    }

    @Override
    public void setOnPreparedListener(Object onPreparedListener) {
        // The Object parameter comes from BaseVideoView, so a listener of the wrong type fails
        // with ClassCastException when it is set, not when the event fires. The other setters
        // follow the same rule.
        mOnPreparedListener = (IMediaPlayer.OnPreparedListener) onPreparedListener;
    }

    @Override
    public void setOnPlayProgressListener(Object onPlayProgressListener) {
        mOnPlayProgressListener =
                (IMediaPlayer.OnPlayProgressListener) onPlayProgressListener;
    }

    @Override
    public void setOnPlayLoadingListener(Object onPlayLoadingListener) {
        mOnPlayLoadingListener = (IMediaPlayer.OnPlayLoading) onPlayLoadingListener;
    }

    @Override
    public void setOnCompletionListener(Object onCompletionListener) {
        mOnCompletionListener =
                (IMediaPlayer.OnCompletionListener) onCompletionListener;
    }

    @Override
    public void setOnInfoListener(Object onInfoListener) {
        mOnInfoListener = (IMediaPlayer.OnInfoListener) onInfoListener;
    }

    @Override
    public void setOnErrorListener(Object onErrorListener) {
        mOnErrorListener = (IMediaPlayer.OnErrorListener) onErrorListener;
    }

    public void destroy() {
        // mContext and the outer listeners are kept, so the player built by the next initVideoView
        // or playback request sends its events to the same outer listeners.
        if (null != mediaPlayer) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isVideoOpened = false;
    }

}
