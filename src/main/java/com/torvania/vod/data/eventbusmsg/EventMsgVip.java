/*
 * Event carrying one VIP status flag, set by the only constructor.
 */
package com.torvania.vod.data.eventbusmsg;

public class EventMsgVip extends EventBusMsg {
    public boolean vipStatus = false;

    public EventMsgVip(boolean _vipStatus) {
        vipStatus = _vipStatus;
    }
}
