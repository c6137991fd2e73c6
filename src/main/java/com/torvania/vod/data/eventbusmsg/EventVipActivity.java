/*
 * Event carrying a VIP activity's url, name and number of days; the no-argument form leaves them
 * empty and zero.
 */
package com.torvania.vod.data.eventbusmsg;

public class EventVipActivity extends EventBusMsg {

    public String vipUrl = "";
    public String name = "";
    public int vipDays = 0;

    public EventVipActivity() {}

    public EventVipActivity(String _vipUrl, String _name, int _vipDays) {
        vipUrl = _vipUrl;
        name = _name;
        vipDays = _vipDays;
    }
}
