/*
 * Shows or hides a view by switching its visibility and playing a fade.
 */
package com.torvania.vod.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtil {

    private static final long DURATION = 300;

    /**
     * Shows (VISIBLE) or hides (GONE) the view with an animation; type 0 is a fade. A view that is
     * already in that state is left alone.
     */
    public static void setViewVisible(View view, boolean visible, int type) {
        // INVISIBLE counts as not visible, so hiding an INVISIBLE view returns here and it stays
        // INVISIBLE; showing it fades in and sets VISIBLE.
        if (visible == (view.getVisibility() == View.VISIBLE)) {
            return;
        }
        Animation animation = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
        // Visibility changes at once, so layout updates immediately while the 300 ms fade plays
        // over it.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
