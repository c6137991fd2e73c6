/*
 * Reports device identity to the monitoring library, mostly from AppConstants.System. getDognum
 * and getStorieId both return the store id, and the MAC comes from the constant rather than from
 * the passed Context. The JPush registration id is looked up on each call, while the app version
 * and database version are fixed strings.
 */
package com.torvania.vod.manager.apm;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.ralnevan.core.cfg.IMachineParams;
import com.torvania.vod.data.constants.AppConstants;

public class MachineParams extends IMachineParams {

    @Override
    public String getDognum() {
        return AppConstants.System.STORE_ID;
    }

    @Override
    public String getStorieId() {
        return AppConstants.System.STORE_ID;
    }

    @Override
    public String updateType() {
        return AppConstants.System.SOFT_TYPE;
    }

    @Override
    public String getJregid(Context context) {
        return JPushInterface.getRegistrationID(context);
    }

    @Override
    public String getMac(Context context) {
        return AppConstants.System.MAC_ADDRESS;
    }

    @Override
    public String getProjectType() {
        return AppConstants.System.APP_TYPE;
    }

    @Override
    public String getAppVersionName(Context context) {
        return "1.0.28.13";
    }


    @Override
    public String getDbVer() {
        return "0";
    }
}
