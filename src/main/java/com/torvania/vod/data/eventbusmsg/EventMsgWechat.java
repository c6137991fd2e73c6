/*
 * Event carrying a code with songid and userid strings; both constructors leave obj null, and the
 * one-argument form keeps the ids empty.
 */
package com.torvania.vod.data.eventbusmsg;

public class EventMsgWechat extends EventBusMsg {

    public String songid = "";
    public String userid = "";

    public EventMsgWechat(int _what) {
        super(_what, null);
    }

    public EventMsgWechat(int _what, String _songid, String _userid) {
        what = _what;
        songid = _songid;
        userid = _userid;
    }
}
