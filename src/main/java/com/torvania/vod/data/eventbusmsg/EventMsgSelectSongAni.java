/*
 * Event pairing a start View with a SongInfo; both start null and no constructor sets them.
 */
package com.torvania.vod.data.eventbusmsg;

import android.view.View;

import com.torvania.vod.db.song.SongInfo;

public class EventMsgSelectSongAni extends EventBusMsg {

    public View vStart;
    public SongInfo mSongInfo;
}
