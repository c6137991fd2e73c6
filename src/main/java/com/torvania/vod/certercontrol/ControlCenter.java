/*
 * Serialises all playback control on the main thread. Callers post PlayEventKeys codes through
 * sendEmptyMessage or sendMessage, the player's prepared, completion, error and progress callbacks
 * are reposted through the same Handler, and execute dispatches each code. The static sPlayingSong
 * and sPlayInfo track the current song and its pending playback record; startSong sets them, and
 * stopSong or songFailed clear them. startSong either plays a file already on disk or asks
 * VideoCacheManager for a path, and the reply is checked against the current song before it plays.
 */
package com.torvania.vod.certercontrol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.kk.media.player.IMediaPlayer;
import com.torvania.vod.MyApplication;
import com.torvania.vod.dao.FreeSongList;
import com.torvania.vod.dao.PlaySongInfo;
import com.torvania.vod.dao.RecordSongList;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.dao.SungSongList;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.data.constants.PlayEventKeys;
import com.torvania.vod.data.eventbusmsg.EventMsgSong;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.glsurfacetv.score.ScoreManager;
import com.torvania.vod.manager.CacheDbManager;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.manager.TvOsdIconManager;
import com.torvania.vod.manager.VideoCacheManager;
import com.torvania.vod.manager.WechatWebSocketManager;
import com.torvania.vod.mycomponents.MyVideoView;
import com.torvania.vod.record.RecordMp3Manager;
import com.torvania.vod.utils.FileUtil;
import com.torvania.vod.utils.http.SStarSystemUtils;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.dialog.MyToast;
import com.torvania.vod.view.fragment.floatsreen.FloatVideoWindow;

/**
 * The playback command bus. Every PlayEventKeys code is carried out on the main thread through
 * PlayStatus and MyVideoView. The next song is a recording to play back, else the head of the
 * selected list, else an idle song; a selected song that leaves the player goes to the sung list
 * and its playback is sent to the server.
 */
public class ControlCenter {

    /**
     * volatile so reads from other threads through getPlayingSong and isPlayingSong see the main
     * thread's latest write.
     */
    private static volatile SongInfo sPlayingSong = null;//正在播放的歌曲
    /**
     * Non-null only between startSong of a selected song and the stopSong or songFailed that ends
     * it.
     */
    private static PlaySongInfo sPlayInfo = null;//正在播放的点歌记录
    /**
     * Kept across songs, so every selected song started while recording uses the ids from the last
     * RECORD_START.
     */
    private static String sRecordUserIds = "";//录音的用户id

