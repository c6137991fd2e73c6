/*
 * An AbsoluteLayout base shared by the pager and its pages, with a layout-params type that places
 * a child at a fixed x and y.
 */
package com.torvania.vod.view.custom.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

/**
 * Absolute-position container of the pager and its pages.
 */
public class LtAbsLayout extends AbsoluteLayout {

    public LtAbsLayout(Context context) {
        super(context);
    }

    public LtAbsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LtAbsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds nothing to AbsoluteLayout.LayoutParams: width, height, x and y go straight to the
     * parent constructor.
     */
    public static class LtLayoutParams extends AbsoluteLayout.LayoutParams {
        public LtLayoutParams(int width, int height, int x, int y) {
            super(width, height, x, y);
        }
    }
}
