/*
 * Song event that forwards what and obj to EventBusMsg, adding no fields.
 */
package com.torvania.vod.data.eventbusmsg;

public class EventMsgSong extends EventBusMsg {

    public EventMsgSong() {}

    public EventMsgSong(int _what, Object _obj) {

        super(_what, _obj);
    }

}
