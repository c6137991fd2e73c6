/*
 * Mutable set of settings handed to a page: its key and name, the names of earlier pages, which
 * view to focus, header, tab and back flags, keyboard state, song or singer queries, and paging
 * counters. EventMsgPage overwrites pageKey with its own target whenever it carries one of these.
 */
package com.torvania.vod.data.params;

import android.view.View;

import com.torvania.vod.data.constants.KeyboardEnum;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.db.SingerQuery;
import com.torvania.vod.db.SongQuery;

import java.util.ArrayList;

public class PageParams {
    /**
     * Keyboard state; each PageParams gets its own instance, starting in PINYIN mode with empty
     * texts.
     */
    public static class Keyboard {
        public KeyboardEnum type = KeyboardEnum.PINYIN;
        public boolean isSinger = false;
        public String searchText = "";
        public String pinyinText = "";
        public String quanpinText = "";
        public String hwText = "";
        public String zhuyinText = "";
    }

    /**
     * Values for focusFlag, which starts at NONE.
     */
    public static final int NONE = 0;
    public static final int KEYBOARD = 1;
    public static final int BRIEF = 2;
    public static final int NAVIGATE = 3;

    /**
     * PAGE_BACK by default; replaced when the params travel inside an EventMsgPage.
     */
    public PageKeyEnum pageKey = PageKeyEnum.PAGE_BACK;
    public String pageName = "";
    public ArrayList<String> prePageNameList = new ArrayList<>();

    public View focusView = null;
    public int  focusFlag = NONE;

    public boolean isShowHeader = true;
    public boolean isShowTab = false;
    public boolean isPageBack = false;

    public Keyboard keyboard = new Keyboard();

    /**
     * Both queries start null until a caller assigns one.
     */
    public SongQuery songQuery = null;
    public SingerQuery singerQuery = null;

    public int ltType = 0;
    public int imageResId = 0;
    public String imageUrl = "";
    public int nTotalSong = 0;
    /**
     * nCurPage starts at 0 and nTotalPage at 1, so a fresh instance describes a single page.
     */
    public int nCurPage   = 0;
    public int nTotalPage = 1;
}
