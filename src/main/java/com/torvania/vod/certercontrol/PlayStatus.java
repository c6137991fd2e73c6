/*
 * Process-wide holder of playback and audio-control state: pause, mute, karaoke or vocal, track,
 * the music, mic, mix and tone levels, and the recording and scoring flags. It forwards commands
 * to MyVideoView.INSTANCE. Each setter updates its field, drives the video view where that
 * applies, and then calls the matching callback on every registered OnStatusListener in
 * registration order. Most setters lock on the instance, so those callbacks run while the lock is
 * held. changeVolnoClass, changRecord, changScore, setTrackFollow and setManualTrack take no lock.
 * Turning recording or scoring on or off also starts or stops the microphone through
 * AudioRecordManager.
 */
package com.torvania.vod.certercontrol;

import android.text.TextUtils;

import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.mycomponents.MyVideoView;
import com.torvania.vod.record.AudioRecordManager;

import java.util.ArrayList;
import java.util.Iterator;

public class PlayStatus {

    /**
     * Created on the first getInstance call and reused after that.
     */
    static private PlayStatus mInstance = null;
    /**
     * Registration order is kept, and duplicates (by equals) are rejected. The list is iterated
     * directly during every notification, so adding or removing a listener from inside a callback
     * would make the iterator throw ConcurrentModificationException.
     */
    private ArrayList<OnStatusListener> onStatusListenerList = new ArrayList<>();
    /**
     * Read once when the instance is built; every null check below guards against this having been
     * null at that moment.
     */
    private MyVideoView mVideoView = MyVideoView.INSTANCE;

    /**
     * Stays within musicMin..musicMax. Muting sets the video view to 0 but leaves this value
     * alone, so unmuting can restore it.
     */
    private int musicVolume = 50;//背景音量
    private final int musicStep = 5;//背景音量步长
    public final static int musicMax = 100;//背景音量最大值
    public final static int musicMin = 0;//背景音量最小值

    /**
     * Mic and mix levels are clamped to a literal 0..100 range in their setters, not to musicMin
     * and musicMax.
     */
    private int micVolume = 50;//音量实时监听
    private final int micStep = 10;//音量实时监听
    private int mixVolume = 50;//伴奏混响设置
    private final int mixStep = 10;//伴奏混响设置
    /**
     * Clamped to toneMin..toneMax and passed to the video view's setTone.
     */
    private int toneVolume = 0;//升降调
    private final int toneStep = 1;//升降调
    public final static int toneMax = 5;//升降调最大值
    public final static int toneMin = -5;//升降调最小值

    private boolean isMute = false;//是否静音
    private boolean isPause = false;//是否暂停

    private boolean isKaraoke = false;//是否卡拉OK模式
    private boolean isTrackFollow = true;//音轨是否跟随设置
    private int track = 2;//音轨设置

    boolean medolyTrack = false;//是否是美声模式
    boolean learningTrack = false;//是否是学习模式
    //记录用户手动选择的音轨
    private int manualTrack = 2;

    /**
     * While either this or isScoring is true, the microphone stays on (see switchMicrophone).
     */
    private boolean isRecording = false;//是否正在录音

    private boolean isScoring = false;//是否正在绘制分数


    static public PlayStatus getInstance() {
        if (mInstance == null) {
            mInstance = new PlayStatus();
        }
        return mInstance;
    }

    /**
     * Does nothing except return this, so calls can be chained as getInstance().init().
     */
    public PlayStatus init() {
        return this;
    }

    public void registerOnStatusList(OnStatusListener onStatusListener) {
        if (!onStatusListenerList.contains(onStatusListener)) {
            onStatusListenerList.add(onStatusListener);
        }
    }

    public void unRegisterOnStatusList(OnStatusListener onStatusListener) {
        if (onStatusListenerList.contains(onStatusListener)) {
            onStatusListenerList.remove(onStatusListener);
        }
    }

    /**
     * prepare runs before the new path is set, so listeners get the pause and play state of the
     * media that was loaded before.
     */
    synchronized public void setVideoPath(String videoPath, boolean autoPlay, int manualTrack) {
        if (mVideoView == null) {
            return;
        }
        prepare(manualTrack);
        mVideoView.setVideoPath(videoPath, autoPlay);
    }

    synchronized public void setVideoPath(String videoPath, String audioPath, boolean loop, int manualTrack) {
        if (mVideoView == null) {
            return;
        }
        prepare(manualTrack);
        mVideoView.setVideoPath(videoPath, audioPath, loop);
    }

