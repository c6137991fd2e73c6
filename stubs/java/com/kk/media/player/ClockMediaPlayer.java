/*
 * Plain stand-in for the player vendor's native SDK (com.kk.media): a player that decodes nothing.
 * It prepares a source that is there (a file that exists, a URL that answers, whose stream it reads
 * through as a player reads what it plays), then plays by the clock: the position runs with
 * SystemClock.uptimeMillis, progress is reported every second and completion comes at the
 * duration, all on the main looper. The duration of a WAV file is read from
 * its header; any other source counts as DEFAULT_DURATION_MS long. Track, channel, volume, pitch
 * and surface settings are kept as given; no sound or picture comes out, so no PCM frames reach
 * the PlayAudioCallback.
 */
package com.kk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class ClockMediaPlayer implements IMediaPlayer {

    private static final String TAG = "ClockMediaPlayer";
    /** Length given to a source whose duration this stand-in cannot read: four minutes, a song. */
    static final long DEFAULT_DURATION_MS = 4 * 60 * 1000;
    private static final long PROGRESS_INTERVAL_MS = 1000;
    private static final int TIMEOUT_MS = 5000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = this::tick;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnPlayProgressListener mOnPlayProgressListener;
    private OnPlayLoading mOnPlayLoading;
    private PlayAudioCallback mPlayAudioCallback;

    private String mPath;
    private String mAudioPath;
    /** Raised by every reset, so that the result of an older preparation is dropped. */
    private volatile int mSession;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mStarted;
    private boolean mLoop;
    private long mDuration;
    /** Position when playback last started, paused or sought, and the clock at that moment. */
    private long mBase;
    private long mBaseTime;

    private float mVolumeLeft = 1f;
    private float mVolumeRight = 1f;
    private float mMixVolumePercent;
    private float mPitch;
    private int mPlayMode = 1;
    private String[] mTrackInfo;
    private int mChannel;
    private int mDemuxType = 3;
    private boolean mScreenOnWhilePlaying;
    private SurfaceHolder mDisplay;
    private final Map<Long, Surface> mSurfaces = new HashMap<>();

    @Override public void setOnPreparedListener(OnPreparedListener l) { mOnPreparedListener = l; }
    @Override public void setOnCompletionListener(OnCompletionListener l) { mOnCompletionListener = l; }
    @Override public void setOnErrorListener(OnErrorListener l) { mOnErrorListener = l; }
    @Override public void setOnInfoListener(OnInfoListener l) { mOnInfoListener = l; }
    @Override public void setOnSeekCompleteListener(OnSeekCompleteListener l) { mOnSeekCompleteListener = l; }
    @Override public void setOnPlayProgressListener(OnPlayProgressListener l) { mOnPlayProgressListener = l; }
    @Override public void setOnPlayLoading(OnPlayLoading l) { mOnPlayLoading = l; }
    @Override public void setPlayAudioCallback(PlayAudioCallback callback) { mPlayAudioCallback = callback; }

    @Override
    public void setDataSource(String path) {
        setDataSource(path, null);
    }

    @Override
    public synchronized void setDataSource(String videoPath, String audioPath) {
        reset();
        mPath = videoPath;
        mAudioPath = audioPath;
    }

    @Override
    public void prepareAsync() {
        final int session;
        final String path;
        final String audioPath;
        synchronized (this) {
            session = mSession;
            path = mPath;
            audioPath = mAudioPath;
        }
        if (isUrl(path) || isUrl(audioPath)) {
            mHandler.post(() -> loading(session, 1));
            new Thread(() -> onPrepareResult(session, probe(path, audioPath), true), TAG).start();
        } else {
            onPrepareResult(session, probe(path, audioPath), false);
        }
    }

    /** The duration in ms, or -1 when a source is not there. */
    private static long probe(String path, String audioPath) {
        if (!answers(path) || (audioPath != null && !answers(audioPath))) {
            return -1;
        }
        long duration = wavDuration(path);
        if (duration <= 0 && audioPath != null) {
            duration = wavDuration(audioPath);
        }
        return duration > 0 ? duration : DEFAULT_DURATION_MS;
    }

    private void onPrepareResult(final int session, final long duration, final boolean loading) {
        mHandler.post(() -> {
            synchronized (this) {
                if (session != mSession) {
                    return;
                }
                mPrepared = duration >= 0;
                mDuration = Math.max(duration, 0);
            }
            if (loading) {
                loading(session, 0);
            }
            if (duration < 0) {
                Log.w(TAG, "cannot open " + mPath + (mAudioPath != null ? " + " + mAudioPath : ""));
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                }
            } else if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(this);
            }
        });
    }

    private void loading(int session, int loading) {
        if (session == mSession && mOnPlayLoading != null) {
            mOnPlayLoading.OnVideoLoading(this, loading, 0);
        }
    }

    @Override
    public synchronized void start() {
        if (!mPrepared || mPlaying) {
            return;
        }
        if (mBase >= mDuration) {
            mBase = 0;
        }
        mBaseTime = SystemClock.uptimeMillis();
        mPlaying = true;
        if (!mStarted) {
            mStarted = true;
            mHandler.post(() -> {
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(this, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            });
        }
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    /** Reports progress, or completes (or starts over when looping) at the end of the duration. */
    private void tick() {
        long position;
        long duration;
        boolean completed = false;
        synchronized (this) {
            if (!mPlaying) {
                return;
            }
            position = getCurrentPosition();
            duration = mDuration;
            if (position >= duration) {
                if (mLoop) {
                    position = mBase = 0;
                    mBaseTime = SystemClock.uptimeMillis();
                } else {
                    mPlaying = false;
                    mBase = duration;
                    completed = true;
                }
            }
            if (!completed) {
                mHandler.postDelayed(mTick, Math.min(PROGRESS_INTERVAL_MS, duration - position));
            }
        }
        if (completed) {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(this);
            }
        } else if (mOnPlayProgressListener != null) {
            mOnPlayProgressListener.OnVideoPlayProgress(this, (int) position, (int) duration);
        }
    }

    @Override
    public synchronized void pause() {
        if (mPlaying) {
            mBase = getCurrentPosition();
            mPlaying = false;
            mHandler.removeCallbacks(mTick);
        }
    }

    @Override
    public synchronized void stop() {
        mHandler.removeCallbacks(mTick);
        mPlaying = false;
        mPrepared = false;
        mStarted = false;
        mBase = 0;
    }

    @Override
    public void testForceStop() {
        stop();
    }

    @Override
    public synchronized void reset() {
        stop();
        mSession++;
        mPath = null;
        mAudioPath = null;
        mDuration = 0;
    }

    @Override
    public synchronized void release() {
        reset();
        mDisplay = null;
        mSurfaces.clear();
    }

    @Override
    public synchronized boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public synchronized long getDuration() {
        return mDuration;
    }

    @Override
    public synchronized long getCurrentPosition() {
        if (!mPlaying) {
            return mBase;
        }
        return Math.min(mDuration, mBase + SystemClock.uptimeMillis() - mBaseTime);
    }

    @Override
    public synchronized void seekTo(long msec) {
        if (!mPrepared) {
            return;
        }
        mBase = Math.max(0, Math.min(msec, mDuration));
        mBaseTime = SystemClock.uptimeMillis();
        if (mPlaying) {
            mHandler.removeCallbacks(mTick);
            mHandler.post(mTick);
        }
        mHandler.post(() -> {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(this);
            }
        });
    }

    @Override public synchronized void loop(boolean loop) { mLoop = loop; }

    @Override
    public synchronized void setVolume(float left, float right) {
        mVolumeLeft = left;
        mVolumeRight = right;
    }

    @Override public synchronized void setMixVolumePercent(float percent) { mMixVolumePercent = percent; }
    @Override public synchronized void setPitch2(float pitch) { mPitch = pitch; }
    @Override public synchronized void setPlayMode(int mode) { mPlayMode = mode; }

    @Override
    public synchronized void setPlayTrackInfo(String origin, String vocal, String guide) {
        mTrackInfo = new String[]{origin, vocal, guide};
    }

    @Override public synchronized void selectChannel(int channel) { mChannel = channel; }
    @Override public synchronized void setDemuxType(int type) { mDemuxType = type; }
    @Override public synchronized void setDisplay(SurfaceHolder holder) { mDisplay = holder; }

    @Override
    public synchronized void addMutilSurface(Surface surface, int width, int height, long tag) {
        mSurfaces.put(tag, surface);
    }

    @Override public synchronized void delMutilSurface(long tag) { mSurfaces.remove(tag); }
    @Override public synchronized void setScreenOnWhilePlaying(boolean screenOn) { mScreenOnWhilePlaying = screenOn; }

    /** The vendor listens here for the device's audio and display events; this stand-in has none. */
    @Override
    public void registerReceiver(Context context) {
    }

    private static boolean isUrl(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    private static File localFile(String path) {
        return new File(path.startsWith("file://") ? path.substring("file://".length()) : path);
    }

    /** A file is there when it exists; a URL when a GET on it answers below 400. */
    private static boolean answers(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        if (!isUrl(path)) {
            return localFile(path).isFile();
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                if (connection.getResponseCode() >= 400) {
                    return false;
                }
                // A player reads the whole stream it plays (which lets a caching proxy in between
                // fill its cache); this one reads it through while it prepares.
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    while (in.read(buffer) != -1) {
                        // nothing to decode
                    }
                }
                return true;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** The length of a local WAV file from its fmt and data chunks, or -1. */
    private static long wavDuration(String path) {
        if (isUrl(path)) {
            return -1;
        }
        File file = localFile(path);
        byte[] head = new byte[(int) Math.min(file.length(), 64 * 1024)];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(head);
        } catch (IOException e) {
            return -1;
        }
        if (head.length < 12 || !chunkId(head, 0).equals("RIFF") || !chunkId(head, 8).equals("WAVE")) {
            return -1;
        }
        ByteBuffer buffer = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        long byteRate = 0;
        for (long pos = 12; pos + 8 <= head.length; ) {
            String id = chunkId(head, (int) pos);
            long size = buffer.getInt((int) pos + 4) & 0xffffffffL;
            if (id.equals("fmt ") && pos + 20 <= head.length) {
                byteRate = buffer.getInt((int) pos + 16) & 0xffffffffL;
            } else if (id.equals("data")) {
                // a file still being written may give a size larger than what is there
                long bytes = Math.min(size, file.length() - pos - 8);
                return byteRate > 0 ? bytes * 1000 / byteRate : -1;
            }
            pos += 8 + size + (size & 1);
        }
        return -1;
    }

    private static String chunkId(byte[] head, int pos) {
        return new String(head, pos, 4, StandardCharsets.US_ASCII);
    }
}
