/*
 * Immutable score event holding a total and three part scores, likeScore, stableScore and
 * overLapScore, each fixed at construction and exposed through getters; what and obj stay at their
 * defaults.
 */
package com.torvania.vod.data.eventbusmsg;

public class EventScoreTotal extends EventBusMsg {
    // 分数
    private final int totalScore;

    private final int likeScore;

    // 稳定度分数
    private final int stableScore;

    private final int overLapScore;

    /**
     * Values are stored as given with no range check, so any int, negatives included, passes
     * through.
     */
    public EventScoreTotal(int totalScore, int likeScore, int stableScore, int overLapScore) {
        this.totalScore = totalScore;
        this.likeScore = likeScore;
        this.stableScore = stableScore;
        this.overLapScore = overLapScore;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public int getLikeScore() {
        return likeScore;
    }

    public int getStableScore() {
        return stableScore;
    }

    public int getOverLapScore() {
        return overLapScore;
    }
}
