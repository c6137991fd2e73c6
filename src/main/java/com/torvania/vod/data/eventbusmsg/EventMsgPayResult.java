/*
 * Event carrying the lastIsVip flag and lastExpiredTime string; the no-argument constructor leaves
 * them false and empty.
 */
package com.torvania.vod.data.eventbusmsg;

public class EventMsgPayResult extends EventBusMsg {

    public boolean lastIsVip = false;
    public String lastExpiredTime = "";

    public EventMsgPayResult() {}

    public EventMsgPayResult(boolean _lastIsVip, String _lastExpiredTime) {
        lastIsVip = _lastIsVip;
        lastExpiredTime = _lastExpiredTime;
    }
}
