/*
 * Stores a few app-wide playback and song-count settings in the application's default
 * SharedPreferences, with one static getter and setter per key. The preferences object is fetched
 * once when the class is first loaded, so MyApplication.getInstance() must return a usable context
 * by then. Setters use apply(), which updates memory at once and writes to disk in the background,
 * and each getter supplies its own default.
 */
package com.torvania.vod.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torvania.vod.MyApplication;

public class StatusPreference {
    /**
     * Shared by every method; obtained during class initialization.
     */
    private static final SharedPreferences PREFERENCES = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
    private static final String PASSENGER_SONG_DOWNLOAD_NUM = "passenger_song_download_num";
    private static final String PASSENGER_SONG_NUM = "passenger_song_num";
    private static final String IS_RECORD = "is_record";
    private static final String IS_SCORE = "is_score";
    private static final String IS_PLAY = "is_play";
    private static final String IS_HIDDEN = "is_hidden";
    private static final String AUDIO_CAN_USE = "audio_can_use";

    private static SharedPreferences getPreferences(){
        return PREFERENCES;
    }

    public static void setPassengerSongDownloadNum(int num){
        getPreferences().edit().putInt(PASSENGER_SONG_DOWNLOAD_NUM, num).apply();
    }

    public static int getPassengerSongDownloadNum(){
        // Defaults to 2 when never set.
        return getPreferences().getInt(PASSENGER_SONG_DOWNLOAD_NUM, 2);
    }

    public static void setPassengerSongNum(int num){
        getPreferences().edit().putInt(PASSENGER_SONG_NUM, num).apply();
    }

    public static int getPassengerSongNum(){
        // Defaults to 5 when never set.
        return getPreferences().getInt(PASSENGER_SONG_NUM, 5);
    }

    public static void setIsRecord(boolean isRecord){
        getPreferences().edit().putBoolean(IS_RECORD, isRecord).apply();
    }

    public static boolean isRecord(){
        return getPreferences().getBoolean(IS_RECORD, false);
    }

    public static void setIsScore(boolean isScore){
        getPreferences().edit().putBoolean(IS_SCORE, isScore).apply();
    }

    public static boolean isScore(){
        // Scoring defaults to on, while the other boolean settings default to off.
        return getPreferences().getBoolean(IS_SCORE, true);
    }

    /**
     * Stored under the key is_play and read back by isRecordPlay.
     */
    public static void setRecordPlay(boolean isPlay){
        getPreferences().edit().putBoolean(IS_PLAY, isPlay).apply();
    }

    public static boolean isRecordPlay(){
        return getPreferences().getBoolean(IS_PLAY, false);
    }

    /**
     * Read back by isHidden.
     */
    public static void setVideoViewHidden(boolean isHidden) {
        getPreferences().edit().putBoolean(IS_HIDDEN, isHidden).apply();
    }

    public static boolean isHidden(){
        return getPreferences().getBoolean(IS_HIDDEN, false);
    }

    public static void setAudioEnable(boolean canUse) {
        getPreferences().edit().putBoolean(AUDIO_CAN_USE, canUse).apply();
    }

    public static boolean isAudioCanUse() {
        return getPreferences().getBoolean(AUDIO_CAN_USE, false);
    }
}
