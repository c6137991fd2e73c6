/*
 * Reuses the keyboard with a separate pair of message codes, set in the constructor before the
 * fragment registers for messages.
 */
package com.torvania.vod.view.fragment.keyboard;

/**
 * 描述：儿童歌曲页的搜索键盘: the same keyboard, talking with the children's song list over its own
 * event codes (1283 set the listener, 1284 set the texts).
 */
public class KeyboardTabFragment extends KeyboardFragment {

    public KeyboardTabFragment() {
        msgSetListener = 1283;
        msgSetText = 1284;
    }
}
