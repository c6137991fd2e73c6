/*
 * Keeps a page's PageParams non-null from construction on, whatever its setter is handed.
 */
package com.torvania.vod.view.custom;

import android.support.v4.app.Fragment;

import com.torvania.vod.data.params.PageParams;

/**
 * Base of the app's pages: holds the page's PageParams, which MyViewManager hands over before it
 * shows the page and which the page's list adapter reads. Never null, so pages that get no params
 * (the child pages of MyselfFragment) still work on defaults.
 */
public abstract class BaseFragment extends Fragment {

    protected PageParams pageParams = new PageParams();

    public PageParams getPageParams() {
        // Covers a subclass that sets the protected field to null directly: the getter puts
        // defaults back before returning.
        if (pageParams == null) pageParams = new PageParams();
        return pageParams;
    }

    public void setPageParams(PageParams params) {
        // A null argument is replaced by fresh defaults rather than stored.
        pageParams = params == null ? new PageParams() : params;
    }
}
