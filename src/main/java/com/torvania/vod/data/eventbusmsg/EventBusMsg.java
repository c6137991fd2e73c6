/*
 * Base event message: an integer code what, -1 until set, plus an untyped payload obj.
 */
package com.torvania.vod.data.eventbusmsg;

/*
 * 消息传递事件基类
 * */
public class EventBusMsg {

    public int what = -1;
    public Object obj   = null;

    public EventBusMsg() {}

    public EventBusMsg(int _what, Object _obj) {
        what = _what;
        obj = _obj;
    }
}
