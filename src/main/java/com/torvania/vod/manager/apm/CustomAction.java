/*
 * Handles custom commands passed in by the monitoring library: doAction logs the raw command text
 * and reads its "cmd" field as JSON, without using the message callback.
 */
package com.torvania.vod.manager.apm;

import com.ralnevan.core.cfg.ICustomAction;
import com.ralnevan.core.cfg.IMessageCallback;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.utils.log.KLog;

public class CustomAction implements ICustomAction {

    @Override
    public void doAction(String cmd, IMessageCallback messageCallback) {
        KLog.i("APM: 收到自定义命令: " + cmd);
        new JsonData(cmd).getValueString("cmd");
    }

}
