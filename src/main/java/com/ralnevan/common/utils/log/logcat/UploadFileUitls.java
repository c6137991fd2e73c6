/*
 * Finds log files in the SD-card log directory whose names contain this device's identifier from
 * gethMac, zips them and posts them as multipart form uploads through OkHttp, reporting each
 * result to an optional listener on OkHttp's callback thread. upLoadAllLogFile sends every
 * matching .txt file. uploadLogFile sends only files whose name ends in a date at least one day
 * old, then renames each original with a "__" prefix once its upload succeeds, and finally trims
 * old logs. CheckLogSpace clears logs when the folder passes 1 GiB, and uploadLogFile waits on the
 * shared checkLogSpace flag so the two never scan the directory at the same time.
 */
package com.ralnevan.common.utils.log.logcat;

import android.text.TextUtils;
import android.util.Log;

import com.ralnevan.common.cfg.Apm;
import com.ralnevan.common.collect.InfoApi;
import com.ralnevan.common.utils.log.ApmLog;
import com.ralnevan.core.cfg.ApmConstant;
import com.ralnevan.core.util.ApmDateUtil;
import com.ralnevan.core.util.ApmFileUtil;
import com.ralnevan.core.util.ApmSystemUtil;
import com.ralnevan.core.util.ApmThreadTask;
import com.ralnevan.core.util.ApmZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadFileUitls {
    /**
     * Double-checked locking: the outer test skips the class lock once the instance exists, and
     * the inner test stops two threads that both saw null from each building an instance.
     */
    private static UploadFileUitls instance;
    private UploadFileUitls(){}
    public static UploadFileUitls getInstance(){
        if (instance == null){
            synchronized (UploadFileUitls.class){
                if (instance == null){
                    instance = new UploadFileUitls();
                }
            }
        }
        return instance;
    }
    /**
     * 上传所有日志
     */
    public void upLoadAllLogFile(){
        // The scan, zipping and upload requests run on an ApmThreadTask worker, so this method
        // returns at once and reports nothing to its caller.
        ApmThreadTask.getInstance().executorOtherThread(new Runnable() {
            @Override
            public void run() {
                File file = new File(ApmConstant.PATH.PATH_SDCARD_LOG);
                if (!file.exists() || !file.isDirectory()){
                    return;
                }
                // Only files whose names contain this identifier are uploaded; other devices' logs
                // in the same folder are skipped.
                String devName = ApmSystemUtil.gethMac(Apm.getApplicationContext());
                // listFiles gives null when the directory cannot be read; that case and an empty
                // folder both end the task.
                File[] files = file.listFiles();
                if (files == null){
                    return;
                }
                if (files.length < 1){
                    return;
                }
                for (int i = 0; i < files.length; i++){
                    if (!files[i].getName().contains(devName)){
                        continue;
                    }
                    // The extension keeps its dot, e.g. "name.txt" gives ".txt", so the test below
                    // compares against ".txt".
                    String extension = files[i].getName().substring(files[i].getName().lastIndexOf("."));
                    if (!TextUtils.equals(extension,".txt")){//判断文件后缀名
                        continue;
                    }
                    String baseName = files[i].getName().substring(0,files[i].getName().lastIndexOf("."));
                    // The zip sits next to its source under the same base name, e.g. "name.txt"
                    // becomes PATH_SDCARD_LOG + "name.zip"; the path is built by plain
                    // concatenation with no separator added.
                    String zipFilePath = ApmConstant.PATH.PATH_SDCARD_LOG + baseName+".zip";
                    try {
                        // The upload only queues the request, so the zip is deleted later in
                        // onSuccess, after this loop may already have moved on to other files.
                        if (ApmZipUtils.zipFile(files[i].getAbsolutePath(),zipFilePath)){//压缩成功后上传压缩文件
                            UploadFileUitls.getInstance().upLodeFile(zipFilePath, new OnUploadListener() {
                                @Override
                                public void onSuccess(String filePath) {
                                    ApmFileUtil.deleteFile(zipFilePath);
                                    new HashMap<String,String>(){
                                        {
                                            put("uploadFile","success");
                                            put("fileName",filePath);
                                        }
                                    };
                                }

                                @Override
                                public void onFiled(String error) {
                                    new HashMap<String,String>(){
                                        {
                                            put("uploadFileError",error);
                                        }
                                    };
                                }
                            });
                        }else {
                            //源文件压缩失败直接上传源文件
                            UploadFileUitls.getInstance().upLodeFile(files[i].getAbsolutePath(),null);
                        }
                    } catch (Exception e) {
                        // The catch is inside the loop, so an exception from one file does not
                        // stop the remaining files from being processed.
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Sends the file as the single multipart part "file" to the default upload address and returns
     * before the request finishes; listener may be null, and then the result is only logged.
     */
    public void upLodeFile(String filePath, OnUploadListener listener) throws IOException {
        File file = new File(filePath);
        if(!file.exists()){
            Log.e("uploadFile","上传文件不存在");
            return;
        }
        // Only writes path and disk-space details to the debug log; it does not affect the upload.
        getFileLog(file);
        //创建okHttpClient对象
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder().build();
        //创建一个Request
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpg"), file);
        final RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody) //传文件
                .build();
        // The address is InfoApi's base URL with the ":7799" port suffix appended.
        final Request request = new Request.Builder()
                .url(InfoApi.getUrl() + ":7799")//请求的url
                .post(requestBody)
                .build();

        //创建/Call
        Call call = mOkHttpClient.newCall(request);
        //加入队列 异步操作
        call.enqueue(new Callback() {
            //请求错误回调方法
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures such as no connection or a timeout land here, and the
                // exception message is passed on.
                Log.e("tag", "onFailure: "+e.getMessage() );
                if (listener != null){
                    listener.onFiled(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res;
                // Success is decided only by a nonempty body; the HTTP status code is not
                // examined, so any reply with text counts as success.
                res = response.body().string();
                Log.e("====",res);
                if (!TextUtils.isEmpty(res)){
                    Log.e("uploadFile","上传成功");
                    if (listener !=null){
                        // The listener gets the file name only, not its full path.
                        listener.onSuccess(file.getName());
                    }
                }else {
                    Log.e("uploadFile","上传失败");
                    if(listener != null){
                        listener.onFiled(response.toString());
                    }
                }
            }

        });
    }

    /**
     * 上传文件接口
     * @param url
     * @param filePath
     * @throws IOException
     */
    public void upLodeFile(String url,String filePath,OnUploadListener listener) throws IOException {
        // Delegates with an empty map, so only the file part is sent.
        upLodeFile(url,filePath,new HashMap<String,String>(),listener);
    }

    /**
     * Same flow as the two-argument upload, but posts to the given url unchanged and adds each
     * entry of parmas as a text field; parmas must not be null because its key set is iterated.
     */
    public void upLodeFile(String url,String filePath,HashMap<String,String> parmas, OnUploadListener listener) throws IOException {
        File file = new File(filePath);
        if(!file.exists()){
            Log.e("uploadFile","上传文件不存在");
            return;
        }
        getFileLog(file);
        //创建okHttpClient对象
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder().build();
        //创建一个Request
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpg"), file);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody);
        // Extra fields follow the file part in HashMap iteration order, which is unspecified.
        Iterator<String> iterator = parmas.keySet().iterator();
        while (iterator.hasNext()){
            String key = iterator.next();
            builder.addFormDataPart(key,parmas.get(key));
        }
        final RequestBody requestBody =builder.build();
        final Request request = new Request.Builder()
                .url(url)//请求的url
                .post(requestBody)
                .build();

        //创建/Call
        Call call = mOkHttpClient.newCall(request);
        //加入队列 异步操作
        call.enqueue(new Callback() {
            //请求错误回调方法
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("tag", "onFailure: "+e.getMessage() );
                if (listener != null){
                    listener.onFiled(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res;
                res = response.body().string();
                Log.e("====",res);
                // Same rule as the default upload: a nonempty body means success whatever the
                // status code.
                if (!TextUtils.isEmpty(res)){
                    Log.e("uploadFile","上传成功");
                    if (listener !=null){
                        listener.onSuccess(file.getName());
                    }
                }else {
                    Log.e("uploadFile","上传失败");
                    if(listener != null){
                        listener.onFiled(response.toString());
                    }
                }
            }

        });
    }

    /**
     * Collects path forms and the free, total and usable byte counts of the partition holding the
     * file and writes them in one debug line; a failed canonical lookup is printed and logged as
     * null.
     */
    private void getFileLog(File file) {
        File absoluteFile = file.getAbsoluteFile();
        String absolutePath = file.getAbsolutePath();
        File canonicalFile = null;
        try {
            canonicalFile = file.getCanonicalFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String canonicalPath = null;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        long freeSpace = file.getFreeSpace();
        String parent = file.getParent();
        File parentFile = file.getParentFile();
        String path = file.getPath();
        long totalSpace = file.getTotalSpace();
        long usableSpace = file.getUsableSpace();
        Log.d("tag", "absoluteFile: "+absoluteFile
                +"\t\nabsolutePath: "+absolutePath
                +"\t\ncanonicalFile: "+canonicalFile
                +"\t\ncanonicalPath: "+canonicalPath
                +"\t\nfreeSpace: "+freeSpace
                +"\t\nparent: "+parent
                +"\t\nparentFile: "+parentFile
                +"\t\npath: "+path
                +"\t\ntotalSpace: "+totalSpace
                +"\t\nusableSpace: "+usableSpace);
    }

    /**
     * 外部接口 上传日志文件
     */
    private volatile boolean isUpload = false;
    /**
     * synchronized plus isUpload let only the first call start the task; the flag is not cleared
     * in this class, so later calls return at once.
     */
    public synchronized void uploadLogFile(){
        if (isUpload){
            return;
        }
        isUpload = true;
        ApmThreadTask.getInstance().executorOtherThread(new Runnable() {
            @Override
            public void run() {
                // Polls once a second while CheckLogSpace's cleanup is running, because both
                // delete files in this directory; the volatile flag makes its reset visible here.
                while (checkLogSpace){
                    //等待空间检查结束 防止线程并发
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                String devName = ApmSystemUtil.gethMac(Apm.getApplicationContext());
                // Today is parsed with the same "yyyy-MM-dd" pattern used for the file dates
                // below, so the age is taken between two values of the same form.
                long curTime = ApmDateUtil.getTimestamp(ApmDateUtil.getCurrentDateFormat(),"yyyy-MM-dd");
                File file = new File(ApmConstant.PATH.PATH_SDCARD_LOG);
                if (!file.exists() || !file.isDirectory()){
                    return;
                }
                // Runs before listing the folder, so files it removes are not in the array below.
                LogStoreFile.getInstance().deleteBigLogFile(5);
                File[] files = file.listFiles();
                if (files == null){
                    return;
                }
                if (files.length < 1){
                    return;
                }
                for (int i = 0; i < files.length; i++){
                    ApmLog.e("=====cur:"+files[i].getName()+"==="+(files[i].getName().contains(devName) && !files[i].getName().contains("__")));
                    // Names containing "__" are originals already renamed after a successful
                    // upload, so each log is sent only once.
                    if (!files[i].getName().contains(devName) || files[i].getName().contains("__")){
                        continue;
                    }
                    // The name without its extension is split on "_" and the last piece is taken
                    // as the date, e.g. "log_DEV_yyyy-MM-dd.txt" yields "yyyy-MM-dd".
                    String[] dateStr = files[i].getName().substring(0,files[i].getName().lastIndexOf(".")).split("_");
                    if (dateStr.length < 1){
                        continue;
                    }
                    final String date = dateStr[dateStr.length-1];
                    // A last piece with no dash cannot be a date, so the file is skipped.
                    if (TextUtils.indexOf(date,"-") == -1){
                        continue;
                    }
                    long timestamp = ApmDateUtil.getTimestamp(date,"yyyy-MM-dd");
                    long age = curTime - timestamp;
                    ApmLog.e("=====cur:"+curTime + "=======date:"+timestamp +"====="+age);
                    // 86400000 ms is 24 × 60 × 60 × 1000, one day: a file dated yesterday has an
                    // age of exactly 86400000 and is sent, while today's file has age 0 and is
                    // skipped.
                    if (age >= 86400000){
                        //至少一天前的日志压缩后上传，上传成功的源文件加上"__"前缀标识已处理
                        String zipFile = ApmConstant.PATH.PATH_SDCARD_LOG + files[i].getName().substring(0,files[i].getName().lastIndexOf(".")) + ".zip";
                        // If zipping fails the original keeps its name and nothing is uploaded.
                        if (ApmZipUtils.zipFile(files[i].getAbsolutePath(),zipFile)){
                            try {
                                // The anonymous listener can only capture an effectively final
                                // variable, so the loop index is copied.
                                int finalI = i;
                                UploadFileUitls.getInstance().upLodeFile(zipFile,new OnUploadListener(){
                                    @Override
                                    public void onSuccess(String fpath) {
                                        //上传成功 删除压缩文件并给源文件加上"__"前缀
                                        ApmFileUtil.deleteFile(zipFile);
                                        try {
                                            // Renames through a shell mv within the same
                                            // directory; exec does not wait for the command to
                                            // finish.
                                            Runtime.getRuntime().exec("mv " + files[finalI].getAbsolutePath() + " " + ApmConstant.PATH.PATH_SDCARD_LOG + "__" + files[finalI].getName());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // On failure the zip stays on disk and the original is not
                                    // renamed.
                                    @Override
                                    public void onFiled(String fpath) {
                                        //上传失败 这里Zip文件先不删除
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                //上传完所有日志文件后清理日志
                LogStoreFile.getInstance().deleteLogFile(3);
            }
        });
    }

    /**
     * Shared with uploadLogFile, which waits while it is true; volatile so the worker's reset is
     * seen across threads.
     */
    private volatile boolean checkLogSpace = false;
    public synchronized void CheckLogSpace(){
        if (checkLogSpace){
            return;
        }
        checkLogSpace = true;
        ApmThreadTask.getInstance().executorOtherThread(new Runnable() {
            @Override
            public void run() {
                File file = new File(ApmConstant.PATH.PATH_SDCARD_LOG);
                if (file.exists()){
                    long folderSize = ApmFileUtil.getFolderSize(file);
                    // 1024 × 1024 × 1024 bytes is 1 GiB; only a folder above that size triggers
                    // cleanup.
                    if (folderSize > 1024 * 1024 * 1024){
                        ApmLog.d("检查到日志保存文件夹空间大于1G启动清理逻辑");
                        LogStoreFile.getInstance().deleteLogFile(3);
                    }
                }
                // Cleared at the end of the task, which releases a waiting uploadLogFile and lets
                // the next check start.
                checkLogSpace = false;
            }
        });
    }



    /**
     * onSuccess receives the uploaded file's name; onFiled receives an exception message or the
     * response's string form, not a path.
     */
    public interface OnUploadListener{
        void onSuccess(String path);
        void onFiled(String path);
    }
}
