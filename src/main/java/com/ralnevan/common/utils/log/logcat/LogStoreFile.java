/*
 * Captures this process's logcat output into a per-device log file and runs background
 * housekeeping around it. startCollectLog starts a capture thread that waits for a believable
 * clock, opens a dated or undated file and copies each logcat chunk into it, optionally sampling
 * CPU load and forwarding the text to listeners. The same call starts a HandlerThread whose
 * message 100 repeats every 2 seconds. Each tick polls the server for remote log-socket settings,
 * uploads stored crash reports, and restarts capture when the current file is gone or nothing was
 * written for five minutes. The two threads share logRun, lastWriteLog and releaseTime.
 * setMachineParams and setMachineConfigs must run before startCollectLog, because file names and
 * the poll gate read them.
 */
package com.ralnevan.common.utils.log.logcat;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;

import cn.jpush.android.api.JPushInterface;

import com.ralnevan.common.cfg.Apm;
import com.ralnevan.common.collect.InfoApi;
import com.ralnevan.common.data.JsonData;
import com.ralnevan.common.manager.WatchManager;
import com.ralnevan.common.socket.LogSockect;
import com.ralnevan.common.utils.log.ApmLog;
import com.ralnevan.core.cfg.ApmConstant;
import com.ralnevan.core.cfg.IMachineConfig;
import com.ralnevan.core.cfg.IMachineParams;
import com.ralnevan.core.okhttp.callback.ApmStringCallback;
import com.ralnevan.core.util.ApmDateUtil;
import com.ralnevan.core.util.ApmFileUtil;
import com.ralnevan.core.util.ApmMmkvUtils;
import com.ralnevan.core.util.ApmSpUitls;
import com.ralnevan.core.util.ApmSystemUtil;
import com.ralnevan.core.util.ApmZipUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 功能：日志抓取与存储
 */

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class LogStoreFile {
    /**
     * Name of the file the capture thread opened most recently; getCurLogFilePath joins it to the
     * log directory, and it stays empty until the first open.
     */
    private String curFileLogName = "";
    private static LogStoreFile instance;
    /**
     * Last CPU percentage handed to listeners; only readings in (0.2, 1.0] replace it, so a
     * reading of 0.35 stores 35 while 0.1 or -1 keeps the previous value.
     */
    private int cpuUsageRate = 0;
    private static boolean isAlwaysOpen;
    /**
     * Running count and sum of CPU readings; both reset after every 30th sample, when the average
     * is logged.
     */
    private double cpuCount = 0;
    private double cpuSum = 0;
    /**是否采集日志*/
    private volatile boolean logRun = false;


    /**
     * Undated file name, prefix_mac.txt, built by setMachineParams; it is used while the clock is
     * not trusted, and the deletion routines leave it alone.
     */
    static String defaultFileName = "";



    /**计算的开始时间*/
    static long releaseTime = 1619323200000L;

    private int countPrint = 0;
    /**
     * When true, the capture loop samples /proc/stat after every chunk; stopping and the watchdog
     * restart clear it.
     */
    private boolean isCaclCpu = false;
    private Thread logThread = null;
    /**
     * Called on the capture thread, in insertion order, once per chunk read.
     */
    private List<onLogListener> logListener = new ArrayList<onLogListener>();


    HashMap<String, String> pathWhiteListMap = new HashMap<String, String>() {
    };
   /**
    * Number of 2-second waits spent checking the clock; the loop allows values 0 to 10, so at most
    * 11 sleeps, about 22 seconds.
    */
   int waitTimeSync =0;

    /**
     * elapsedRealtime of the last chunk written; the watchdog compares it with checkInterval.
     */
    volatile  long lastWriteLog = 0;
    /**
     * Watchdog limit: 5 × 60 × 1000 = 300000 ms without a write forces a restart.
     */
    long checkInterval =5 *60 * 1000;
    /**是否已开始清理日志*/
    volatile  boolean isClearLog = false;

    /**
     * Supplies the log file prefix; static, so it is shared by the static naming helpers.
     */
    private static IMachineParams machineParams;
    /**
     * Read on every handler tick via enableLoopServer, so it must be set before the first tick,
     * which comes 500 ms after startCollectLog.
     */
    private IMachineConfig machineConfigs;
    private volatile boolean checkRun = true;
    /**
     * Lets only the first capture start log the process id.
     */
    private volatile  boolean isFirstStart = false;
    /**
     * Server time in seconds; the capture thread stores it in MMKV as milliseconds before
     * requesting a fresh value.
     */
    private long transferServerTime = 0;
    /**
     * Handler on LogCheckThread; both are created once, and message 100 reposts itself every 2
     * seconds.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    private ConcurrentHashMap<String, Long> taskMap = new ConcurrentHashMap<>();
    /**
     * elapsedRealtime deadline for the next server poll; set to now on start so the first tick
     * polls.
     */
    private volatile long pollServerTime;
    /**
     * elapsedRealtime deadline for the next watchdog check, pushed 5 minutes ahead after each
     * check.
     */
    private volatile long checkLogTime;


    /**
     * Deadline for the next crash upload pass: 5 s after start, then 60 s or 5 min after a failed
     * upload.
     */
    private volatile long uploadCrashTime;
    /**
     * Decremented by every failed crash upload callback; while it stays above zero, a first
     * failure reschedules after 60 s instead of 5 min.
     */
    private volatile int uploadCrashRetryCent =3;
    /**
     * True once an upload pass has begun; it blocks new passes until a failure callback clears it.
     */
    private volatile boolean isUploadCrash =false;

    /**
     * Receives each chunk decoded as UTF-8 and the current CPU percentage, on the capture thread.
     */
    public interface onLogListener {
        void onLogCallMsg(String msg, double cpu_rate);
    }


    private LogStoreFile() {

    }

    /**
     * Lazily builds the single instance, taking the class lock only while the instance is still
     * null.
     */
    public static LogStoreFile getInstance() {
        if (instance == null) {
            synchronized (LogStoreFile.class) {
                if (instance == null) {
                    instance = new LogStoreFile();
                }
            }
        }
        return instance;
    }

    /**
     * Builds defaultFileName from the prefix and the device MAC; for example, prefix "app" and MAC
     * "aa" give "app_aa.txt". It dereferences params, so null is not accepted.
     */
    public void setMachineParams(IMachineParams params) {
          machineParams = params;
          defaultFileName = machineParams.getLogNamingPerfix() + "_" + ApmSystemUtil.gethMac(Apm.getApplicationContext()) + ".txt";
    }
    public void setMachineConfigs(IMachineConfig configs) {
          machineConfigs = configs;
    }

    public static void setIsAlwaysOpen(boolean alwaysOpen) {
           isAlwaysOpen = alwaysOpen;
    }

    /**
     * Expects seconds; it is multiplied by 1000 when stored.
     */
    public void setTransferServerTime(long serverTime) {
        transferServerTime = serverTime;
    }


    /**
     * 功能：开始采集日志
     */

    public void startCollectLog() {
        // Set before any thread check, so a capture thread that is still alive keeps looping and
        // only the deadlines below are reset.
        logRun = true;
        // A new capture thread is created only when none exists or the old one has terminated.
        if(logThread == null || logThread.getState() == Thread.State.TERMINATED) {
            logThread  = new Thread() {

                @Override
                public void run() {
                    if (transferServerTime > 0) {
                        ApmMmkvUtils.getKv().encode(ApmConstant.MMKV.APM_SERVER_TIME, transferServerTime * 1000L);
                    }
                    // The callback updates syncTime, releaseTime and the MMKV value; releaseTime
                    // is also read by the clock wait further down.
                    InfoApi.getServerTime(new ApmStringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ApmLog.d("=========="+e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            ApmLog.d("=========="+response);
                            try {
                                String time = response;
                                // Drops the fractional part of the seconds value; "12345.678"
                                // becomes 12345, stored as 12345000 ms.
                                if(time.indexOf(".") != -1) {
                                    time = time.substring(0, time.indexOf("."));
                                }
                                syncTime = Long.valueOf(time) * 1000L;
                                releaseTime = syncTime;
                                ApmLog.d("=========="+syncTime);
                                ApmMmkvUtils.getKv().encode(ApmConstant.MMKV.APM_SERVER_TIME, Long.valueOf(time) * 1000L);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // A stored server time above zero becomes the baseline that the clock check
                    // compares against.
                    long apm_server_time = ApmMmkvUtils.getKv().decodeLong(ApmConstant.MMKV.APM_SERVER_TIME, 0L);
                    if (ApmMmkvUtils.getKv().decodeLong(ApmConstant.MMKV.APM_SERVER_TIME, 0) > 0) {
                        releaseTime = apm_server_time;
                    }
                    // checkSdcard may block this thread for up to 15 seconds and can change the
                    // log directory root before it is used below.
                    if (ApmConstant.isCheckMnt) {
                        checkSdcard();
                    }
                    WatchManager.getInstance().startWatch();


                    // Creates the log directory if it is missing; if it still does not exist, the
                    // thread ends without capturing.
                    if (!ApmFileUtil.fileIsExists(ApmConstant.PATH.PATH_SDCARD_LOG)) {
                        ApmFileUtil.makeRootDirectory(ApmConstant.PATH.PATH_SDCARD_LOG);
                        if (!ApmFileUtil.fileIsExists(ApmConstant.PATH.PATH_SDCARD_LOG)) {
                            ApmLog.e("日志文件目录不存==="+ApmConstant.PATH.PATH_SDCARD_LOG);
                            return;
                        }
                    }
                    waitTimeSync =0;
                    FileOutputStream fos = null;
                    InputStream in = null;
                    try {
                        countPrint = 0;
                        int pid = android.os.Process.myPid();
                        if (!isFirstStart) {
                            Log.e("writelog", "read pid===:" + pid);
                        }
                        isFirstStart = true;
                        // From Android N, logcat filters by --pid itself; older versions pipe all
                        // of logcat through grep on the pid text.
                        String cmd1 = "logcat --pid=" + pid;
                        String cmd2 = "logcat |grep " + pid;
                        String[] cmdRun = cmd1.split(" ");
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            // The pipe needs a shell: exec alone would hand "|grep" to logcat as an argument.
                            cmdRun = new String[]{"sh", "-c", cmd2};
                        }
                        Process logcatProcess = Runtime.getRuntime().exec(cmdRun);
                        try {
                            // Diagnostic only: runs "logcat -g" and logs up to 300 bytes of its
                            // error and standard output; failures here do not stop capture.
                            String checkCmd = "logcat -g";
                            Process checkProcess = Runtime.getRuntime().exec(checkCmd);

                            InputStream errorStream = checkProcess.getErrorStream();
                            byte[] buf = new byte[300];
                            if (errorStream.read(buf) != -1) {
                                ApmLog.e("checkSd eror=======" + new String(buf, "UTF-8"));
                            }
                            if (checkProcess.getInputStream().read(buf) != -1) {
                                ApmLog.e("checkSd success=======" + new String(buf, "UTF-8"));
                            }

                        } catch (IOException e) {
                            ApmLog.e("checkSd===" + e.getMessage());
                            e.printStackTrace();
                        }

                        in = logcatProcess.getInputStream();
                        if (in == null) {
                            return;
                        }
                        // Waits until the device clock is within 259200000 ms (72 hours) of
                        // releaseTime, so getLogFileName adds the date; after 11 failed checks it
                        // goes on with the undated name.
                        while (waitTimeSync <=  10) {
                            if (Math.abs(System.currentTimeMillis() - releaseTime) < 259200000) {
                                Log.d("writelog", "时间正确==" + System.currentTimeMillis());
                                break;
                            }
                            waitTimeSync +=1;
                            Thread.sleep(2000);
                        }
                        String logFileName = getLogFileName(machineParams.getLogNamingPerfix());
                        curFileLogName = logFileName;
                        File file = new File(ApmConstant.PATH.PATH_SDCARD_LOG + logFileName);
                        // getFileSize returns megabytes; a file at 500 MB or more is logged to the
                        // deletion record, then removed before reopening.
                        if (file.exists() && getFileSize(file) >= 500) {
                            recordDeleteLog(file);
                            file.delete();
                            Log.d("writelog", "==当前日志超过500M");
                        }
                        // The undated default file is truncated once it reaches 100 MB; every
                        // other case appends to the existing file.
                        if (TextUtils.equals(logFileName, defaultFileName) && file.exists() && getFileSize(file) >= 100) {
                            fos = new FileOutputStream(ApmConstant.PATH.PATH_SDCARD_LOG + logFileName, false);
                        } else {
                            fos = new FileOutputStream(ApmConstant.PATH.PATH_SDCARD_LOG + logFileName, true);
                        }
                        Log.d("writelog", "日志文件创建成功==" + logFileName);
                        // 6144-byte read buffer.
                        byte[] buffer = new byte[4096 + 2048];

                        while (logRun) {
                            // Blocks until logcat produces output; -1 means end of stream,
                            // answered by a 1-second sleep while logRun stays true.
                            int read = in.read(buffer);
                            if (-1 != read) {
                                // Refreshes the watchdog timestamp before writing, so only a stall
                                // in reading triggers a restart.
                                lastWriteLog =SystemClock.elapsedRealtime();
                                fos.write(buffer, 0, read);
                                fos.flush();
                                if (isCaclCpu) {
                                    // Each sample reads /proc/stat twice and sleeps 20 ms per line
                                    // on the first pass, which slows the loop.
                                    double cpu_rate = getCPURateDesc_All();
                                    if (cpu_rate > 0.2 && cpu_rate <= 1.0) {
                                        cpuUsageRate = (int) (cpu_rate * 100);
                                    }
                                    cpuCount++;
                                    // On the 30th sample the reading is added first, so the logged
                                    // average covers exactly 30 readings.
                                    if(cpuCount == 30) {
                                        cpuSum += cpu_rate;
                                        Log.d("CpuUtils", "---- average cpu_rate:" + (cpuSum / cpuCount));
                                        cpuCount = 0;
                                        cpuSum = 0;
                                    } else {
                                        cpuSum += cpu_rate;
                                    }
                                }
                                if (logListener.size() > 0) {
                                    for (int i = 0; i < logListener.size(); i++) {
                                        logListener.get(i).onLogCallMsg(new String(buffer,"UTF-8"), cpuUsageRate);
                                    }
                                }
                                // Zeroes the buffer so a short read does not carry bytes from the
                                // previous, longer chunk into the next decoded string.
                                Arrays.fill(buffer, (byte) 0);
                                // Pauses 500 ms after each chunk; logcat output waits in the pipe
                                // meanwhile.
                                Thread.sleep(500);
                            } else {
                                Thread.sleep(1000);
                            }

                        }
                    }catch (Exception e) {
                        // An interrupt from the watchdog or stopCollectLog(true) arrives here as
                        // an exception during sleep, ending the thread; the streams are closed in
                        // finally.
                        Log.d("writelog", "read logcat process failed. message: " + e.getMessage());

                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                            }
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            };
            logThread.setName("LogThread");
            logThread.start();
        } else if (logThread.getState() == Thread.State.NEW) {
            logThread.start();
        }
        // Resets the tick deadlines: the poll and watchdog are due on the next tick, the crash
        // upload 5 seconds later.
        pollServerTime = SystemClock.elapsedRealtime();
        checkLogTime = SystemClock.elapsedRealtime();
        uploadCrashTime = SystemClock.elapsedRealtime()+5000;
        // Only the first call builds the handler thread; later calls rely on the already running
        // 2-second loop.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("LogCheckThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {

                        // Periodic tick: poll the server, upload crashes, check the capture
                        // thread, then schedule the next tick.
                        case 100:
                            //唯一ID获取将数据提交服务器
                            if (machineConfigs.enableLoopServer()) {
                                if (SystemClock.elapsedRealtime() >= pollServerTime) {
                                    // Fetches the push registration ID from JPushInterface when
                                    // none is cached or the cached value is "0".
                                    if(TextUtils.isEmpty(ApmConstant.jpushId) || TextUtils.equals(ApmConstant.jpushId, "0")) {
                                        ApmConstant.jpushId = JPushInterface.getRegistrationID(Apm.getApplicationContext());
                                        selectJpushId(ApmConstant.jpushId);
                                    } else {
                                        selectJpushId(ApmConstant.jpushId);
                                    }

                                    // Gives loopServer a fresh budget of three attempts.
                                    retryCent = 3;
                                    loopServer();
                                    if (Apm.machineConfig != null) {
                                        int loopTime = Apm.machineConfig.setLoopServerTime();
                                        ApmLog.e("looptime======" + loopTime);
                                        // Server-supplied interval has a 60000 ms floor; for
                                        // example 30000 becomes 60000.
                                        if (loopTime < 60000) {
                                            loopTime = 1000 * 60;
                                        }
                                        pollServerTime = SystemClock.elapsedRealtime() + loopTime;
                                    } else {
                                        // Without machineConfig the next poll is 5 minutes away.
                                        pollServerTime = SystemClock.elapsedRealtime() + 1000 * 60 * 5;
                                    }
                                }
                            }
                            if(!isUploadCrash) {
                                if (SystemClock.elapsedRealtime() >= uploadCrashTime) {
                                    uploadCrashInfo();
                                }
                            }

                            // Watchdog: restarts capture when the file for the current name is
                            // missing, as after a date change or deletion, or when no chunk was
                            // written for checkInterval.
                            if (logRun && SystemClock.elapsedRealtime() >= checkLogTime) {
                                try {
                                    if (!ApmFileUtil.fileIsExists(ApmConstant.PATH.PATH_SDCARD_LOG+ getLogFileName(machineParams.getLogNamingPerfix())) ||
                                            SystemClock.elapsedRealtime() - lastWriteLog > checkInterval) {
                                            // Clearing logRun and nulling logThread makes
                                            // startCollectLog build a new thread; the 5-second
                                            // sleep blocks this handler thread, so no ticks run
                                            // meanwhile.
                                            logRun = false;
                                            isCaclCpu = false;
                                        if (logThread != null) {
                                            logThread.interrupt();
                                            logThread = null;
                                        }
                                        Thread.sleep(5000);
                                        startCollectLog();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                checkLogTime = SystemClock.elapsedRealtime() + 1000 * 60 * 5;
                            }
                            // Reposting only from case 100 keeps exactly one chain of ticks
                            // running.
                            handler.sendEmptyMessageDelayed(100, 2000);
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            });
            // First tick 500 ms after the handler is created.
            handler.sendEmptyMessageDelayed(100, 500);
        }
    }
    /**轮询服务器*/
    private volatile int retryCent = 3;
    /**
     * Reports whether the log socket is running, then connects or disconnects it from the reply.
     * On a code 0 reply, isConnect "true" reconnects to the host's port 7791 with this device's
     * MAC and targetMac, and any other value disconnects. With the budget of 3, a timeout error
     * retries twice more, for three attempts in total.
     */
    private void loopServer() {
        boolean isStratRun = LogSockect.getInstance().isStratRun();
        InfoApi.pollingStatusCfg(isStratRun, new ApmStringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ApmLog.d("===="+e.getMessage());
                retryCent -=1;
                if(retryCent >0 ) {
                    // Only errors whose message contains "timeout" are retried; others end the
                    // poll for this round.
                    if(e.getMessage() != null && TextUtils.indexOf(e.getMessage(), "timeout") != -1) {
                        loopServer();
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                ApmLog.d("===="+response);
                JsonData jsonData = new JsonData(response);
                if (jsonData.getValueInt("code") == 0) {
                    String targetMac = jsonData.getSection("data").getValueString("targetMac");
                    String isConnect = jsonData.getSection("data").getValueString("isConnect");
                    boolean isRunLog = jsonData.getSection("data").getValueBoolean("isRunLog");
                    // Disconnecting first makes each connect start a new session instead of
                    // stacking on an old one.
                    if (TextUtils.equals(isConnect, "true")) {
                        LogSockect.getInstance().disconnect();
                        LogSockect.getInstance().connect("ws://" + InfoApi.getHost() + ":7791/?mac=" + ApmSystemUtil.gethMac(Apm.getApplicationContext()) + "&targetMac="+targetMac+"&isVod=true", ApmSystemUtil.gethMac(Apm.getApplicationContext()), isRunLog);
                    } else {
                        LogSockect.getInstance().disconnect();
                    }
                }
            }
        });
    }

    /**
     * Shared-preference keys name crash files under files/apm_crash. A value of "false" means the
     * file has not been reported: its JSON fields are sent as strings, and a code 0 reply deletes
     * both key and file. Empty files and keys with any other value are removed directly.
     * Afterwards, more than 15 entries triggers pruning.
     */
    private void uploadCrashInfo() {
        // Set first so the following ticks do not start a second pass; with no entries it stays
        // true, so no later tick repeats the pass.
        isUploadCrash = true;
        Map<String, ?> spData = ApmSpUitls.getAll(Apm.getApplicationContext());
        if(spData == null || spData.size() == 0) {
            return;
        }
        int spSize = spData.size();
        // One-element array so the callbacks can change it; it is shared by the whole pass, so
        // only the first failure reschedules after 60 s.
        final boolean[] isUploadError = {false};
        for (final String key : spData.keySet()) {
            {
                try {
                    ApmLog.d("sp======"+key+"==="+spData.get(key));
                    // A value that is not a String throws ClassCastException, which the catch
                    // below logs while the loop moves on to the next key.
                    if(((String) spData.get(key)).equals("false")) {
                        String crashContent = ApmFileUtil.readTxtFileToString(Apm.getApplicationContext().getFilesDir().getAbsolutePath()+"/apm_crash/"+key);
                        if(TextUtils.isEmpty(crashContent)) {
                            ApmLog.d("crash文件中内容是空======");
                            ApmSpUitls.clear(Apm.getApplicationContext(), key);
                            ApmFileUtil.deleteFile(Apm.getApplicationContext().getFilesDir().getAbsolutePath()+"/apm_crash/"+key);
                           continue;
                        }

                        // Every top-level field is read with getString, so nested objects and
                        // numbers are sent as their JSON text.
                        JSONObject params = new JSONObject(crashContent);
                        Iterator iterator = params.keys();
                        Map<String, String> paramsMap = new HashMap<>();
                        while (iterator.hasNext()) {
                            String name = (String) iterator.next();
                            paramsMap.put(name, params.getString(name));
                        }
                        InfoApi.reportCrashInfo(paramsMap, new ApmStringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                uploadCrashRetryCent --;
                                if(!isUploadError[0] && uploadCrashRetryCent>0) {
                                    ApmLog.d("上报crash失败======" + e.getMessage());
                                    isUploadCrash = false;
                                    isUploadError[0] = true;
                                    uploadCrashTime = SystemClock.elapsedRealtime() + 60000;
                                } else {
                                    isUploadCrash = false;
                                    uploadCrashTime = SystemClock.elapsedRealtime() + 1000 * 60 * 5;
                                }
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                ApmLog.d("上报成功======" + response);
                                JsonData jsonData = new JsonData(response);
                                if(jsonData.getValueInt("code") == 0) {
                                    ApmSpUitls.clear(Apm.getApplicationContext(), key);
                                    ApmFileUtil.deleteFile(Apm.getApplicationContext().getFilesDir().getAbsolutePath()+"/apm_crash/"+key);
                                }
                            }
                        });
                    } else {
                        ApmLog.d("清理crash成功======");
                        ApmSpUitls.clear(Apm.getApplicationContext(), key);
                        ApmFileUtil.deleteFile(Apm.getApplicationContext().getFilesDir().getAbsolutePath()+"/apm_crash/"+key);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Uses the count from before the uploads, then re-reads the preferences because uploads
        // and deletions may have removed keys.
        if(spSize > 15) {
            //超过15开始清理
            Map<String, ?> spDatas = ApmSpUitls.getAll(Apm.getApplicationContext());
            if(spDatas != null && spDatas.size() > 15) {
                ApmLog.d("crash日志超过15条开始清理======");
               // Removes endNum + 1 entries in map iteration order, since the break comes after
               // the increment; 20 entries give endNum 5 and remove 6, while 17 entries keep
               // endNum 3 and remove 4.
               int endNum = 3;
                int cent = 0;
                if(spDatas.size()-15 > 3) {
                    endNum = spDatas.size()-15;
                }
                for (String key : spDatas.keySet()) {
                    cent +=1;
                    ApmSpUitls.clear(Apm.getApplicationContext(), key);
                    ApmFileUtil.deleteFile(Apm.getApplicationContext().getFilesDir().getAbsolutePath()+"/apm_crash/"+key);
                    if(cent >endNum) {
                        break;
                    }
                }
            }
        }

    }

    /**判断JPUSHID是否重复*/
    private void selectJpushId(String jpushId) {
        // Asks the server only while no answer is stored and the cached ID is non-empty and not
        // "0"; once the reply is saved, later ticks skip the request.
        String isRepeatJid = ApmMmkvUtils.getKv().getString("isRepeatJid", "");
        if(isRepeatJid.equals("") && !TextUtils.isEmpty(ApmConstant.jpushId)
                && !TextUtils.equals(ApmConstant.jpushId, "0")) {
            ApmLog.d("selJid===="+jpushId);
            InfoApi.selectJpushid(jpushId, new ApmStringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    ApmLog.d("====="+e.getMessage());
                }

                @Override
                public void onResponse(String response, int id) {
                    ApmLog.d("====="+response);
                    JsonData jsonData = new JsonData(response);
                    if(jsonData.getValueInt("code") == 0) {
                        String isRepeatJid = jsonData.getValueString("isRepeatJid");
                        ApmLog.d("seljid11====="+isRepeatJid);
                        ApmMmkvUtils.getKv().putString("isRepeatJid", isRepeatJid);
                    }
                }
            });
        }

    }



    /**
     * 停止采集日志
     */
    public void stopCollectLog() {
        // Soft stop: capture ends only when LogIniManager.getOpenAlways() is "0".
        stopCollectLog(false);
    }

    /**
     * With true it also interrupts the capture thread; in both cases the handler keeps ticking,
     * but the watchdog acts only while logRun is true.
     */
    public void stopCollectLog(boolean isStopThread) {
        if(isStopThread) {
            logRun = false;
            checkRun = false;
            isCaclCpu = false;
            if (logThread != null) {
                logThread.interrupt();
            }
        } else {
            if (TextUtils.equals(LogIniManager.getOpenAlways(), "0")) {
                logRun = false;
                isCaclCpu = false;
            }
        }
    }


    public void addLogListener(onLogListener listener) {
        logListener.add(listener);
    }

    public void removeLogListener(onLogListener listener) {
        logListener.remove(listener);
    }

    public boolean isLogRun() {
        return logRun;
    }

    /**
     * Reads /proc/stat twice and sums every space-prefixed number on each line starting with
     * "cpu", both the aggregate and per-core lines. The fourth number on each line is also added
     * to the idle total. The rate is busy delta over total delta; for example, totals 1000 then
     * 1100 and idle 600 then 650 give busy 400 then 450, so 50 / 100 = 0.5. It returns -1 when
     * either total is zero or both are equal.
     */
    public static double getCPURateDesc_All() {
        long[] totalJiffies = new long[2];
        long[] totalIdle = new long[2];
        double rate = -1.0;
        // The leading space keeps the digit in labels such as "cpu0" out of the sums.
        Pattern pattern = Pattern.compile(" [0-9]+");
        // cpu lines counted during the first pass, read again in the second pass
        int lineCount = 0;
        for (int i = 0; i < 2; i++) {
            totalJiffies[i] = 0;
            totalIdle[i] = 0;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/proc/stat"), 8192);
                String load = null;
                int currentLine = 0;
                while ((load = reader.readLine()) != null) {
                    // The second pass reads only as many cpu lines as the first pass counted, then
                    // stops.
                    if (i == 0 || currentLine < lineCount) {
                        if (load.toLowerCase().startsWith("cpu")) {
                            currentLine++;
                            Matcher matcher = pattern.matcher(load);
                            int index = 0;
                            while (matcher.find()) {
                                try {
                                    long time = Long.parseLong(matcher.group(0).trim());
                                    totalJiffies[i] += time;
                                    if (index == 3) {
                                        totalIdle[i] = totalIdle[i] + time;
                                    }
                                    index++;
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The 20 ms sleep runs after every line of the first pass, cpu or not, and
                        // leaves the gap that the second reading measures.
                        if (i == 0) {
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            lineCount = currentLine;
                        }
                    } else {
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (totalJiffies[0] > 0 && totalJiffies[1] > 0) {
            if (totalJiffies[0] != totalJiffies[1]) {
                long busyAfter = totalJiffies[1] - totalIdle[1];
                long busyBefore = totalJiffies[0] - totalIdle[0];
                rate = ((double) busyAfter - (double) busyBefore) * 1.0 / (double) (totalJiffies[1] - totalJiffies[0]);
            }
        }
        Log.d("CpuUtils", "cpu_rate:" + rate);
        return rate;
    }

    /**
     * Adds "_" and ApmDateUtil.getCurrentDateFormat() only when the clock is within 72 hours of
     * releaseTime; otherwise the result equals the default name, such as "app_aa.txt".
     */
    public static String getLogFileName(String perfix) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(perfix).append("_").append(ApmSystemUtil.gethMac(Apm.getApplicationContext()));
        if (Math.abs(System.currentTimeMillis() - releaseTime) < 259200000) {
            buffer.append("_").append(ApmDateUtil.getCurrentDateFormat());
        }
        buffer.append(".txt");
        return buffer.toString();
    }

    /**
     * 功能：获取缺省日志文件名称
     */
    public static String getDefaultLogFileName(String perfix) {
        // Same shape as defaultFileName, built from the given prefix rather than the stored one.
        StringBuffer buffer = new StringBuffer();
        buffer.append(perfix).append("_").append(ApmSystemUtil.gethMac(Apm.getApplicationContext()));
        buffer.append(".txt");
        return buffer.toString();
    }

    /**
     * 功能：获取日志文件名称
     */
    public static String getLogFileName(String perfix, String date) {
        // For a known date: "app", MAC "aa" and date "D" give "app_aa_D.txt".
        StringBuffer buffer = new StringBuffer();
        buffer.append(perfix).append("_").append(ApmSystemUtil.gethMac(Apm.getApplicationContext())).append("_").append(date).append(".txt");
        return buffer.toString();
    }

    /**
     * Needs Android N for List.sort. First it deletes this device's dated files older than days;
     * then, if the folder exceeds 600 MB, it deletes files in name order until the folder is under
     * 300 MB.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void deleteLogFile(int days) {
        String lastMac = ApmSystemUtil.gethMac(Apm.getApplicationContext());
        // Today's date as a timestamp; the age limit is days × 86400000 ms, for example 604800000
        // ms for 7 days.
        long cur = ApmDateUtil.getTimestamp(ApmDateUtil.getCurrentDateFormat(), "yyyy-MM-dd");
        File logFile = new File(ApmConstant.PATH.PATH_SDCARD_LOG);
        if (logFile.exists() && logFile.isDirectory()) {
            File[] f = logFile.listFiles();
            if (f == null || f.length < 1) {
                return;
            }
            ApmLog.i("======deleteLogFile size:" + f.length);
            if (f != null && f.length > 0) {
                for (int j = 0; j < f.length; j++) {
                    // Only files whose names contain this device's MAC are aged here, and the
                    // undated default file is skipped.
                    if (f[j].getName().contains(lastMac)) {
                        if (TextUtils.equals(f[j].getName(),defaultFileName)) {
                            continue;
                        }
                        // Takes the part after the last underscore of the name without its
                        // extension as the date: "app_aa_D.txt" gives "D". A parse result of -1 is
                        // skipped.
                        String fileName = f[j].getName().substring(0, f[j].getName().lastIndexOf("."));
                        String[] args = fileName.split("_");
                        if (args != null && args.length >= 1) {
                            long date = ApmDateUtil.getTimestamp(args[args.length - 1], "yyyy-MM-dd");
                            long interval = cur - date;
                            ApmLog.i("=====cur:" +cur+"=======date:"+date+"====="+interval);
                            if(date!=-1 && interval > 24L * 3600 * 1000 * days) {
                                ApmLog.i("======deleteLogFile:" + f[j].getName());
                                f[j].delete();
                            }
                        }
                    }
                }
            }
            // The second pass works on the whole folder, regardless of MAC or default name, and
            // sorts names lexicographically.
            if(logFile.exists() && ApmFileUtil.getFolderSize(logFile)>600*1024*1024) {
                //二次清理
                ApmLog.i("======deleteLogFile:二次清理");
                String[] fileArr = logFile.list();
                if (fileArr != null && fileArr.length >= 1) {
                    ApmLog.i("======deleteLogFile size:" + fileArr.length);
                    List<String> fileList = Arrays.asList(fileArr);
                    fileList.sort(Comparator.naturalOrder());
                    for (int i = 0; i < fileList.size(); i++) {
                        ApmFileUtil.deleteFile(ApmConstant.PATH.PATH_SDCARD_LOG + fileList.get(i));
                        // Folder size is measured again after each deletion, so deletion stops as
                        // soon as the folder falls below 300 MB.
                        if(ApmFileUtil.getFolderSize(logFile)<300*1024*1024) {
                            break;
                        }
                    }
                }

            }
        }
    }

    /**
     * Size cleanup for this device's files other than the current and default ones: above 500 MB a
     * file is recorded and deleted; above 200 MB it is zipped as "__" plus its name and deleted
     * only if zipping succeeded. The first call sets isClearLog under the instance lock, and while
     * it stays true later calls return at once.
     */
    public void deleteBigLogFile(int days) {
        //计算当前log文件大小
        //大于200M压缩成新文件
        //大于500M直接删除该文件
        synchronized (this) {
            if (isClearLog) {
                return;
            }
            isClearLog = true;

            String lastMac = ApmSystemUtil.gethMac(Apm.getApplicationContext());
            File logFile = new File(ApmConstant.PATH.PATH_SDCARD_LOG);
            if (logFile.exists() && logFile.isDirectory()) {
                File[] f = logFile.listFiles();
                if (f == null || f.length < 1) {
                    // An empty folder returns with isClearLog already set.
                    return;
                }
                if (f != null && f.length > 0) {
                    for (int j = 0; j < f.length; j++) {
                        if (f[j].getName().contains(lastMac)) {
                            // isCurOrDefLog returns true for files that may be processed, that is,
                            // files that are neither the default file nor the current dated file.
                            if(!isCurOrDefLog(f[j].getName())) {
                                continue;
                            }
                            double logFileSize = getFileSize(f[j]);
                            if (logFileSize>500) {
                                recordDeleteLog(f[j]);
                                f[j].delete();
                                ApmLog.i("超大日志（500MB）文件直接删除======:" + f[j].getAbsolutePath());
                            } else if (logFileSize >200) {
                                // Names containing "__" are skipped before zipping.
                                if(f[j].getName().contains("__")) {
                                    continue;
                                }
                                String fileName = f[j].getName().substring(0, f[j].getName().lastIndexOf("."));
                                // "app_aa_D.txt" becomes the log directory plus "__app_aa_D.zip".
                                String zFileName = ApmConstant.PATH.PATH_SDCARD_LOG +"__"+ fileName+".zip";
                                boolean isSuccess = ApmZipUtils.zipFile(f[j].getAbsolutePath(), zFileName);
                                ApmLog.i("压缩大日志文件并不上传======:"+zFileName + "=====" + f[j].getAbsolutePath()+"==="+isSuccess);
                                if(isSuccess) {
                                    recordDeleteLog(f[j]);
                                    f[j].delete();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the name matches neither defaultFileName nor the name getLogFileName produces now.
     * For project types containing "transit", the same comparison runs inside the loop and the
     * result is logged.
     */
    private boolean isCurOrDefLog(String logFileName) {
        boolean isAllowDeleteLog = false;
        boolean isOpenMnt = TextUtils.indexOf(Apm.machineParams.getProjectType(), "transit") != -1;
        if (isOpenMnt) {
            List<String> filterArr = new ArrayList<String>(){
                {
                    add("log");
                    add("stream");
                    add("lock");
                }
            };
            isAllowDeleteLog = true;
            for (int i = 0; i < filterArr.size(); i++) {
                isAllowDeleteLog = !(TextUtils.equals(logFileName, defaultFileName) || TextUtils.equals(logFileName, getLogFileName(machineParams.getLogNamingPerfix())));
                if (!isAllowDeleteLog) {
                    break;
                }
            }
            ApmLog.i("中转的判断日志======:"+isAllowDeleteLog);
        } else {
            isAllowDeleteLog = !(TextUtils.equals(logFileName, defaultFileName) || TextUtils.equals(logFileName, getLogFileName(machineParams.getLogNamingPerfix())));
        }
        return isAllowDeleteLog;
    }

    /**
     * Adds "time>name>sizeMB" to the comma-separated list stored under "delBigLog". When the list
     * already holds more than 30 entries, the oldest is dropped first, so it never exceeds 31.
     */
    private void recordDeleteLog(File logFile) {
        ApmLog.i("删除超大日志文件======deleteLogFile:" + logFile.getName());
        String record = ApmDateUtil.getDateTimeFormat(System.currentTimeMillis())+">"+logFile.getName()+">"+ getFileSize(logFile);
        String delBigLog = ApmMmkvUtils.getKv().decodeString("delBigLog", "");
        if(!TextUtils.isEmpty(delBigLog)) {
            String [] args = delBigLog.split(",");
            if(args !=null && args.length>30) {
                delBigLog = delBigLog.substring(delBigLog.indexOf(",")+1);
            }
            record = delBigLog + "," + record;
        }
        ApmMmkvUtils.getKv().encode("delBigLog", record);
    }

    /**
     * Returns the size in megabytes rounded to two decimals; for example, 1572864 bytes gives 1.5.
     * US symbols keep the decimal point that Double.valueOf needs. A missing file is created empty
     * and yields 0, and any exception also yields 0.
     */
    private double getFileSize(File file) {
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));

        try {
            long logSize = 0;
            if (file.exists()) {
                logSize = file.length();
            } else {
                file.createNewFile();
                Log.e("获取文件大小","文件不存在!");
            }
            return Double.valueOf(df.format((double) logSize / 1048576));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0d;
    }

    /**
     * Probe count across calls; once it reaches 15, later calls to checkSdcard skip the loop.
     */
    private int checkSdCount =0;
    /**
     * Ensures the missing-storage report is sent once.
     */
    private volatile boolean isFirstReportSdError = false;
    /**
     * Last server time received, in milliseconds.
     */
    static long syncTime;

    /**
     * Tries up to 15 times, once a second, to create a probe file on storage. On success it resets
     * the log root to that storage, deletes the probe and returns. Three H6 models probe the path
     * field; the others use the external storage directory unless it contains "dev/null". After
     * the 15th failure an error report is sent once.
     */
    private void checkSdcard() {
        while (!(checkSdCount >=15)) {
            checkSdCount++;
            //HTG6独立处理
            if(TextUtils.equals(Build.MODEL, "KTV_H6") || TextUtils.equals(Build.MODEL, "SHINE_H6") || TextUtils.equals(Build.MODEL, "TIANPU_H6")) {
                // For the H6 models, path keeps its initial "/mnt/sdcard/", which already ends
                // with a slash, so it is passed on as it is.
                if(ApmFileUtil.fileIsExists(path)) {
                    if (ApmFileUtil.makeFilePath(path+"/sdcard_check")!=null) {
                        ApmConstant.PATH.resetSdcardPath(path);
                        ApmFileUtil.deleteFile(path+"/sdcard_check");
                        return;
                    }
                }
            } else {
                // Overwrites path; the external storage path has no trailing slash, so one is
                // added before resetSdcardPath.
                path = Environment.getExternalStorageDirectory().getPath();
                if (!path.contains("dev/null")) {
                    if (ApmFileUtil.makeFilePath(path+"/sdcard_check") != null) {
                        ApmConstant.PATH.resetSdcardPath(path + "/");
                        ApmFileUtil.deleteFile(path+"/sdcard_check");
                       return;
                    }
                }
            }

            try {
                Thread.sleep(1000);
                if(checkSdCount >=15 && !isFirstReportSdError) {
                    isFirstReportSdError = true;
                    InfoApi.reportErrorInfo("检测"+checkSdCount+"次无SD卡", "checkNoSd");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Probe location for the H6 models; other models replace it with the external storage path.
     */
    private String path = "/mnt/sdcard/";

    public String getCurLogFilePath() {
        return ApmConstant.PATH.PATH_SDCARD_LOG +curFileLogName;
    }

    /**
     * Returned directly when non-empty, instead of scanning the directory.
     */
    private String curStreamLogPath = "";

    /**
     * Scans the log directory when no stream path is cached, so it belongs off the main thread.
     */
    @WorkerThread
    public String getCurStreamLogFilePath() {
        if (!TextUtils.isEmpty(curStreamLogPath)) {
            return curStreamLogPath;
        }
        return getLastModifiedFileWithStream(new File(ApmConstant.PATH.PATH_SDCARD_LOG));
    }

    /**
     * Picks the most recently modified file whose name contains "stream" and not "__". Returns ""
     * when the folder cannot be listed or has no match.
     */
    private static String getLastModifiedFileWithStream(File folder) {
        File[] files = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && !file.getName().contains("__") &&
                        file.getName().contains("stream");
            }
        });

        if (files == null || files.length == 0) {
            // 目录为空或不存在
            return "";
        }

        // 初始化最新文件和最新修改时间
        File lastModifiedFile = files[0];
        long lastModifiedTime = lastModifiedFile.lastModified();

        // 遍历查找最新修改的文件
        for (int i = 1; i < files.length; i++) {
            // Strict comparison, so on equal times the file listed first wins.
            if (files[i].lastModified() > lastModifiedTime) {
                lastModifiedFile = files[i];
                lastModifiedTime = lastModifiedFile.lastModified();
            }
        }

        // 返回最新修改的文件的绝对路径
        return lastModifiedFile.getAbsolutePath();
    }

}
