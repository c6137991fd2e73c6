/*
 * Only names the keyboard modes and carries no values or behavior of its own.
 */
package com.torvania.vod.data.constants;

/**
 * 点歌键盘类型
 */
public enum KeyboardEnum {
    PINYIN,     // 拼音首字母
    QUANPIN,    // 全拼
    HANDWRITE,  // 手写
    ZHUYIN      // 注音
}
