/*
 * Score event with three constructors: empty, code only with obj left null, or code plus payload
 * forwarded to EventBusMsg.
 */
package com.torvania.vod.data.eventbusmsg;

public class EventScoreValue extends EventBusMsg {
    public EventScoreValue() {}

    public EventScoreValue(int _what) {
        what = _what;
    }

    public EventScoreValue(int _what, Object _obj) {

        super(_what, _obj);
    }
}
