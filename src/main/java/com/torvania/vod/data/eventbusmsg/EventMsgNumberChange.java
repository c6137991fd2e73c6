/*
 * Event carrying a count nCount, zero until the sender assigns it.
 */
package com.torvania.vod.data.eventbusmsg;

public class EventMsgNumberChange extends EventBusMsg {

    public int nCount = 0;
}
