/*
 * Maps one row of the local ranking song data to an object holding the song id, the sing count and
 * the sing time. build reads the cursor's current row into a fresh instance by column name. reset
 * and clone restore defaults or copy every field from another instance. The cursor must already be
 * on a row before build is called.
 */
package com.torvania.vod.dbhelper.info;

import android.database.Cursor;

import com.torvania.vod.dbhelper.base.BaseTable;

public class LocalRankSongInfo extends BaseTable {
    private String id = "";

    private int singCount = 0;

    private String singTime = "";

    public LocalRankSongInfo() {
        super();

        reset();
    }

    /**
     * Copies all three fields from songInfo; if it is null, clone's instanceof test fails and the
     * field initializers' defaults remain.
     */
    public LocalRankSongInfo(LocalRankSongInfo songInfo) {
        clone(songInfo);
    }

    @Override
    public void reset() {
        id = "";
        singCount = 0;
        singTime = "";
    }

    @Override
    public void clone(BaseTable baseTable) {
        // Any other BaseTable subtype, or null, is ignored so the fields stay unchanged.
        if ((baseTable instanceof LocalRankSongInfo) == false) {
            return;
        }

        LocalRankSongInfo songInfo = (LocalRankSongInfo) baseTable;

        id = songInfo.id;
        singCount = songInfo.singCount;
        singTime = songInfo.singTime;
    }

    /**
     * Returns a new instance and leaves this one untouched, so any instance can serve as a row
     * factory.
     */
    @Override
    public BaseTable build(Cursor cursor) {
        int columnCount = cursor.getColumnCount();
        // A cursor with no columns yields null rather than an empty record, so callers must check
        // for it.
        if (columnCount == 0) {
            return null;
        }

        LocalRankSongInfo pRankSongInfo = new LocalRankSongInfo();

        for (int i = 0; i < columnCount; i++) {
            String value = cursor.getString(i);
            // Both SQL NULL and the literal text "null" become an empty string, e.g. a NULL
            // sing_time gives singTime "".
            if ((value == null) || value.equals("null")) {
                value = "";
            }

            String name = cursor.getColumnName(i);
            // Columns are matched by name, so their order does not matter and any other column is
            // skipped.
            switch (name) {
                case "song_id":
                    pRankSongInfo.id = value;
                    break;
                case "sing_count":
                    // An empty value counts as 0; text that is not an integer, such as "3.5",
                    // makes parseInt throw NumberFormatException.
                    pRankSongInfo.singCount = value.isEmpty() ? 0 : Integer.parseInt(value);
                    break;
                case "sing_time":
                    pRankSongInfo.singTime = value;
                    break;
            }
        }

        return pRankSongInfo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSingCount() {
        return singCount;
    }

    public void setSingCount(int singCount) {
        this.singCount = singCount;
    }

    public String getSingTime() {
        return singTime;
    }

    public void setSingTime(String singTime) {
        this.singTime = singTime;
    }
}
