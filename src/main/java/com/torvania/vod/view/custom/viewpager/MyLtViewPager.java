/*
 * A pager that attaches itself to the given container when constructed, so callers only create it.
 */
package com.torvania.vod.view.custom.viewpager;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The list pages' pager: it puts itself into the page's list container, at the container's size,
 * so its adapter can size each page from the pager's RelativeLayout.LayoutParams.
 */
public class MyLtViewPager extends LtViewPager {

    public MyLtViewPager(Context context, RelativeLayout body) {
        super(context);
        ViewGroup.LayoutParams bodyParams = body.getLayoutParams();
        // The container's fixed width and height are copied; missing params or a non-positive size
        // (MATCH_PARENT is -1, WRAP_CONTENT is -2) fall back to MATCH_PARENT.
        int width = bodyParams != null && bodyParams.width > 0 ? bodyParams.width : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = bodyParams != null && bodyParams.height > 0 ? bodyParams.height : ViewGroup.LayoutParams.MATCH_PARENT;
        body.addView(this, new RelativeLayout.LayoutParams(width, height));
    }
}
