/*
 * Sends the device's GET requests to the APM server and acts on the answers. Every call starts
 * from request, which builds the URL and adds mac and projectType. Calls that only need a success
 * signal use CodeCallback, which runs onSuccess when the reply's code is 0. Those successes set
 * the public flags in Apm, start the log upload, or store log settings in log.ini and MMKV. The
 * other calls hand the raw reply to the caller's callback.
 */
package com.ralnevan.common.collect;

import android.content.Context;

import com.ralnevan.common.cfg.Apm;
import com.ralnevan.common.data.JsonData;
import com.ralnevan.common.utils.log.ApmLog;
import com.ralnevan.common.utils.log.logcat.LogIniManager;
import com.ralnevan.common.utils.log.logcat.UploadFileUitls;
import com.ralnevan.core.cfg.ApmConstant;
import com.ralnevan.core.cfg.IMachineParams;
import com.ralnevan.core.okhttp.ApmOkHttpUtils;
import com.ralnevan.core.okhttp.builder.GetBuilder;
import com.ralnevan.core.okhttp.callback.ApmStringCallback;
import com.ralnevan.core.util.ApmMmkvUtils;

import java.util.Map;

import okhttp3.Call;

/**
 * Client of the APM server. The API answers on port 7799 (beside the log upload) under /apm/;
 * every request names the device by mac and project type. The host is the system property
 * apm.host, by default apm.example.
 */
public class InfoApi {

    /**
     * The property is read on every call, so changing it at runtime redirects every later request.
     */
    public static String getHost() {
        return System.getProperty("apm.host", "apm.example");
    }

    public static String getUrl() {
        return "http://" + getHost();
    }

    private static GetBuilder request(String api) {
        Context context = Apm.getApplicationContext();
        return ApmOkHttpUtils.get()
                .url(getUrl() + ":7799/apm/" + api)
                .addParams("mac", Apm.machineParams.getMac(context))
                .addParams("projectType", Apm.machineParams.getProjectType());
    }

    /** Callback for a request whose only result is code 0 = done. */
    private abstract static class CodeCallback extends ApmStringCallback {
        /**
         * Transport errors and non-2xx statuses only reach the log; no caller is told.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            ApmLog.e("InfoApi: " + e.getMessage());
        }

        @Override
        public void onResponse(String response, int id) {
            JsonData jsonData = new JsonData(response);
            // JsonData turns a missing code, or a body that is not a JSON object, into 0. Such a
            // reply therefore also reaches onSuccess.
            if (jsonData.getValueInt("code") == 0) {
                onSuccess(jsonData);
            }
        }

        abstract void onSuccess(JsonData jsonData);
    }

    /** Reports the device's identity and hardware. */
    public static void collectMacInfo() {
        Context context = Apm.getApplicationContext();
        IMachineParams params = Apm.machineParams;
        request("collectMacInfo")
                .addParams("storeId", params.getStorieId())
                .addParams("dognum", params.getDognum())
                .addParams("jregid", params.getJregid(context))
                .addParams("appVersion", params.getAppVersionName(context))
                .addParams("dbVer", params.getDbVer())
                .addParams("updateType", params.updateType())
                .addParams("hardType", params.getHardType())
                .addParams("hardProduct", params.getHardProduct())
                .addParams("hardVer", params.getHardVer())
                .addParams("cpuid", params.getCpuid())
                .build().execute(new CodeCallback() {
                    @Override
                    void onSuccess(JsonData jsonData) {
                        // This flag is only ever set to true here, never reset.
                        Apm.isUploadMac = true;
                    }
                });
    }

    /** Asks to upload the log files; once the server agrees they are uploaded. */
    public static void startUploadLog() {
        request("startUploadLog").build().execute(new CodeCallback() {
            @Override
            void onSuccess(JsonData jsonData) {
                // The flag is set before the upload starts, whether or not the upload later
                // succeeds.
                Apm.isStartUploadLog = true;
                UploadFileUitls.getInstance().uploadLogFile();
            }
        });
    }

    /**
     * Fetches the device's log settings; "data" may hold is_open_always (log.ini) and
     * is_enable_watch, each applied when present.
     */
    public static void getMachineCfg() {
        request("getMachineCfg").build().execute(new CodeCallback() {
            @Override
            void onSuccess(JsonData jsonData) {
                // A reply without a "data" object gives an empty section, so neither setting below
                // changes.
                JsonData data = jsonData.getSection("data");
                if (data.hasKey(LogIniManager.LOGSETKEY.isOpenAlways)) {
                    LogIniManager.setOpenAlways(data.getValueString(LogIniManager.LOGSETKEY.isOpenAlways));
                }
                if (data.hasKey(ApmConstant.MMKV.IS_ENABLE_WATCH)) {
                    // optBoolean accepts true or the string "true", in any letter case. Any other
                    // value stores false.
                    ApmMmkvUtils.getKv().encode(ApmConstant.MMKV.IS_ENABLE_WATCH, data.getValueBoolean(ApmConstant.MMKV.IS_ENABLE_WATCH));
                }
            }
        });
    }

    /** Answers the server's time in epoch seconds. */
    public static void getServerTime(ApmStringCallback callback) {
        // The callback gets the raw reply text, and the caller parses it.
        request("getServerTime").build().execute(callback);
    }

    /** Answers {"code":0,"data":{"targetMac":..,"isConnect":"true",..,"isRunLog":..}}. */
    public static void pollingStatusCfg(boolean isLogSocketRunning, ApmStringCallback callback) {
        // The boolean is sent as the text "true" or "false". jpushId is whatever ApmConstant holds
        // at call time.
        request("pollingStatusCfg")
                .addParams("jpushId", ApmConstant.jpushId)
                .addParams("isLogSocketRunning", String.valueOf(isLogSocketRunning))
                .build().execute(callback);
    }

    public static void reportCrashInfo(Map<String, String> params, ApmStringCallback callback) {
        GetBuilder builder = request("reportCrashInfo");
        // The entries go into the same LinkedHashMap as mac and projectType. A "mac" or
        // "projectType" key in params replaces the device's value, and keeps its position in the
        // query.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addParams(entry.getKey(), entry.getValue());
        }
        builder.build().execute(callback);
    }

    /**
     * The reply is not used; only failures show up in the log.
     */
    public static void reportErrorInfo(String message, String type) {
        request("reportErrorInfo")
                .addParams("message", message)
                .addParams("type", type)
                .build().execute(new CodeCallback() {
                    @Override
                    void onSuccess(JsonData jsonData) {
                    }
                });
    }

    /** Answers {"code":0,"isRepeatJid":"true|false"}: whether another device has this JPush id. */
    public static void selectJpushid(String jpushId, ApmStringCallback callback) {
        request("selectJpushid").addParams("jpushId", jpushId).build().execute(callback);
    }
}
