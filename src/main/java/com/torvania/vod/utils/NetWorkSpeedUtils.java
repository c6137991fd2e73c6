/*
 * Samples received-byte counters on a timer and turns the change into a download speed string that
 * is posted as EventMsgNetSpeed. startShowNetSpeed records a baseline count and time, then a Timer
 * calls showNetSpeed every 500 ms on its own thread. Each call divides the bytes gained by the
 * time elapsed and moves the baseline forward. stopShowNetSpeed cancels the timer, and
 * startShowNetSpeed always calls it first, so only one timer runs at a time.
 */
package com.torvania.vod.utils;

import android.annotation.SuppressLint;
import android.net.TrafficStats;

import com.torvania.vod.MyApplication;
import com.torvania.vod.data.eventbusmsg.EventMsgNetSpeed;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.utils.log.KLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 网络网速工具类
 */

public class NetWorkSpeedUtils {

    private NetWorkSpeedUtils() {}

    private static final class Holder {

        private static final NetWorkSpeedUtils INSTANCE = new NetWorkSpeedUtils();
    }

    public static NetWorkSpeedUtils getInstance() {
        return NetWorkSpeedUtils.Holder.INSTANCE;
    }

    private Timer timer;

    private TimerTask task;

    /**
     * 记录上次总接收流量值
     */
    private long lastTotalRxBytes = 0;

    /**
     * 记录上次统计时间戳
     */
    private long lastTimeStamp = 0;

    /**
     * 获取当前网络值
     */
    private long getTotalRxBytes() {
        // Returns 0 when per-UID statistics are unsupported; otherwise returns the device-wide
        // received total in KB, and integer division drops any remainder below 1 KB.
        return TrafficStats.getUidRxBytes(MyApplication.getInstance().getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes()/1024);//转为KB
    }

    /**
     * 显示网速
     */
    @SuppressLint("DefaultLocale")
    private void showNetSpeed() {
        long nowTotalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        // Two samples in the same millisecond would divide by zero; returning early keeps the old
        // baseline, so the next tick measures a longer window.
        if (nowTimeStamp - lastTimeStamp == 0) {
            return;
        }
        // KB gained times 1000 over elapsed ms gives KB/s. For example, 768 KB in 500 ms gives
        // 1536, shown as 1.5 Mb/s, while 512 KB in 500 ms gives 1024, which is not above 1024 and
        // shows as 1024 Kb/s.
        long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换
        String res = "";
        if (speed > 1024) {
            res = String.format("%.1f Mb/s", speed * 1.0 / 1024);
        } else {
            res = String.format("%d Kb/s", speed);
        }
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
        KLog.d("showNetSpeed: speed = " + res + "  lastTotalRxBytes = " + lastTotalRxBytes);
        EventBusManager.post(new EventMsgNetSpeed(res));
    }

    /**
     * 开始显示网速
     */
    public void startShowNetSpeed() {
        stopShowNetSpeed();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                showNetSpeed();//执行定时任务
            }
        };
        //启动计时器
        lastTotalRxBytes = getTotalRxBytes();
        lastTimeStamp = System.currentTimeMillis();
        KLog.d("startShowNetSpeed: lastTotalRxBytes = " + lastTotalRxBytes );
        if (null != timer && null != task) {
            try {
                timer.schedule(task, 100, 500);//表示任务时间隔500毫秒
            } catch (Exception e) {
                KLog.e("schedule error = " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止显示网速
     */
    public void stopShowNetSpeed() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != task) {
            task.cancel();
            task = null;
        }
        KLog.d("stopShowNetSpeed: lastTotalRxBytes = " + lastTotalRxBytes);
    }
}
