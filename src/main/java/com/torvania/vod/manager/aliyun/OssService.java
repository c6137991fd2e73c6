/*
 * Wraps an OSS client signed with STS credentials; update swaps them without rebuilding the
 * client, and isValid tells the caller when to fetch new ones. Each doUpload call checks the ids
 * and the recording file, then uploads that file to "records/" plus its mp3Name. It asks OSS to
 * post a form-encoded callback to callbackHost describing the recording. Progress is throttled to
 * at most one report per 500 ms. Success is reported only when the server callback's JSON code is
 * absent or "0".
 */
package com.torvania.vod.manager.aliyun;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.record.RecordMp3Manager;
import com.torvania.vod.utils.DateUtil;
import com.torvania.vod.utils.log.KLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OssService {
    private OSS oss;

    private Context context;
    private String endpoint="";
    private String bucketName = "";
    private String accessKeyId="";
    private String accessKeySecret;
    private String securityToken;
    private String callbackHost="";
    private long expiration=0;

    /**
     * A task is added on every upload and removed only by cancel, so completed tasks stay listed
     * until then.
     */
    private List<OSSAsyncTask> listTask = new ArrayList<OSSAsyncTask>();

    /**
     * Time in ms of the last progress report; all uploads on this instance share it.
     */
    private long prevTime=0;

    // 距过期不足300秒即视为失效
    public boolean isValid(){
        // expiration is in epoch seconds; with expiration 10000 this is true only while the
        // current time is below 9700 seconds.
        return (expiration-300)>System.currentTimeMillis()/1000;
    }

    /**
     * The constructor always assigns oss, so on a constructed instance this replaces both the
     * stored values and the client's credential provider.
     */
    public void update(String securityToken, String accessKeyId, String accessKeySecret, long expiration) {
        if(oss!=null){
            this.accessKeyId = accessKeyId;
            this.accessKeySecret = accessKeySecret;
            this.securityToken = securityToken;
            this.expiration=expiration;

            OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);

            oss.updateCredentialProvider(credentialProvider);
        }
    }

    /**
     * Each early exit in doUpload reports through onFailure with a message naming the empty value
     * or the missing file.
     */
    public interface Callback {
        void onProgress(int percent);
        void onSuccess();
        void onFailure(String str);
    }

    public OssService(Context context, String securityToken, String accessKeyId, String accessKeySecret, String endpoint, String bucketName, long expiration,String host) {
        this.context = context;
        this.endpoint = endpoint;
        this.bucketName = bucketName;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        this.callbackHost = host;
        this.expiration=expiration;


        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(10 * 1000); // 连接超时
        conf.setSocketTimeout(10 * 1000); // socket超时
        // With one concurrent request, a second upload waits for the first.
        conf.setMaxConcurrentRequest(1); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        oss = new OSSClient(context, endpoint, credentialProvider, conf);
    }

    public void doUpload(final RecordMp3Manager.RecordInfo recordinfo,final Callback callback) {
        if(TextUtils.isEmpty(AppConstants.System.STORE_ID) || TextUtils.isEmpty(ServerManager.ROOM_ID) || TextUtils.isEmpty(ServerManager.PARTY_ID)){
            if(callback!=null){
                callback.onFailure("录音上传失败：storeid="+AppConstants.System.STORE_ID+",roomid="+ServerManager.ROOM_ID+",partyid="+ServerManager.PARTY_ID);
            }
            return;
        }
        // recordinfo.songinfo must be non-null; only the song id and user ids are checked for
        // emptiness.
        if(TextUtils.isEmpty(recordinfo.songinfo.getSongId())||TextUtils.isEmpty(recordinfo.userids)){
            if(callback!=null){
                callback.onFailure("录音上传失败：songid="+recordinfo.songinfo.getSongId()+",userid="+recordinfo.userids);
            }
            return;
        }

        File file = new File(recordinfo.songinfo.getRecordPath());
        if(!file.exists()){
            if(callback!=null){
                callback.onFailure("录音上传失败：文件不存在="+file.getPath());
            }
            return;
        }

        PutObjectRequest put = new PutObjectRequest(bucketName, "records/"+recordinfo.mp3Name, file.getPath());
        // Enables the SDK's CRC64 check of the uploaded data.
        put.setCRC64(OSSRequest.CRC64Config.YES);

        // 以_system结尾的键为OSS系统变量，其余为自定义回调变量
        Map<String, String> callvars = new TreeMap<String, String>() {{
            put("bucket_system", "${bucket}");
            put("etag_system", "${etag}");
            put("mimeType_system", "${mimeType}");
            put("object_system", "${object}");
            put("size_system", "${size}");

            put("store_id", AppConstants.System.STORE_ID);
            put("room_id", ServerManager.ROOM_ID);
            put("party_id", ServerManager.PARTY_ID);
            put("work_type", recordinfo.type);
            put("file_key", recordinfo.mp3Name);
            put("unionid", recordinfo.userids);
            put("song_id", recordinfo.songinfo.getSongId());
            put("song_name", recordinfo.songinfo.getSongName());
            put("singer_id", recordinfo.songinfo.getSingerId1());
            put("singer_name", recordinfo.songinfo.getSingerName());
            put("recorded_at", DateUtil.getDateTimeFormat(recordinfo.start_time));
            put("time", recordinfo.duration);
            put("score", "-1");
            put("timestamp", DateUtil.getServerTimeInSecond());
        }};
        String body="";

        // callvars is a TreeMap, so the body follows key order:
        // "bucket=${bucket}&etag=${etag}&file_key=${x:file_key}&..." as system keys lose their
        // suffix and the other keys point at their x: var.
        for (Map.Entry<String, String> entry : callvars.entrySet()) {
            // Empty values are left out of the body. The callback-vars loop below still adds them
            // to the vars, so a var can exist that the body never references.
            if(TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())){
                continue;
            }
            // "&" goes only between entries, never before the first.
            if(!TextUtils.isEmpty(body)){
                body+="&";
            }
            if(entry.getKey().endsWith("_system")){
                body+=entry.getKey().replace("_system","")+"="+entry.getValue();
            }else{
                body+=entry.getKey()+"="+"${x:"+entry.getKey()+"}";
            }
        }


        //文件后缀类型MIME
        ObjectMetadata metadata = new ObjectMetadata();
        // The content type is fixed at application/octet-stream whatever the file extension.
        metadata.setContentType("application/octet-stream");
        put.setMetadata(metadata);

        Map<String, String> callbackParam = new HashMap<String, String>();
        // The callback URL is the host string exactly as the token response supplied it.
        callbackParam.put("callbackUrl", callbackHost);
        callbackParam.put("callbackBodyType", "application/x-www-form-urlencoded");
        callbackParam.put("callbackBody", body);
        put.setCallbackParam(callbackParam);

        Map<String, String> vars = null;
        try {
            vars = new TreeMap<String, String>();
            for (Map.Entry<String, String> entry : callvars.entrySet()) {
                if(entry.getKey().endsWith("_system") || entry.getValue()==null){
                    continue;
                }
                // Values are URL-encoded here because the body uses the form-urlencoded type. A
                // null value is skipped here, as it is in the body loop.
                vars.put("x:"+entry.getKey(),URLEncoder.encode(entry.getValue(), "utf-8"));
            }
            put.setCallbackVars(vars);
        } catch (UnsupportedEncodingException e) {
            if(callback!=null){
                callback.onFailure("录音上传失败:err="+e.getMessage());
            }
            return;
        }

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // prevTime starts at 0, so the first report always goes out. For 512 of 2048 bytes
                // the report is 25. A final call within 500 ms of the last report is dropped, so
                // 100 may never be sent.
                if (System.currentTimeMillis() - prevTime > 500) {
                    prevTime = System.currentTimeMillis();
                    int progress = (int) ((currentSize * 1.00 / totalSize) * 100);
                    if(callback!=null){
                        callback.onProgress(progress);
                    }
                }
            }
        });

        OSSAsyncTask task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // code defaults to "0", so an empty callback body or one without a code counts as
                // success. For example, {"code":"5"} gives onFailure with err=5.
                String code="0";
                if(result!=null){
                    KLog.i(result.getServerCallbackReturnBody()+"===="+result);
                    JsonData d=new JsonData(result.getServerCallbackReturnBody());
                    if(!TextUtils.isEmpty(d.getValueString("code"))){
                        code=d.getValueString("code");
                    }
                }
                if(request!=null){
                   KLog.i(request.getBucketName()+"===="+request);
                }

                if(callback!=null){
                    if(TextUtils.equals("0",code)){
                        callback.onSuccess();
                    }else{
                        callback.onFailure("录音上传,通知服务器失败:err="+code);
                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // If both exceptions are present, the message joins them as client-err followed by
                // ",server-err".
                String str="";
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    str="client-err："+clientExcepion.getMessage();
                }
                if (serviceException != null) {
                    // 服务异常
                    if(!TextUtils.isEmpty(str)){
                        str+=",server-err："+serviceException.getMessage();
                    }else{
                        str="server-err："+serviceException.getMessage();
                    }
                }

                // Neither exception present falls back to a generic unknown-error message.
                if(TextUtils.isEmpty(str)){
                    str="未知错误";
                }

                if(callback!=null){
                    callback.onFailure(str);
                }
            }
        });
        // Kept so cancel can stop the upload while it is still running.
        listTask.add(task);
    }

    /**
     * Cancels only tasks not yet completed, then forgets all of them, finished ones included.
     */
    public void cancel() {
        for (OSSAsyncTask task : listTask) {
            if (!task.isCompleted()) {
                task.cancel();
            }
        }
        listTask.clear();
    }
}
