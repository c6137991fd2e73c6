/*
 * Plays short sound effects through static SoundPool instances. Samples in soundPool are played by
 * an id looked up in soundPoolMap or, for files, loaded on first use and cached by path in
 * pathSoundMap. Both playSound variants queue their work on one single-thread executor, so their
 * tasks run in call order. playTempSound builds a fresh one-stream pool per call on a separate
 * thread pool, replacing the previous one. onDestroy releases both pools and empties both caches.
 */
package com.torvania.vod.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.torvania.vod.utils.threadfactory.ThreadFactory;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * app内播放音效
 */

public class SoundUtil {
    /**
     * Long-lived pool whose sample ids are stored in soundPoolMap and pathSoundMap.
     */
    private static SoundPool soundPool;
    /**
     * Pool replaced on each playTempSound call.
     */
    private static SoundPool soundPoolTemp;
    private static int[] soundIds;
    private static Context mContext;
    private static AudioManager mgr;
    private static ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Maps a caller's sound type to a sample id in soundPool.
     */
    private static HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();
    /**
     * Maps a file path to its loaded sample id, so each file is loaded once.
     */
    private static HashMap<String, Integer> pathSoundMap = new HashMap<String, Integer>();

    private SoundUtil() {
        initUtil();
    }

    private void initUtil() {
    }

    public static SoundUtil getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 播放音效
     * @param soundType 音效文件
     * @param loop      0:不循环，-1：无限循环
     */
    public static void playSound(final int soundType, final int loop) {
        // Sound types with no mapped sample are ignored.
        if (soundPoolMap.get(soundType) == null) {
            return;
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                soundPool.play(soundPoolMap.get(soundType), 1, 1, 1, loop, 1);
            }
        });
    }

    public static void playSound(String path, final int loop) {
        if (!new File(path).exists()) {
            return;
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Volume follows the music stream level, e.g. level 6 of max 15 plays both
                // channels at 0.4.
                float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                float volumnRatio = streamVolumeCurrent / streamVolumeMax;
                Integer soundId = pathSoundMap.get(path);
                if (soundId == null) {
                    // The latch blocks this worker until SoundPool reports the load result, so the
                    // sample is played only after loading finishes; while it waits, later tasks on
                    // the single-thread executor are held back.
                    final CountDownLatch latch = new CountDownLatch(1);
                    final int[] loadStatus = new int[1];
                    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                            loadStatus[0] = status;
                            latch.countDown();
                        }
                    });
                    soundId = soundPool.load(path, 1);
                    // A returned id of 0 is treated as a failed load, and the task ends without
                    // playing.
                    if (soundId == 0) {
                        return;
                    }
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        return;
                    }
                    // A non-zero status means the load failed, so the sample is unloaded and not
                    // cached, which lets a later call try again.
                    if (loadStatus[0] != 0) {
                        soundPool.unload(soundId);
                        return;
                    }
                    pathSoundMap.put(path, soundId);
                }
                soundPool.play(soundId, volumnRatio, volumnRatio, 1, loop, 1);
            }
        });
    }

    public static void playTempSound(final String path) {
        if (!new File(path).exists()) {
            return;
        }
        ThreadFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                // Only one temp pool exists at a time; the previous one is released before it is
                // replaced.
                if (soundPoolTemp != null) {
                    soundPoolTemp.release();
                }
                soundPoolTemp = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
                soundPoolTemp.load(path, 1);
                soundPoolTemp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // Plays id 1 rather than the sampleId passed in, with loop 0 so the sound
                        // plays once.
                        soundPool.play(1, 1, 1, 0, 0, 1);
                    }
                });

            }
        });
    }

    public static void playTempSound(final int resid) {
        // A resource cannot be loaded without a context, so the call is ignored.
        if (mContext == null) {
            return;
        }
        ThreadFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                if (soundPoolTemp != null) {
                    soundPoolTemp.release();
                }
                soundPoolTemp = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
                soundPoolTemp.load(mContext, resid, 1);
                soundPoolTemp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        soundPool.play(1, 1, 1, 0, 0, 1);
                    }
                });

            }
        });
    }

    /**
     * 释放soundpool
     */
    public static void onDestroy() {
        // Pools are released and id caches cleared together, so no cached id points into a
        // released pool.
        if (soundPool != null) {
            soundPool.release();
        }
        if (soundPoolTemp != null) {
            soundPoolTemp.release();
        }

        soundPoolMap.clear();
        pathSoundMap.clear();
    }

    private static final class Holder {
        /**
         * The JVM creates the instance once, on the first getInstance call.
         */
        private static final SoundUtil INSTANCE = new SoundUtil();
    }
}
