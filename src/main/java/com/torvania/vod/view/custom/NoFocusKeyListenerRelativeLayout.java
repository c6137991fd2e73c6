/*
 * Key handling for a relative layout that sees remote-control keys before the child holding focus
 * does.
 */
package com.torvania.vod.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose OnKeyListener hears every key that reaches it, also while a child holds
 * the focus (a plain OnKeyListener only hears keys while the layout itself is focused).
 */
public class NoFocusKeyListenerRelativeLayout extends RelativeLayout {

    private OnKeyListener onKeyListener;

    public NoFocusKeyListenerRelativeLayout(Context context) {
        super(context);
    }

    public NoFocusKeyListenerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoFocusKeyListenerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        // Stored here rather than handed to View, so View's own path, which calls it only when
        // this layout is focused, never fires it.
        onKeyListener = l;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Called for each dispatched event, down and up, before the children; returning true stops
        // the event here, otherwise super delivers it to the focused child.
        if (onKeyListener != null && onKeyListener.onKey(this, event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
