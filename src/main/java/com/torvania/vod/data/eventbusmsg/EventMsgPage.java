/*
 * Page-navigation event pairing a PageKeyEnum target, PAGE_HOME by default, with a payload.
 */
package com.torvania.vod.data.eventbusmsg;

import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.params.PageParams;

public class EventMsgPage extends EventBusMsg {
    /**
     * These fields hide the inherited what and obj, so code reading them through an EventBusMsg
     * reference sees -1 and null.
     */
    public PageKeyEnum what = PageKeyEnum.PAGE_HOME;
    public Object obj   = null;

    public EventMsgPage() {}

    public EventMsgPage(PageKeyEnum _what, Object _obj) {
        what = _what;
        obj = _obj;
        // Stamps the target into a PageParams payload, overwriting its pageKey.
        if (_obj != null && _obj instanceof PageParams) {
            ((PageParams)_obj).pageKey = _what;
        }
    }
}
