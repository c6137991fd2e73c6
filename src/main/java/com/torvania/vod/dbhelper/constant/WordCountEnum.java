/*
 * Holds the count as text so it can go straight into query strings; the value field and value()
 * give the same string.
 */
package com.torvania.vod.dbhelper.constant;

/**
 * 歌名字数: OTHER is the open-ended count, matching songs of that many words or more.
 */
public enum WordCountEnum {
    OTHER       ("8");              //8字及以上

    public final String value;

    WordCountEnum(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
