/*
 * Event carrying the new network status together with the previous one, both integers set at
 * construction.
 */
package com.torvania.vod.data.eventbusmsg;

public class EventMsgNetwork extends EventBusMsg {

    public int status;
    public int oldStatus;

    public EventMsgNetwork(int _status, int _oldStatus) {
        status = _status;
        oldStatus = _oldStatus;
    }
}
