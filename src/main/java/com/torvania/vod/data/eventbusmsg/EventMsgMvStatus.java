/*
 * Event carrying one integer status, set by the only constructor; what stays -1.
 */
package com.torvania.vod.data.eventbusmsg;

public class EventMsgMvStatus extends EventBusMsg {
    public int status;

    public EventMsgMvStatus(int _status) {
        status = _status;
    }
}
