/*
 * Per-device feature switches. Subclasses must supply the Matrix and JPush switches and the root
 * log directory, while location, periodic upload and capture have defaults that can be overridden.
 */
package com.ralnevan.core.cfg;

import android.text.TextUtils;

import com.ralnevan.core.util.ApmMmkvUtils;

public abstract class IMachineConfig {
    //是否开启Matrix
    public abstract boolean enableMatrix();

    //是否开启极光推送
    public abstract boolean enableJpush();

    //父日志目录
    public abstract String getRootDir();

    /**
     * 是否开启位置信息
     *
     * @return
     */

    public boolean enableLocation() {
        return true;
    }

    /**
     * 是否开启定时上传服务器
     *
     * @return
     */
    public boolean enableLoopServer() {
        return true;
    }

    /**
     * 获取定时上传服务器的时间
     *
     * @return
     */
    public int setLoopServerTime() {
        // Returns milliseconds: 60000 when the push ID is empty or "0", or when the stored
        // isRepeatJid flag is "true" (its default when unset); otherwise 300000.
        if (TextUtils.isEmpty(ApmConstant.jpushId) || TextUtils.equals(ApmConstant.jpushId, "0") || ApmMmkvUtils.getKv().getString("isRepeatJid", "true").equals("true")) {//分钟
            return 1000 * 60;
        } else {
            return 1000 * 60 * 5;
        }
    }

    /**
     * 是否开启抓拍功能
     *
     * @return
     */

    public boolean enableCropFunction() {
        return false;
    }
}
