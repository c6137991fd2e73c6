package com.torvania.vod.view.fragment;

import android.view.View;

/**
 * Notified when an item view gains or loses focus.
 */
public interface OnFocusedListener {
    /**
     * index is the item's slot within its page; when focused is false the shown holder always
     * passes 0.
     */
    void onFocused(View view, boolean focused, int index);
}