    /**
     * Does nothing unless a video is open; listeners receive 1 as the manual track.
     */
    synchronized public void replay() {
        if (mVideoView == null || !mVideoView.isVideoOpened()) {
            return;
        }
        prepare(1);
        mVideoView.replay();
    }

    /**
     * Takes a snapshot of the pause and playing state, clears isPause, and then hands the snapshot
     * to onPrepare. For example, media that was paused gives lastIsPause true and lastIsPlay
     * false.
     */
    public void prepare(int manualTrack) {
        synchronized (this) {
            boolean lastIsPause = isPause;
            boolean lastIsPlay = isPlaying();
            isPause = false;
            final Iterator<OnStatusListener> it = onStatusListenerList.iterator();
            while (it.hasNext()) {
                it.next().onPrepare(manualTrack, lastIsPause, lastIsPlay);
            }
        }
    }

    public boolean isPause() {
        return isPause;
    }

    /**
     * Asks the video view on each call instead of reading a field, and returns false when there is
     * no view.
     */
    public boolean isPlaying() {
        if (mVideoView != null) {
            return mVideoView.isPlaying();
        }
        return false;
    }

    /**
     * Toggles based on the isPause flag, not on isPlaying. For example, when isPause is false this
     * calls setPlayOrPause(true), which pauses.
     */
    synchronized public void changePlayOrPause() {
        setPlayOrPause(!isPause);
    }

    synchronized public void setPlayOrPause(boolean isPause) {
        if (!isPause) {
            setPlay();
        } else {
            setPause();
        }
    }

    public void setPlay() {
        synchronized (this) {
            // Acts only when not already playing, so a repeated call notifies nobody. With no
            // video view, it still clears isPause and fires onPlay.
            if (!isPlaying()) {
                if (mVideoView != null) {
                    mVideoView.start();
                }
                isPause = false;
                final Iterator<OnStatusListener> it = onStatusListenerList.iterator();
                while (it.hasNext()) {
                    it.next().onPlay();
                }
            }
        }

    }

    public void setPause() {
        synchronized (this) {
            // Acts only when isPlaying is true, so with no video view nothing happens and isPause
            // stays as it was.
            if (isPlaying()) {
                if (mVideoView != null) {
                    mVideoView.pause();
                }
                isPause = true;
                final Iterator<OnStatusListener> it = onStatusListenerList.iterator();
                while (it.hasNext()) {
                    it.next().onPause();
                }

            }
        }

    }

    public boolean isMute() {
        return isMute;
    }


    /**
     * Flips the flag first; setMute or setUnmute then assigns it again and does the real work.
     */
    synchronized public void changeMuteOrUnmute() {
        isMute = !isMute;
        setMuteOrUnmute(isMute);
    }

    synchronized public void setMuteOrUnmute(boolean isMute) {
        if (isMute) {
            setMute();
        } else {
            setUnmute();
        }
    }

    /**
     * Sets the video to volume 0 but keeps musicVolume. Each listener gets onMusicVolume(0, SET)
     * and then onMute.
     */
    public void setMute() {
        synchronized (this) {
            isMute = true;
            if (mVideoView != null) {
                mVideoView.setVolume(0);
            }
            final Iterator<OnStatusListener> it = onStatusListenerList.iterator();
            while (it.hasNext()) {
                OnStatusListener listener = it.next();
                listener.onMusicVolume(0, VOLUME_FLAG.SET);
                listener.onMute();
            }
        }
    }

    /**
     * Restores the stored musicVolume, for example 35, to the video view and to listeners.
     */
    public void setUnmute() {
        synchronized (this) {
            isMute = false;
            if (mVideoView != null) {
                mVideoView.setVolume(musicVolume);
            }
            final Iterator<OnStatusListener> it = onStatusListenerList.iterator();
            while (it.hasNext()) {
                OnStatusListener listener = it.next();
                listener.onMusicVolume(musicVolume, VOLUME_FLAG.SET);
                listener.onUnmute();
            }
        }
    }

    public boolean isKaraoke() {
        return isKaraoke;
    }


    synchronized public void changeVocalOrKaraoke() {
        isKaraoke = !isKaraoke;
        changeVocalOrKaraoke(isKaraoke);
    }

    synchronized public void changeVocalOrKaraoke(boolean isKaraoke) {
        if (isKaraoke) {
            setKaraoke();
        } else {
            setVocal();
        }
    }

    /**
     * Filled in by comparing the new value with the old one: lower gives SUBTRACT, higher gives
     * ADD, equal gives SET.
     */
    public enum VOLUME_FLAG {//音量调节标识
        SET,//音量直接设置或未变化
        ADD,//音量增大
        SUBTRACT,//音量减小
    }

