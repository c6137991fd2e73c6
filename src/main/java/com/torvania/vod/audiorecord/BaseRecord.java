/*
 * Base type for record and playback handlers. Its hooks (init, timer, processPcmBuf,
 * processPcmBuf2, open, release) are empty here and do nothing unless a subclass overrides them.
 * Each instance gets its own single-thread executor when it is constructed.
 */
package com.torvania.vod.audiorecord;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseRecord {

    ExecutorService mExecutorService;
    /**
     * Static and volatile, so every instance shares this one flag and every thread sees its latest
     * value.
     */
    public volatile static boolean isRun = false;
    public boolean isReadOpen = false;
    public boolean isReadClose = false;

    public BaseRecord() {
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    /**
     * 初始化数据
     */
    public void init() {

    }

    /**
     * 分帧间隔，不做操作，子类重写
     */
    public void timer() {

    }

    /**
     * 处理pcm数据，子类去调用
     *
     * @param pcmbuf
     * @param size
     */
    public void processPcmBuf(byte[] pcmbuf, int size) {
    }

    public void processPcmBuf2(byte[] pcmbuf, int size) {
    }


    /**
     * 打开录音或者播放,具体操作也要子类真正实现
     */
    public void open(Object o) {
    }

    public void release() {
    }

}
