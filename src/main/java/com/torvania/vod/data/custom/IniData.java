/*
 * Fixes the charset at utf-8 so callers only give a path; all parsing is inherited from the base
 * class.
 */
package com.torvania.vod.data.custom;

/**
 * The app's INI files (config.ini, version.ini), UTF-8; the work is done by the APM module's IniData.
 */
public class IniData extends com.ralnevan.common.data.IniData {

    public IniData(String filePath) {
        super(filePath, "utf-8");
    }
}
