/*
 * Reads the language choice through SPUtil on every call and keeps no cache of its own.
 */
package com.torvania.vod.manager;

import com.torvania.vod.utils.SPUtil;

/**
 * 界面语言: the saved UI language key ("zh_cn", "en_us", ...), "" when none was chosen.
 */
public class LanguageManager {

    public static String getCurrentLang() {
        return SPUtil.getAppLangage();
    }
}