    /**
     * Bound to the main Looper, so every command and player callback runs one at a time on the UI
     * thread, in arrival order.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            execute(msg);
            return true;
        }
    });

    /**
     * The listeners registered here are what drive onSongPrepared, stopSong and songFailed; before
     * init no player event reaches this class.
     */
    public static void init() {
        KLog.i("init control_center.");
        PlayStatus.getInstance().init();
        VideoCacheManager.getInstance().init();
        MyVideoView.INSTANCE.initVideoView(MyApplication.sActivity);
        MyVideoView.INSTANCE.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Reposted, so the work runs on the main thread in order with the queued commands.
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSongPrepared();
                    }
                });
            }
        });
        MyVideoView.INSTANCE.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        KLog.i("歌曲播放结束");
                        // stopSong runs before showResult, so it reads ScoreManager's totals and
                        // sends the record before the result is shown.
                        stopSong();
                        // Shows the score when scoring is on, then sends 2002.
                        ScoreManager.getInstance().showResult();
                    }
                });
            }
        });
        MyVideoView.INSTANCE.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        songFailed();
                    }
                });
                return true;
            }
        });
        MyVideoView.INSTANCE.setOnPlayProgressListener(new IMediaPlayer.OnPlayProgressListener() {
            @Override
            public void OnVideoPlayProgress(IMediaPlayer mp, final int addProgress, final int allDuration) {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // get() is checked for null on each use, since the floating window may not
                        // exist.
                        if (FloatVideoWindow.get() != null) {
                            FloatVideoWindow.get().playProgress(addProgress, allDuration);
                        }
                    }
                });
            }
        });
    }

    public static void sendEmptyMessage(int what) {
        sHandler.sendEmptyMessage(what);
    }

    public static void sendMessage(Message msg) {
        sHandler.sendMessage(msg);
    }

    /**
     * null when nothing plays.
     */
    public static SongInfo getPlayingSong() {
        return sPlayingSong;
    }

    /**
     * Reads the volatile field once, so the null check and the comparison see the same song.
     */
    public static boolean isPlayingSong(String songId) {
        SongInfo song = sPlayingSong;
        return song != null && TextUtils.equals(song.getSongId(), songId);
    }

    private static void execute(Message msg) {
        PlayStatus status = PlayStatus.getInstance();
        switch (msg.what) {
            case PlayEventKeys.NEXT_SONG:
                KLog.i("切歌");
                TvOsdIconManager.getInstance().showOsd(TvOsdIconManager.IconType.NEXT);
                playNext();
                break;
            // Same as NEXT_SONG without the on-screen icon; used for automatic switches such as
            // idle starts and the delayed retry.
            case PlayEventKeys.NEXT_SONG_DEFUALT:
                playNext();
                break;
            case PlayEventKeys.REPLAY:
                // With nothing playing, REPLAY does nothing, not even the icon.
                if (sPlayingSong == null) {
                    break;
                }
                TvOsdIconManager.getInstance().showOsd(TvOsdIconManager.IconType.REPLAY);
                if (FloatVideoWindow.get() != null) {
                    FloatVideoWindow.get().setMvIcon(PlayEventKeys.REPLAY);
                }
                // The recording restarts along with the song, so both begin together.
                if (status.isRecording()) {
                    RecordMp3Manager.getInstance().restart();
                }
                status.replay();
                break;
            case PlayEventKeys.MUTE:
                status.setMute();
                break;
            case PlayEventKeys.UNMUTE:
                status.setUnmute();
                break;
            case PlayEventKeys.PLAY_PAUSE:
                status.changePlayOrPause();
                break;
            case PlayEventKeys.PLAY:
                status.setPlay();
                break;
            case PlayEventKeys.PAUSE:
                status.setPause();
                break;
            case PlayEventKeys.VOCAL_KARAOKE:
                // Toggles: from karaoke go to track 1, otherwise to track 2.
                setTrack(status.isKaraoke() ? 1 : 2);
                break;
            case PlayEventKeys.VOCAL:
                setTrack(1);
                break;
            case PlayEventKeys.KARAOKE:
                setTrack(2);
                break;
            case PlayEventKeys.MELODY:
                // Only songs with a melody guide have track 3, see PlayStatus.setTrackStatus.
                if (status.medolyTrack) {
                    setTrack(3);
                }
                break;
            case PlayEventKeys.LEARNSING:
                // learningTrack guards track 4 in the same way.
                if (status.learningTrack) {
                    setTrack(4);
                }
                break;
            case PlayEventKeys.MUSIC_VOLUME_ADD:
                status.addMusicVolume();
                break;
            case PlayEventKeys.MUSIC_VOLUME_SUBTRACT:
                status.subtractMusicVolume();
                break;
            case PlayEventKeys.MUSIC_VOLUME_SET:
                // MUSIC_VOLUME_SET, MIC_VOLUME_SET and TONE_SET carry their value as an Integer in
                // msg.obj.
                status.setMusicVolume((Integer) msg.obj);
                break;
            case PlayEventKeys.MIC_VOLUME_ADD:
                status.addMicVolume();
                break;
            case PlayEventKeys.MIC_VOLUME_SUBTRACT:
                status.subtractMicVolume();
                break;
            case PlayEventKeys.MIC_VOLUME_SET:
                status.setMicVolume((Integer) msg.obj);
                break;
            case PlayEventKeys.TONE_ADD:
                status.addToneVolume();
                break;
            case PlayEventKeys.TONE_SUBTRACT:
                status.subtractToneVolume();
                break;
            case PlayEventKeys.TONE_STANDARD:
                // Tone 0 is the standard key.
                status.setToneVolume(0);
                break;
            case PlayEventKeys.TONE_SET:
                status.setToneVolume((Integer) msg.obj);
                break;
            case PlayEventKeys.SCORE_OPEN:
                status.changScore(true);
                // Turned on mid-song, the scorer shows at once only when MyVideoView.isOk is true;
                // otherwise onSongPrepared shows it when the song is ready.
                if (sPlayingSong != null && MyVideoView.INSTANCE.isOk()) {
                    showScore(sPlayingSong);
                }
                break;
            case PlayEventKeys.SCORE_CLOSE:
                status.changScore(false);
                ScoreManager.getInstance().hide();
                break;
            case PlayEventKeys.RECORD_START:
                // A null obj records with no user ids.
                sRecordUserIds = msg.obj == null ? "" : (String) msg.obj;
                status.changRecord(true);
                // Only a selected song starts recording here; otherwise only the flag is set, and
                // startSong begins recording at the next selected song.
                if (sPlayingSong != null && sPlayingSong.getMajorType() == SongInfo.SONG_MAJOR_SELECT_SONG) {
                    RecordMp3Manager.getInstance().start(sPlayingSong, sRecordUserIds);
                    RecordMp3Manager.getInstance().setOpenFileSucced(MyVideoView.INSTANCE.isOk());
                }
                break;
            case PlayEventKeys.RECORD_STOP:
                status.changRecord(false);
                // Stop is called even when nothing was recording.
                RecordMp3Manager.getInstance().stop();
                break;
            default:
                KLog.e("未处理的播放指令. what = " + msg.what);
                break;
        }
    }

    /**
     * A track the user picks is kept as the manual track, which the next songs start with.
     */
    private static void setTrack(int track) {
        PlayStatus.getInstance().setTrack(track);
        PlayStatus.getInstance().setManualTrack(track);
    }

    private static void playNext() {
        // A new song is starting, so an earlier retry is no longer wanted.
        sHandler.removeMessages(PlayEventKeys.NEXT_SONG_DEFUALT);
        // Stops first, so a cut selected song reaches the sung list and the server before the next
        // song is chosen.
        stopSong();
        SongInfo song = RecordSongList.getInstance().getSongInfo();
        if (song == null) {
            song = SelectSongList.getInstance().getTopSong();
            if (song != null) {
                // Removed as it starts, so the queue lists only songs still waiting.
                SelectSongList.getInstance().deleteSong(song.getSongId());
            }
        }
        if (song == null) {
            song = FreeSongList.getInstance().getNextSong();
        }
        if (song == null) {
            KLog.e("没有可播放的歌曲");
            // Nothing is left to play: the player stops and listeners still hear of the change, so
            // they show no song.
            MyVideoView.INSTANCE.stop();
            songChanged();
            return;
        }
        startSong(song);
    }

    private static void startSong(SongInfo song) {
        KLog.i("开始播放歌曲. song_id = " + song.getSongId() + ", song_name = " + song.getSongName()
                + ", major_type = " + song.getMajorType() + ", song_path = " + song.getSongPath());
        // Set before the path lookup, so a cache reply for an older song fails the id check in
        // videoPathCallback.
        sPlayingSong = song;
        // Only a selected song gets a playback record, a local rank entry and recording; its start
        // time drops milliseconds by integer division, e.g. 123456789 ms gives 123456 before
        // interval is added.
        if (song.getMajorType() == SongInfo.SONG_MAJOR_SELECT_SONG) {
            // The server counts time in seconds, offset from the local clock by interval.
            sPlayInfo = new PlaySongInfo(song.getSelectId(), song.getSongId(),
                    System.currentTimeMillis() / 1000 + SStarSystemUtils.interval);
            CacheDbManager.getInstance().insertSongLocalRank(song);
            CacheDbManager.getInstance().addLocalRankSongCount(song.getSongId());
            // Recording switched on earlier carries on into each new selected song.
            if (PlayStatus.getInstance().isRecording()) {
                RecordMp3Manager.getInstance().start(song, sRecordUserIds);
            }
        }
        // Marks which extra tracks this song offers, which the MELODY and LEARNSING cases check.
        PlayStatus.getInstance().setTrackStatus(song.getGuide());
        MyVideoView.INSTANCE.setTrackInfo(song.getSongName(), song.getSingerName(), "");
        songChanged();
        if (FloatVideoWindow.get() != null) {
            FloatVideoWindow.get().loadingSong(true);
        }

        String path = song.getSongPath();
        // A stored path that exists on disk plays at once; an empty or missing path goes through
        // VideoCacheManager, which answers asynchronously.
        if (!TextUtils.isEmpty(path) && FileUtil.fileIsExists(path)) {
            playPath(song, path);
        } else {
            VideoCacheManager.getInstance().getVideoPath(song, videoPathCallback);
        }
    }

    private static void playPath(SongInfo song, String path) {
        KLog.i("播放歌曲. song_id = " + song.getSongId() + ", path = " + path);
        // Every song starts on the manual track, not a per-song default.
        int track = PlayStatus.getInstance().getManualTrack();
        if (song.getMajorType() == SongInfo.SONG_MAJOR_PLAYBACK) {
            // A recording plays the song's video with the recorded audio.
            PlayStatus.getInstance().setVideoPath(path, song.getRecordPath(), true, track);
        } else {
            PlayStatus.getInstance().setVideoPath(path, true, track);
        }
    }

    /**
     * One callback serves every lookup, so each reply is matched to a song only by songId.
     */
    private static final VideoCacheManager.Callback videoPathCallback = new VideoCacheManager.Callback() {
        @Override
        public void onFinish(String songId) {
            KLog.i("歌曲缓存完成. song_id = " + songId);
        }

        @Override
        public void onSuccess(final String songId, final String url, final String error) {
            // Posted, so the check against sPlayingSong and playPath run in order with the
            // commands.
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Read once, so the check and playPath use the same song.
                    SongInfo song = sPlayingSong;
                    // A reply for a song that is no longer the current one is dropped.
                    if (song == null || !TextUtils.equals(song.getSongId(), songId)) {
                        return;
                    }
                    // An empty url means the lookup failed; error, when set, is shown to the user
                    // before the song is skipped.
                    if (TextUtils.isEmpty(url)) {
                        KLog.e("获取歌曲播放地址失败. song_id = " + songId + ", error = " + error);
                        if (!TextUtils.isEmpty(error)) {
                            MyToast.getInstance().show(error);
                        }
                        songFailed();
                        return;
                    }
                    playPath(song, url);
                }
            });
        }

        @Override
        public void onProgress(String songId, int percent) {
        }
    };

    private static void onSongPrepared() {
        if (FloatVideoWindow.get() != null) {
            FloatVideoWindow.get().loadingSong(false);
        }
        // Prepared can arrive after a cut or a failure cleared the song; then only the loading
        // indicator is cleared.
        SongInfo song = sPlayingSong;
        if (song == null) {
            return;
        }
        // Track and tone are applied once the media is open, from the values kept in PlayStatus.
        PlayStatus.getInstance().setTrack(PlayStatus.getInstance().getManualTrack());
        MyVideoView.INSTANCE.setTone(PlayStatus.getInstance().getToneVolume());
        if (PlayStatus.getInstance().isScoring()) {
            showScore(song);
        }
    }

    private static void showScore(SongInfo song) {
        if (song.getMajorType() == SongInfo.SONG_MAJOR_SELECT_SONG && song.isScore()) {
            // Only selected songs with isScore get the scorer; its file is named by song id, e.g.
            // id 42 loads PATH_SDCARD_BCO + "42.bco".
            ScoreManager.getInstance().show(PathConstants.PATH_SDCARD_BCO + song.getSongId() + ".bco");
        }
    }

    /**
     * The song could not be played: it is dropped without bookkeeping and the next one starts a
     * little later, so a run of bad songs does not spin.
     */
    private static void songFailed() {
        KLog.e("歌曲播放失败, 稍后切歌");
        if (FloatVideoWindow.get() != null) {
            FloatVideoWindow.get().loadingSong(false);
        }
        // Cleared without calling stopSong, so the later playNext finds nothing to stop.
        sPlayingSong = null;
        sPlayInfo = null;
        // playNext removes pending NEXT_SONG_DEFUALT messages, so a cut within these 3000 ms
        // cancels this retry and only one next song starts.
        sHandler.sendEmptyMessageDelayed(PlayEventKeys.NEXT_SONG_DEFUALT, 3000);
    }

    /**
     * The song leaves the player, finished or cut: a selected song goes to the sung list and its
     * playback is sent to the server.
     */
    private static void stopSong() {
        SongInfo song = sPlayingSong;
        if (song == null) {
            return;
        }
        // Cleared first, so a second stopSong, e.g. completion followed by a cut, returns early
        // and never reports twice.
        sPlayingSong = null;
        // Idle songs and playbacks leave no record.
        if (song.getMajorType() != SongInfo.SONG_MAJOR_SELECT_SONG) {
            return;
        }
        if (PlayStatus.getInstance().isRecording()) {
            RecordMp3Manager.getInstance().stop();
        }
        SungSongList.getInstance().addSong(song);
        if (sPlayInfo != null) {
            // Milliseconds become whole seconds and Math.max keeps negative player values at 0,
            // e.g. 215800 ms gives 215.
            sPlayInfo.setSongDuration((int) Math.max(0, MyVideoView.INSTANCE.getDuration() / 1000));
            sPlayInfo.setPlayDuration((int) Math.max(0, MyVideoView.INSTANCE.getCurrentPosition() / 1000));
            // Integer average per scored segment, e.g. totalScore 430 over 5 segments gives 86;
            // with no segments the score stays 0.
            if (ScoreManager.countSegment > 0) {
                sPlayInfo.setScore(ScoreManager.totalScore / ScoreManager.countSegment);
            }
            ServerManager.getInstance().submitPlaySongInfo(sPlayInfo, 3);
            // Cleared, so each record is sent once.
            sPlayInfo = null;
        }
    }

    private static void songChanged() {
        // Uses the same notice code as SelectSongList, with key "0"; the WeChat clients are sent
        // the playing song separately.
        EventBusManager.post(new EventMsgSong(770, "0"));
        WechatWebSocketManager.getInstance().sendPlayingSongMsg();
    }
}
