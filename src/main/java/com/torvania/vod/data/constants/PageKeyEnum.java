/*
 * The constants carry no data, so any data a page needs must travel separately. Declaration order
 * fixes each ordinal, so inserting a constant in the middle shifts the ordinals of those after it,
 * which matters wherever ordinals are stored or compared.
 */
package com.torvania.vod.data.constants;

/**
 * 页面标识: one key per page (fragment) of the main window, plus PAGE_BACK for "go back".
 */
public enum PageKeyEnum {
    /**
     * Not a page itself but a navigation request, and the first constant, so its ordinal is 0.
     */
    PAGE_BACK,                  // 返回上一页
    PAGE_HOME,                  // 首页
    PAGE_KEYBOARD,              // 键盘
    PAGE_KEYBOARD_TAB,          // 键盘标签页
    PAGE_SELECTED_LIST,         // 已点
    PAGE_SUNG_LIST,             // 已唱
    PAGE_LOCAL_SONG_LIST,       // 本地歌曲
    PAGE_HOT_SONG_LIST,         // 热歌
    PAGE_NEW_SONG_LIST,         // 新歌
    PAGE_CHILD_SONG_LIST,       // 儿歌
    PAGE_PINYIN_SONG_LIST,      // 拼音点歌
    PAGE_SEARCH_SONG_LIST,      // 搜索结果
    PAGE_TREND_SONG_LIST,       // 推荐歌单
    PAGE_MOVIE_SONG_LIST,       // 影视金曲
    PAGE_SINGER,                // 歌星分类
    PAGE_SINGER_LIST,           // 歌星列表
    PAGE_SINGER_SONG_LIST,      // 歌星歌曲
    PAGE_THEME_LIST,            // 主题
    PAGE_THEME_SONG_LIST,       // 主题歌曲
    PAGE_VARIETY_LIST,          // 综艺
    PAGE_VARIETY_SONG_LIST,     // 综艺歌曲
    PAGE_ELDER_LIST,            // 老年专区
    PAGE_ELDER_SONG_LIST,       // 老年专区歌曲
    PAGE_JIAOCHANG,             // 教唱
    PAGE_MYSELF,                // 我的
    PAGE_COLLECT_LIST,          // 收藏
    PAGE_OPUS_LIST,             // 作品
    PAGE_PROFILE,               // 功能设置
    PAGE_SETTING,               // 设置
    PAGE_VIP                    // 会员
}
