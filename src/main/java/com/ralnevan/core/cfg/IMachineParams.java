/*
 * Supplies device and deployment identity values. Subclasses must implement getJregid, getDbVer,
 * getDognum, getStorieId and updateType. The other getters default to system utility calls or
 * android.os.Build fields and can be overridden.
 */
package com.ralnevan.core.cfg;

import android.content.Context;
import android.os.Build;

import com.ralnevan.core.util.ApmDateUtil;
import com.ralnevan.core.util.ApmSystemUtil;
import com.ralnevan.core.util.ApmVersionUtil;

public abstract class IMachineParams {
    //推送注册ID
    public abstract String getJregid(Context pCtx);

    //数据库版本
    public abstract String getDbVer();

    //加密狗序列号
    public abstract String getDognum();

    //门店编号
    public abstract String getStorieId();

    //日志文件名前缀
    public String getLogNamingPerfix() {
        return "log";
    }


    //版本更新类型
    public abstract String updateType();

    //设备mac地址
    public String getMac(Context pCtx){
        return ApmSystemUtil.gethMac(pCtx);
    }

    //项目类型
    public String getProjectType() {
        return ApmVersionUtil.getProjectType();
    }

    //app versionName 软件版本号
    public String getAppVersionName(Context pCtx) {
        return ApmVersionUtil.getAppVersionName(pCtx);
    }

    //设备类型
    public String getHardType(){
        // Joins brand and model with a hyphen, so brand X and model Y give X-Y; getHardProduct
        // joins product and primary ABI with an underscore instead.
        return Build.BRAND+"-"+Build.MODEL;
    }

    //硬件型号
    public String getHardProduct(){
        return Build.PRODUCT+"_"+Build.CPU_ABI;
    }

    //获取CPUID
    public String getCpuid(){
        return ApmSystemUtil.getCPUSerial();
    }

    //获取硬件版本
    public String getHardVer() {
        // Formats Build.TIME, the build timestamp in epoch milliseconds, rather than any hardware
        // revision value.
        return ApmDateUtil.getDateTimeFormat(Build.TIME, null);
    }

}
