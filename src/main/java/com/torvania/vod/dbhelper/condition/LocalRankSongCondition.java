/*
 * Binds the shared condition builder to the localrank_song table and names three of its columns as
 * constants; with no select list, row queries select "*".
 */
package com.torvania.vod.dbhelper.condition;

public class LocalRankSongCondition extends CommonCondition {
    public LocalRankSongCondition() {
        mTableName = "localrank_song";
    }

    public static final String SING_TIME = "sing_time";
    public static final String SING_COUNT = "sing_count";
    public static final String SONG_ID = "song_id";
}
