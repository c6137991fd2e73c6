/*
 * Event carrying one isPre flag, set by its only constructor; what stays -1.
 */
package com.torvania.vod.data.eventbusmsg;

public class EventMsgBannerScroll extends EventBusMsg {
    public boolean isPre;

    public EventMsgBannerScroll(boolean isPre) {
        this.isPre = isPre;
    }
}
