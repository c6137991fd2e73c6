/*
 * Singleton that captures 48 kHz stereo 16-bit PCM on a background thread and passes each chunk
 * read to every registered AudioRecordListener, optionally playing it back through an AudioTrack.
 * startRecord spawns the thread only when none is running; stopRecord sets a stop flag that the
 * loop polls, after which the thread releases its AudioRecord and AudioTrack and clears its own
 * reference. "open" and "close" state broadcasts bracket a session when recording support is
 * enabled. On a capture exception the thread releases its resources, broadcasts "close" and calls
 * the IRecordDevice error callback.
 */
package com.torvania.vod.record;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.torvania.vod.MyApplication;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.utils.log.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioRecordManager {
    private Thread recordThread = null;
    private boolean StopThread = false;
    private final boolean mbOpensl = false;
    /**
     * Turns on local playback of captured audio; startRecord sets it when GLOBAL_RECORD is on.
     */
    private boolean mbPlayAudio = false;
    private volatile boolean mRecording = false;
    private IRecordDevice mIRecordDevice = null;

    public static final String AUDIO_STATE="com.torvania.vod.AUDIO_STATE";

    private static volatile AudioRecordManager mInstance = null;
    private List<AudioRecordListener> listListener =new CopyOnWriteArrayList<AudioRecordListener>();
    /**
     * Double-checked locking: the volatile instance lets callers skip the lock once construction
     * is visible.
     */
    public static AudioRecordManager getInstance(){
        if(mInstance==null){
            synchronized(AudioRecordManager.class){
                if(mInstance==null){
                    mInstance = new AudioRecordManager();
                }
            }
        }
        return mInstance;
    }

    public IRecordDevice getmIRecordDevice() {
        return mIRecordDevice;
    }

    public void setmIRecordDevice(IRecordDevice mIRecordDevice) {
        this.mIRecordDevice = mIRecordDevice;
    }

    public boolean isRecording()
    {
        return mRecording;
    }

    public void startRecord() {
        // Returns without doing anything unless at least one of the two record flags is enabled.
        if(!AppConstants.System.GLOBAL_RECORD && !AppConstants.System.SUPPORT_RECORD)
            return ;
        // The stop flag is cleared before the running-thread check, so calling this while a
        // stopping thread is still looping keeps that thread capturing.
        StopThread = false;
        if(AppConstants.System.GLOBAL_RECORD)
            mbPlayAudio = true;
        if (recordThread != null)
            return;
        // Set before the thread starts, so isRecording reports true straight away.
        mRecording = true;
        recordThread = new Thread(new recordRunnable());
        recordThread.setName("AudioRecordManager");
        recordThread.start();
    }

    public void stopRecord() {
        mRecording = false;
        StopThread = true;
        if(recordThread == null)
            return;
        // Does not wait for the thread; it exits after its current read returns and sees the stop
        // flag.
        sendAudioBoradCast("close");

    }

    public class recordRunnable implements Runnable {
        /**
         * getDevices and setPreferredDevice need API 23, hence the annotation.
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void run() {
            sendAudioBoradCast("open");
            KLog.i(  "开始原生方式录音");
            AudioRecord audioRecord = null;
            AudioTrack audioTrack = null;
            try {
                // Rounds half the minimum size up to a multiple of 160 and then doubles it; for
                // example, a minimum of 7000 gives 3500, rounds to 3520, and yields 7040 bytes.
                int minBufferSize = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT) / 2;
                if (minBufferSize % 160 != 0) {
                    minBufferSize += (160 - minBufferSize % 160);
                }
                minBufferSize = minBufferSize * 2;
                // GLOBAL_RECORD selects the voice-communication source; otherwise the plain
                // microphone is used.
                int source = AppConstants.System.GLOBAL_RECORD ? MediaRecorder.AudioSource.VOICE_COMMUNICATION : MediaRecorder.AudioSource.MIC;
                audioRecord = new AudioRecord(source, 48000, AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT, minBufferSize);

                AudioManager mAudioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                if (mAudioManager != null) {
                    // Prefers the first built-in microphone found; if there is none, the system
                    // default input stays in use.
                    AudioDeviceInfo[] deviceInfos = mAudioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
                    for (int i = 0; i < deviceInfos.length; i++) {
                        if (deviceInfos[i].getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                            audioRecord.setPreferredDevice(deviceInfos[i]);
                            break;
                        }
                    }
                }
                audioRecord.startRecording();
                audioTrack = null;
                if (AudioRecordManager.this.mbPlayAudio) { // 是否需要本地播放
                    // Playback buffer uses the same halve, round to 160 and double rule as the
                    // capture buffer.
                    int trackBufferSize = AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_STEREO,
                            AudioFormat.ENCODING_PCM_16BIT);
                    trackBufferSize = trackBufferSize / 2;
                    if (trackBufferSize % 160 != 0) {
                        trackBufferSize += (160 - trackBufferSize % 160);
                    }
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_IN_STEREO,
                            AudioFormat.ENCODING_PCM_16BIT, trackBufferSize * 2, AudioTrack.MODE_STREAM);
                    audioTrack.play();
                }
                // Read buffer matches the recording buffer size and is reused on every read.
                byte[] rawPCM = new byte[minBufferSize];

                while (!StopThread) {
                    int read = audioRecord.read(rawPCM, 0, rawPCM.length);
                    // Skips empty reads and AudioRecord.ERROR so listeners only get real data.
                    if (read != 0 && read != AudioRecord.ERROR) {
                        // Cloned because rawPCM is overwritten by the next read; listeners get the
                        // full-length copy, with read marking how many bytes are valid.
                        byte[] buffer = rawPCM.clone();
                        sendData(buffer, read);
                        if (AudioRecordManager.this.mbPlayAudio && audioTrack != null) {
                            // Copies only the bytes actually read, so playback never includes
                            // stale data from an earlier read.
                            byte[] audioData = new byte[read];
                            System.arraycopy(rawPCM, 0, audioData, 0, read);
                            audioTrack.write(audioData, 0, audioData.length);
                        }
                    }
                }
                audioRecord.release();

                // The track exists only when playback was enabled at start, so this check matches
                // how it was created.
                if (AudioRecordManager.this.mbPlayAudio && audioTrack != null) {
                    audioTrack.release();

                }
            } catch (Exception e) {
                e.printStackTrace();
                if (audioRecord != null) {
                    audioRecord.release();
                }
                if (audioTrack != null) {
                    audioTrack.release();
                }
                // Marks recording as stopped and announces "close" itself, because stopRecord may
                // never be called after a failure.
                mRecording = false;
                sendAudioBoradCast("close");
                if (mIRecordDevice != null) {
                    mIRecordDevice.error();
                }
            }
            // Runs on both the normal and the failure path, so a later startRecord can spawn a
            // fresh thread.
            recordThread = null;
        }
    }

    private void sendData(byte[] data,int size) {
        // The list is copy-on-write, so registering during a send does not disturb the loop.
        if(listListener.size() == 0)return;
        // Listeners run on the recording thread, so a slow listener delays the next read.
        for (AudioRecordListener audioRecordListener : listListener) {
            audioRecordListener.receiveData(data,size);
        }
    }

    public void regeditListener(AudioRecordListener listener){
        // Ignores duplicates, so each listener is called at most once per chunk.
        if(listListener.contains(listener))
            return;
        listListener.add(listener);
    }

    public void unregeditListener(AudioRecordListener listener){
        // Does nothing when the listener was never registered.
        if(!listListener.contains(listener))
            return;
        listListener.remove(listener);
    }

    /**
     * Only error() is invoked here, from the capture thread's failure path.
     */
    public interface IRecordDevice {
        void open();

        void error();
    }

    public void sendAudioBoradCast(String state){
        // Broadcasts only when SUPPORT_RECORD is on; the "state" extra carries "open" or "close"
        // from this class.
        if(AppConstants.System.SUPPORT_RECORD){
            Intent intent=new Intent();
            intent.setAction(AUDIO_STATE);
            intent.putExtra("state",state);
            MyApplication.getInstance().sendBroadcast(intent);
            KLog.i( "audiostates============="+state);
        }
    }

}
