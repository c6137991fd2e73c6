/*
 * Plain holder for one playback record: the ids and start time are fixed at construction, and the
 * durations and score are set when the song stops.
 */
package com.torvania.vod.dao;

/**
 * One playback of a selected song, filled by ControlCenter while the song plays and sent to the
 * server when it ends (ServerManager.submitPlaySongInfo). Times are in seconds.
 */
public class PlaySongInfo {

    private String selectId = "";//点歌ID
    private String songId = "";//歌曲ID
    private int songDuration = 0;//歌曲时长
    /**
     * Seconds on the server's clock: local epoch seconds plus SStarSystemUtils.interval, as
     * ControlCenter.startSong sets it.
     */
    private long startedAt = 0L;//开始播放时间
    private int playDuration = 0;//播放时长
    /**
     * Stays 0 when no segment was scored; otherwise the integer average, e.g. 450 over 5 segments
     * gives 90.
     */
    private int score = 0;//评分

    public PlaySongInfo(String selectId, String songId, long startedAt) {
        this.selectId = selectId;
        this.songId = songId;
        this.startedAt = startedAt;
    }

    public String getSelectId() {
        return selectId;
    }

    public String getSongId() {
        return songId;
    }

    public int getSongDuration() {
        return songDuration;
    }

    public void setSongDuration(int songDuration) {
        this.songDuration = songDuration;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public int getPlayDuration() {
        return playDuration;
    }

    public void setPlayDuration(int playDuration) {
        this.playDuration = playDuration;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
