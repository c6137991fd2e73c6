/*
 * Event bundling a keyboard listener with the search text and its pinyin, quanpin, hw and zhuyin
 * texts; no constructor sets them, so strings start empty and the listener null.
 */
package com.torvania.vod.data.eventbusmsg;

import com.torvania.vod.view.fragment.keyboard.IKeyboardListener;

public class EventMsgKeyboard extends EventBusMsg {
    public IKeyboardListener onKeyboardListener = null;
    public String searchText = "";
    public String pinyinText = "";
    public String quanpinText = "";
    public String hwText = "";
    public String zhuyinText = "";
}
