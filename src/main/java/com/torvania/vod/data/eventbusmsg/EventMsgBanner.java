/*
 * Event carrying whether a banner should loop; the flag is fixed at construction and read through
 * isLooping.
 */
package com.torvania.vod.data.eventbusmsg;

public class EventMsgBanner extends EventBusMsg {
    private boolean isLooping;

    public EventMsgBanner(boolean isLooping) {
        this.isLooping = isLooping;
    }

    public boolean isLooping() {
        return isLooping;
    }
}
