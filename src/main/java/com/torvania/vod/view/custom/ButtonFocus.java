/*
 * A button container that makes itself focusable and routes its focus changes to the single
 * listener ResManager holds, so every such button reacts to focus the same way.
 */
package com.torvania.vod.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torvania.vod.manager.ResManager;

/**
 * A focusable button container: on focus ResManager shows its "image_focus" frame, brings it to
 * front and resets its scale when focusIsZoomin; on blur it hides the frame again.
 */
public class ButtonFocus extends RelativeLayout {

    /**
     * Public and mutable, so each instance can opt out of the scale reset on focus.
     */
    public boolean focusIsZoomin = true;

    public ButtonFocus(Context context) {
        this(context, null);
    }

    public ButtonFocus(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonFocus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setOnFocusChangeListener(ResManager.getInstance().onFocusChangeListener);
    }
}