    public void setKaraoke() {
        synchronized (this) {
            isKaraoke = true;
            final Iterator<OnStatusListener> it = onStatusListenerList.iterator();
            while (it.hasNext()) {
                it.next().onKaraoke();
            }
        }
    }

    public void setVocal() {
        synchronized (this) {
            isKaraoke = false;
            final Iterator<OnStatusListener> it = onStatusListenerList.iterator();
            while (it.hasNext()) {
                it.next().onVocal();
            }
        }
    }


    /**
     * Track 1 sets isKaraoke to false and any other value sets it to true. Listeners get only
     * onTrack here, not onKaraoke or onVocal.
     */
    public void setTrack(int track) {
        synchronized (this) {
            if (mVideoView != null) {
                mVideoView.setTrack(track);
            }
            this.track = track;
            if (track == 1) {
                isKaraoke = false;
            } else {
                isKaraoke = true;
            }
            final Iterator<OnStatusListener> it = onStatusListenerList.iterator();
            while (it.hasNext()) {
                it.next().onTrack(track);
            }
        }
    }

    public boolean isTrackFollow() {
        return isTrackFollow;
    }

    /**
     * 设置音轨是否跟随设置
     *
     * @param trackFollow
     */
    public void setTrackFollow(boolean trackFollow) {
        if (isTrackFollow == trackFollow) {//判断状态是否一致，如果一致则不做任何操作
            return;
        }
        isTrackFollow = trackFollow;
        // Turning follow on stores the current track as the manual track, but that only takes
        // effect if media is playing at that moment.
        if (trackFollow) {
            setManualTrack(track);
        }
    }

    public int getManualTrack() {
        return manualTrack;
    }

    /**
     * 只有播放的时候才会设置 ------- save last manual track
     *
     * @param manualTrack
     */
    public void setManualTrack(int manualTrack) {
        // The call is ignored unless media is playing, so the last track chosen during playback
        // survives.
        if (isPlaying()) {
            this.manualTrack = manualTrack;
        }
    }

    public int getTrack() {
        return track;
    }

    /**
     * 设置音轨状态的值（是否是美声模式或者学唱模式）
     *
     * @param status
     */
    public void setTrackStatus(String status) {
        synchronized (this) {
            // With "0", medolyTrack is false and learningTrack is true. With "5", medolyTrack is
            // true and learningTrack is false. Any other value, including null, makes both true.
            medolyTrack = !TextUtils.equals(status, "0");
            learningTrack = !TextUtils.equals(status, "5");
            final Iterator<OnStatusListener> it = onStatusListenerList.iterator();
            while (it.hasNext()) {
                it.next().onTrackStatus(medolyTrack, learningTrack);
            }
        }
    }

    public int getMusicVolume() {
        return musicVolume;
    }


    synchronized public void addMusicVolume() {
        // At the maximum this returns at once. Otherwise it adds 5 and leaves clamping to
        // setMusicVolume, so 98 becomes 103 and then 100.
        if (musicVolume >= musicMax) {
            return;
        }
        setMusicVolume(musicVolume + musicStep);
    }

    synchronized public void subtractMusicVolume() {
        if (musicVolume <= musicMin) {
            return;
        }
        setMusicVolume(musicVolume - musicStep);
    }

    /**
     * Worked example: musicVolume is 50 and this is called with 120. The value is clamped to 100,
     * the flag is ADD, the video view is set to 100, and each listener gets onMusicVolume(100,
     * ADD).
     */
    public void setMusicVolume(int volumeValue) {
        synchronized (this) {
            if (volumeValue > musicMax) {
                volumeValue = musicMax;
            }
            if (volumeValue < musicMin) {
                volumeValue = musicMin;
            }
            PlayStatus.VOLUME_FLAG flag = PlayStatus.VOLUME_FLAG.SET;
            if (musicVolume > volumeValue) {
                flag = PlayStatus.VOLUME_FLAG.SUBTRACT;
            } else if (musicVolume < volumeValue) {
                flag = PlayStatus.VOLUME_FLAG.ADD;
            }
            musicVolume = volumeValue;
            if (mVideoView != null) {
                mVideoView.setVolume(volumeValue);
            }
            final Iterator<OnStatusListener> it = onStatusListenerList.iterator();
            while (it.hasNext()) {
                OnStatusListener listener = it.next();
                listener.onMusicVolume(volumeValue, flag);
            }
            // Volume 0 counts as muted and any nonzero volume as unmuted. onMute or onUnmute fires
            // only when the flag really changes, and always after onMusicVolume.
            if (volumeValue == 0) {
                if (!isMute()) {
                    isMute = true;
                    final Iterator<OnStatusListener> it2 = onStatusListenerList.iterator();
                    while (it2.hasNext()) {
                        it2.next().onMute();
                    }
                }
            } else {
                if (isMute()) {
                    isMute = false;
                    final Iterator<OnStatusListener> it2 = onStatusListenerList.iterator();
                    while (it2.hasNext()) {
                        it2.next().onUnmute();
                    }
                }
            }

        }


    }

