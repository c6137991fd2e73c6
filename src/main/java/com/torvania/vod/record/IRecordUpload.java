/*
 * Callback set reporting the lifecycle of a recording upload, each method receiving the RecordInfo
 * concerned; failure also passes a message.
 */
package com.torvania.vod.record;

/**
 * 功能：录音信息上传回调
 */
public interface IRecordUpload {
    void onStart(RecordMp3Manager.RecordInfo recordInfo);
    void onProgress(RecordMp3Manager.RecordInfo recordInfo);
    void onFinish(RecordMp3Manager.RecordInfo recordInfo);
    void onSuccess(RecordMp3Manager.RecordInfo recordInfo);
    void onFailure(RecordMp3Manager.RecordInfo recordInfo, String message);
}
