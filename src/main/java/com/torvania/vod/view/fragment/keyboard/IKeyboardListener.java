/*
 * Callback that hands a listener the search text plus four further text strings.
 */
package com.torvania.vod.view.fragment.keyboard;

public interface IKeyboardListener {
    public void onClick(String searchText, String pinyinText, String hwText, String zhuyinText, String quanpinText);
}