    /**
     * Uses the same clamping, flag and mute rules as setMusicVolume, but takes no lock and leaves
     * the video view untouched. A listener that is an instance of any class in exclude (subclasses
     * count, through isInstance) skips onMusicVolume but still gets onMute or onUnmute. exclude
     * must not be null, because the loop iterates over it.
     */
    public void changeVolnoClass(int volumeValue, Class[] exclude) {
        if (volumeValue > musicMax) {
            volumeValue = musicMax;
        }
        if (volumeValue < musicMin) {
            volumeValue = musicMin;
        }
        VOLUME_FLAG flag = VOLUME_FLAG.SET;
        if (musicVolume > volumeValue) {
            flag = VOLUME_FLAG.SUBTRACT;
        } else if (musicVolume < volumeValue) {
            flag = VOLUME_FLAG.ADD;
        }
        musicVolume = volumeValue;
        final Iterator<OnStatusListener> it = onStatusListenerList.iterator();
        while (it.hasNext()) {
            OnStatusListener listener = it.next();
            boolean isContinue = false;
            for (Class clazz : exclude) {
                if (clazz.isInstance(listener)) {
                    isContinue = true;
                    break;
                }
            }
            if (isContinue) {
                continue;
            }
            listener.onMusicVolume(volumeValue, flag);
        }
        if (volumeValue == 0) {
            if (!isMute()) {
                isMute = true;
                final Iterator<OnStatusListener> it2 = onStatusListenerList.iterator();
                while (it2.hasNext()) {
                    it2.next().onMute();
                }
            }
        } else {
            if (isMute()) {
                isMute = false;
                final Iterator<OnStatusListener> it2 = onStatusListenerList.iterator();
                while (it2.hasNext()) {
                    it2.next().onUnmute();
                }
            }
        }
    }

    public int getMicVolume() {
        return micVolume;
    }

    /**
     * The mic level moves in steps of 10. A stored value of 95 would step to 105, which
     * setMicVolume clamps to 100.
     */
    synchronized public void addMicVolume() {
        if (micVolume >= 100) {
            return;
        }
        setMicVolume(micVolume + micStep);
    }

    synchronized public void subtractMicVolume() {
        if (micVolume <= 0) {
            return;
        }
        setMicVolume(micVolume - micStep);
    }

    /**
     * Only stores the value and notifies listeners; the video view is not called.
     */
    public void setMicVolume(int volumeValue) {
        synchronized (this) {
            if (volumeValue > 100) {
                volumeValue = 100;
            }
            if (volumeValue < 0) {
                volumeValue = 0;
            }
            PlayStatus.VOLUME_FLAG flag = PlayStatus.VOLUME_FLAG.SET;
            if (micVolume > volumeValue) {
                flag = PlayStatus.VOLUME_FLAG.SUBTRACT;
            } else if (micVolume < volumeValue) {
                flag = PlayStatus.VOLUME_FLAG.ADD;
            }
            micVolume = volumeValue;
            final Iterator<OnStatusListener> it = onStatusListenerList.iterator();
            while (it.hasNext()) {
                OnStatusListener listener = it.next();
                listener.onMicVolume(volumeValue, flag);
            }

        }

    }

    public int getMixVolume() {
        return mixVolume;
    }

    /**
     * Moves in steps of 10, the same way as the mic level.
     */
    synchronized public void addMixVolume() {
        if (mixVolume >= 100) {
            return;
        }
        setMixVolume(mixVolume + mixStep);
    }

    synchronized public void subtractMixVolume() {
        if (mixVolume <= 0) {
            return;
        }
        setMixVolume(mixVolume - mixStep);
    }

