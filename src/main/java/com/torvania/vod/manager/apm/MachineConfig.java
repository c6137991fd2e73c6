/*
 * Supplies the monitoring library's machine settings: the log root directory from PathConstants,
 * JPush switched on, and a Matrix switch.
 */
package com.torvania.vod.manager.apm;

import com.ralnevan.core.cfg.ApmConstant;
import com.ralnevan.core.cfg.IMachineConfig;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.utils.MmkvUtils;

public class MachineConfig extends IMachineConfig {

    private boolean isEnableMatrix = false;

    public MachineConfig() {
        // The Matrix switch is read from MMKV only here, so a changed flag affects only
        // MachineConfig objects created later; it is off when the key is absent.
        isEnableMatrix = MmkvUtils.getKv().decodeBool(ApmConstant.MMKV.IS_ENABLE_APM, false);
    }

    /**
     * 日志根目录
     */
    @Override
    public String getRootDir() {
        return PathConstants.PATH_SDCARD_ROOT;
    }

    /**
     * 是否启动Matrix插件
     */
    @Override
    public boolean enableMatrix() {
        return isEnableMatrix;
    }

    /**
     * 是否开启Jpush
     */
    @Override
    public boolean enableJpush() {
        return true;
    }

}
