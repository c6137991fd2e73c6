/*
 * Event carrying a speed value as a string, set at construction.
 */
package com.torvania.vod.data.eventbusmsg;

public class EventMsgNetSpeed extends EventBusMsg {
    public String speed = "";

    public EventMsgNetSpeed(String _speed) {
        speed = _speed;
    }
}