    /**
     * Only stores the value and notifies listeners through onMixVolume; the video view is not
     * called.
     */
    public void setMixVolume(int volumeValue) {
        synchronized (this) {
            if (volumeValue > 100) {
                volumeValue = 100;
            }
            if (volumeValue < 0) {
                volumeValue = 0;
            }
            PlayStatus.VOLUME_FLAG flag = PlayStatus.VOLUME_FLAG.SET;
            if (mixVolume > volumeValue) {
                flag = PlayStatus.VOLUME_FLAG.SUBTRACT;
            } else if (mixVolume < volumeValue) {
                flag = PlayStatus.VOLUME_FLAG.ADD;
            }
            mixVolume = volumeValue;
            final Iterator<OnStatusListener> it = onStatusListenerList.iterator();
            while (it.hasNext()) {
                OnStatusListener listener = it.next();
                listener.onMixVolume(volumeValue, flag);
            }
        }
    }

    public int getToneVolume() {
        return toneVolume;
    }

    synchronized public void addToneVolume() {
        // Tone stays within toneMin to toneMax, one step at a time.
        if (toneVolume >= toneMax) {
            return;
        }
        setToneVolume(toneVolume + toneStep);
    }

    synchronized public void subtractToneVolume() {
        if (toneVolume <= toneMin) {
            return;
        }
        setToneVolume(toneVolume - toneStep);
    }

    /**
     * Worked example: toneVolume is 4 and this is called with 9. The value is clamped to 5, the
     * flag is ADD, setTone(5) goes to the video view, and listeners get onToneVolume(5, ADD).
     */
    public void setToneVolume(int volumeValue) {
        synchronized (this) {
            if (volumeValue > toneMax) {
                volumeValue = toneMax;
            }
            if (volumeValue < toneMin) {
                volumeValue = toneMin;
            }
            PlayStatus.VOLUME_FLAG flag = PlayStatus.VOLUME_FLAG.SET;
            if (toneVolume > volumeValue) {
                flag = PlayStatus.VOLUME_FLAG.SUBTRACT;
            } else if (toneVolume < volumeValue) {
                flag = PlayStatus.VOLUME_FLAG.ADD;
            }
            toneVolume = volumeValue;
            if (mVideoView != null) {
                mVideoView.setTone(volumeValue);
            }
            final Iterator<OnStatusListener> it = onStatusListenerList.iterator();
            while (it.hasNext()) {
                OnStatusListener listener = it.next();
                listener.onToneVolume(volumeValue, flag);
            }
        }
    }


    /**
     * Callbacks run on whichever thread calls PlayStatus, and run under its lock for the
     * synchronized paths, so they should return quickly and must not change the listener list.
     */
    public interface OnStatusListener {
        void onPlay();

        void onPause();

        void onMute();

        void onUnmute();

        void onKaraoke();

        void onVocal();

        void onTrack(int track);

        void onTrackStatus(boolean isMedely, boolean isLearn);

        void onMusicVolume(int volume, VOLUME_FLAG flag);

        void onMicVolume(int volume, VOLUME_FLAG flag);

        void onMixVolume(int volume, VOLUME_FLAG flag);

        void onToneVolume(int volume, VOLUME_FLAG flag);

        /**
         * onRecordBkg and onScoreBkg are fired by changRecord and changScore after the microphone
         * has been switched.
         */
        void onRecordBkg();

        void onScoreBkg();

        void onPrepare(int manualTrack, boolean lastIsPause, boolean lastIsPlay);
    }

    /**
     * The flag is assigned before switchMicrophone because that method reads both flags. Calling
     * this with false while scoring is still on leaves the microphone on. Listeners are notified
     * even when the value does not change.
     */
    public void changRecord(boolean isRecording) {
        this.isRecording = isRecording;
        switchMicrophone();
        final Iterator<OnStatusListener> it = onStatusListenerList.iterator();
        while (it.hasNext()) {
            OnStatusListener listener = it.next();
            listener.onRecordBkg();
        }
    }

    /**
     * 改变评分开关
     * @param isScoring
     */
    public void changScore(boolean isScoring){
        // Mirrors changRecord: the microphone stays on while recording is still true.
        this.isScoring = isScoring;
        switchMicrophone();
        final Iterator<OnStatusListener> it = onStatusListenerList.iterator();
        while (it.hasNext()) {
            OnStatusListener listener = it.next();
            listener.onScoreBkg();
        }
    }

    /**
     * The microphone is open while recording or scoring is on; with GLOBAL_RECORD it stays open from
     * start-up.
     */
    private void switchMicrophone() {
        if (isRecording || isScoring) {
            AudioRecordManager.getInstance().startRecord();
        } else if (!AppConstants.System.GLOBAL_RECORD) {
            AudioRecordManager.getInstance().stopRecord();
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public boolean isScoring() {
        return isScoring;
    }
}
