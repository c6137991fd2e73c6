/*
 * Uploads recordings through one shared manager. When the OSS service is missing or near expiry,
 * it first fetches short-lived upload credentials from the server. doUpload either parks the
 * recording and starts a token request, or posts the upload to the application handler and relays
 * its events to one listener. A code "0" token response creates or refreshes the OssService and
 * resumes the parked recording. init must supply a Context before that response arrives, or the
 * credentials are dropped and the recording stays parked.
 */
package com.torvania.vod.manager.aliyun;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.torvania.vod.MyApplication;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.record.IRecordUpload;
import com.torvania.vod.record.RecordMp3Manager;
import com.torvania.vod.utils.http.SStarSystemUtils;
import com.torvania.vod.utils.log.KLog;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class AliyunManager {
    public void test() {

    }

    /**
     * Double-checked locking: the volatile mInstance makes the outer unsynchronized check see a
     * fully built instance, and the inner check stops two threads that both passed the outer one
     * from creating two managers.
     */
    public static AliyunManager getInstance(){
        if (mInstance == null) {
            synchronized(AliyunManager.class) {
                if (mInstance == null) {
                    mInstance = new AliyunManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * initService returns without doing anything while this is still null, so call this before any
     * upload.
     */
    public void init(Context context){
        mContext=context;
    }

    /**
     * Set true by start, progress and success, and false by failure and finish. Each completed
     * upload sends finish last, so the flag reads false between uploads.
     */
    private boolean isUploading = false;
    private static volatile AliyunManager mInstance;
    private Context mContext;
    private IRecordUpload mListener;
    private OssService ossService=null;
    /**
     * Holds only one recording awaiting credentials; a second doUpload before the token arrives
     * replaces the first.
     */
    private RecordMp3Manager.RecordInfo recordinfoRecord=null;

    public void setUploadListener(IRecordUpload listener){
        mListener=listener;
    }

    /**
     * Each send helper updates isUploading first, then notifies the listener only if one has been
     * set.
     */
    private void sendStart(RecordMp3Manager.RecordInfo info){
        isUploading = true;
        if(mListener!=null){
            mListener.onStart(info);
        }
    }
    private void sendFailure(RecordMp3Manager.RecordInfo info, String str){
        isUploading = false;
        if(mListener!=null){
            mListener.onFailure(info,str);
        }
    }
    private void sendSuccess(RecordMp3Manager.RecordInfo info){
        isUploading = true;
        if(mListener!=null){
            mListener.onSuccess(info);
        }
    }
    private void sendPorgerss(RecordMp3Manager.RecordInfo info){
        isUploading = true;
        if(mListener!=null){
            mListener.onProgress(info);
        }
    }
    private void sendFinish(RecordMp3Manager.RecordInfo info){
        isUploading = false;
        if(mListener!=null){
            mListener.onFinish(info);
        }
    }


    // 凭证无效时先获取token，获取成功后再上传
    public void doUpload(@NonNull final RecordMp3Manager.RecordInfo recordinfo){
        // isValid treats credentials within 300 seconds of expiry as expired. The recording is
        // parked, and initService resumes it once a valid token arrives; requestMp3Token(3) allows
        // up to four attempts.
        if(ossService==null || !ossService.isValid()){
            recordinfoRecord=recordinfo;
            requestMp3Token(3);
            return;
        }

        // sendStart and the OSS request are run from the handler's queue rather than the caller's
        // thread.
        MyApplication.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                sendStart(recordinfo);
                ossService.doUpload(recordinfo, new OssService.Callback() {
                    @Override
                    public void onProgress(int percent) {
                        // Progress is stored as text, e.g. 45 becomes "45", and is reset to ""
                        // when the upload ends either way.
                        recordinfo.songinfo.setLoadProgress(""+percent);
                        sendPorgerss(recordinfo);
                    }

                    @Override
                    public void onSuccess() {
                        recordinfo.songinfo.setLoadProgress("");
                        sendSuccess(recordinfo);
                        // onFinish always follows onSuccess or onFailure, which leaves isUploading
                        // false.
                        sendFinish(recordinfo);
                    }

                    @Override
                    public void onFailure(String str) {
                        recordinfo.songinfo.setLoadProgress("");
                        sendFailure(recordinfo,str);
                        sendFinish(recordinfo);
                    }
                });
            }
        });

    }

    /**
     * Cancels every upload task the service still tracks, not just one.
     */
    private void cancleUpload(){
        if(ossService!=null){
            ossService.cancel();
        }
    }

    public boolean isUploading() {
        return isUploading;
    }

    private void requestMp3Token(final int retry){
        KLog.i("开始获取录音上传token");
        // Without a store or room id no request is sent. It retries after 2000 ms with one fewer
        // retry; at zero it stops, and the parked recording stays parked.
        if(TextUtils.isEmpty(AppConstants.System.STORE_ID) || TextUtils.isEmpty(ServerManager.ROOM_ID)){
            KLog.i("获取录音上传token失败：STORE_ID="+AppConstants.System.STORE_ID+",ROOM_ID="+ServerManager.ROOM_ID);
            if(retry>0){
                MyApplication.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestMp3Token(retry-1);
                    }
                }, 2000);
            }
            return;
        }

        // On a network error the same delayed retry applies.
        SStarSystemUtils.httpRecordUploadToken(AppConstants.System.STORE_ID, ServerManager.ROOM_ID, "1", new StringCallback() {

            @Override
            public void onError(Call call, Exception e, long l) {
                KLog.i("获取录音上传token错误:err="+e.getMessage());
                if(retry>0){
                    MyApplication.HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestMp3Token(retry-1);
                        }
                    }, 2000);
                }
            }

            @Override
            public void onResponse(String response, long l) {
                JsonData d=new JsonData(response);
                String code=d.getValueString("code");

                KLog.i("获取录音上传token完成:"+response);
                // Only code "0" proceeds; any other code is logged and not retried.
                if(code.equals("0")){
                    // Expiration is read as a long and compared with seconds since the epoch in
                    // isValid.
                    initService(d.getSection("result").getValueString("SecurityToken"),d.getSection("result").getValueString("AccessKeyId")
                            ,d.getSection("result").getValueString("AccessKeySecret"),d.getSection("result").getValueString("Endpoint"),
                            d.getSection("result").getValueString("Bucket"),
                            d.getSection("result").getValueLong("Expiration"),
                            d.getSection("result").getValueString("CallbackHost"));
                }

            }
        });
    }

    private void initService(String securityToken,String accessKeyId,String accessKeySecret,String endpoint,String bucketName,long expiration,String host){
        if(mContext==null){
            return;
        }

        // The first response fixes endpoint, bucket and callback host. Later responses replace
        // only the credentials and expiration.
        if(ossService==null){
            ossService=new OssService(mContext,securityToken,accessKeyId,accessKeySecret,endpoint,bucketName,expiration,host);
        }else{
            ossService.update(securityToken,accessKeyId,accessKeySecret,expiration);
        }

        // The parked recording resumes only if the new expiry passes isValid. doUpload checks
        // validity again and posts the upload.
        if(recordinfoRecord!=null && ossService.isValid()){
            doUpload(recordinfoRecord);
            recordinfoRecord=null;
        }
    }

}
