/*
 * Supplies pages of the logged-in user's recorded works to MyLtViewPager. Each page wraps a
 * layout_opuslist_page view whose OpusListHolder is stored on the page under R.id.tag_adapter.
 * getPage builds a page on first request and otherwise reloads a recycled page's holder with data
 * for the new page index. Data comes from RecordMp3Manager, MY_OPUS_COUNT songs per page, for the
 * current user's id. Holders report focus back through onFocused, which records it in the
 * fragment's PageParams. Focus requests act only on the current page, while lookups and upload
 * updates go to every holder the adapter has created.
 */
package com.torvania.vod.view.fragment.myself;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torvania.vod.R;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.WechatLoginManager;
import com.torvania.vod.record.RecordMp3Manager;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseFragment;
import com.torvania.vod.view.custom.viewpager.LtAbsLayout;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.custom.viewpager.MyLtViewPager;
import com.torvania.vod.view.fragment.OnFocusedListener;

import java.util.ArrayList;
import java.util.List;

public class OpusListAdapter implements LtViewPager.Adapter, OnFocusedListener {
    /**
     * Grows by one on each createPage and is never trimmed here, so the broadcast methods reach
     * every holder ever created, including off-screen ones.
     */
    private final List<OpusListHolder> holderList = new ArrayList<>();
    private final Context mContext;
    private final MyLtViewPager viewPager;

    private final BaseFragment mFragment;
    /**
     * Stays 0, and so yields no pages, until setPageCount is called.
     */
    private int mPageCount;

    public OpusListAdapter(Context context, MyLtViewPager listPageViewPager, BaseFragment fragment) {
        this.mContext = context;
        this.viewPager = listPageViewPager;
        this.mFragment = fragment;
    }

    @Override
    public int getCount() {
        return mPageCount;
    }

    @Override
    public LtViewPager.PageView getPage(int page, LtViewPager.PageView pageView, ViewGroup parent, int direction) {
        // A null pageView means the pager has no page to reuse, so a new one is built; otherwise
        // the existing holder is refilled.
        if (pageView == null) {
            pageView = createPage(page, direction);
        } else {
            updateData(pageView, page, direction);
        }
        // The pager is shown as soon as any page is served.
        if (viewPager.getVisibility() != View.VISIBLE)
            viewPager.setVisibility(View.VISIBLE);
        return pageView;
    }

    @Override
    public LtViewPager.PageView GetPageNoData(LtViewPager.PageView mCurrentPage) {
        return null;
    }

    public LtViewPager.PageView createPage(int num, int direction) {
        KLog.d("createPage page = " + num);
        LtViewPager.PageView page = new LtViewPager.PageView(mContext);
        // The pager's layout params are cast to RelativeLayout.LayoutParams, so the pager must sit
        // in a RelativeLayout; each page takes the pager's width and height at offset 0,0.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        page.setLayoutParams(new LtAbsLayout.LtLayoutParams(layoutParams.width, layoutParams.height, 0, 0));
        View layout = ResManager.getInstance().getView(R.layout.layout_opuslist_page);
        OpusListHolder itemHolder = new OpusListHolder(layout, this);
        holderList.add(itemHolder);
        // Data is loaded into the holder before the layout is attached to the page.
        queryPageData(num, direction, itemHolder);
        page.setTag(R.id.tag_adapter, itemHolder);
        page.addView(layout);
        return page;
    }

    /**
     * Buttons on the previous and next pages are made unfocusable and those on the current page
     * focusable, so D-pad focus stays on the visible page.
     */
    public void setFocusable() {
        if (viewPager.getPrevPageView() != null && viewPager.getPrevPageView().getTag(R.id.tag_adapter) != null) {
            ((OpusListHolder) viewPager.getPrevPageView().getTag(R.id.tag_adapter)).setPageFocusable(false);
        }
        if (viewPager.getNextPageView() != null && viewPager.getNextPageView().getTag(R.id.tag_adapter) != null) {
            ((OpusListHolder) viewPager.getNextPageView().getTag(R.id.tag_adapter)).setPageFocusable(false);
        }
        if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            ((OpusListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).setPageFocusable(true);
        }
    }

    public boolean isLastItemFocused() {
        if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            return ((OpusListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).isLastItemFocused();
        }
        return false;
    }

    @Override
    public void onFocused(View focusView, boolean hasFocus, int focusIndex) {
        if (hasFocus && mFragment != null) {
            PageParams params = mFragment.getPageParams();
            params.focusView = focusView;
            params.focusFlag = focusIndex;
        }
    }

    /**
     * Checks all created holders, not just the current page.
     */
    public boolean hasItemFocused() {
        for (OpusListHolder holder : holderList) {
            if (holder != null) {
                if (holder.getFocusedItemIndex() != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsView(View focusView) {
        for (OpusListHolder holder : holderList) {
            if (holder != null) {
                if (holder.containsView(focusView)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Applies only to the current page; nothing happens when it has no holder tag.
     */
    public void requestFocus(int index, int focusIndex) {
        if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            ((OpusListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).requestFocus(index, focusIndex);
        }
    }

    /**
     * Sends the update to every created holder; with none created it does nothing.
     */
    public void updateUploadProgress(SongInfo songInfo) {
        for (OpusListHolder holder : holderList) {
            if (holder != null) {
                holder.updateUploadProgress(songInfo);
            }
        }
    }

    public void updateUploadFailure(String songId) {
        for (OpusListHolder holder : holderList) {
            if (holder != null) {
                holder.updateUploadFailure(songId);
            }
        }
    }

    public void updateUploadFinish(String songId) {
        for (OpusListHolder holder : holderList) {
            if (holder != null) {
                holder.updateUploadFinish(songId);
            }
        }
    }

    /**
     * direction is passed through but not used by queryPageData.
     */
    public void updateData(LtViewPager.PageView pageView, int pageIndex, int direction) {
        // The cast relies on the holder that createPage stored under R.id.tag_adapter.
        queryPageData(pageIndex, direction, (OpusListHolder) pageView.getTag(R.id.tag_adapter));
    }

    private void queryPageData(int pageIndex, int direction, OpusListHolder itemHolder) {
        // With no logged-in user the holder is left as it was, so a newly created page keeps its
        // layout defaults.
        if (WechatLoginManager.getInstance().getCurUser() == null) {
            return;
        }
        String userid = WechatLoginManager.getInstance().getCurUser().userid;
        // The user's works are fetched for this page index in pages of MY_OPUS_COUNT.
        List<SongInfo> songInfoList = RecordMp3Manager.getInstance().getSongByUserid(userid, pageIndex, OpusListFragment.MY_OPUS_COUNT);

        itemHolder.updatePageData(songInfoList);
    }

    /**
     * The count is set from outside; this class never derives it from the data.
     */
    public void setPageCount(int pageCount) {
        this.mPageCount = pageCount;
    }
}
