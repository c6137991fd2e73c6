/*
 * Supplies pages to the song-list pager. Each page is a PageView that holds one
 * FloatSelectedListHolder of five item slots, filled with five songs from SelectSongList for that
 * page index. New pages are built in createPage and reused pages are refilled in updateData, and
 * every holder is kept in holderList so focus questions can be asked across all pages. As the
 * holders' focus listener, the adapter writes the focused view and button type into the fragment's
 * PageParams, and it forwards focus requests to the holder of the pager's current page.
 */
package com.torvania.vod.view.fragment.floatsreen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torvania.vod.R;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.viewpager.LtAbsLayout;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.custom.viewpager.MyLtViewPager;
import com.torvania.vod.view.fragment.OnFocusedListener;

import java.util.ArrayList;
import java.util.List;

public class FloatSelectedListAdapter implements LtViewPager.Adapter, OnFocusedListener {
    private final Context mContext;
    private final MyLtViewPager viewPager;
    private final FloatSelectedList mFragment;
    /**
     * Entries are only added, one per page created, and never removed in this class. containsView
     * and hasItemFocused search all of them.
     */
    private final List<FloatSelectedListHolder> holderList = new ArrayList<>();
    /**
     * Set by FloatSelectedList from the song count before the pager refreshes; getCount returns
     * it.
     */
    private int mPageCount;

    public FloatSelectedListAdapter(Context context, MyLtViewPager viewPager, FloatSelectedList mFragment) {
        this.mContext = context;
        this.viewPager = viewPager;
        this.mFragment = mFragment;
    }

    @Override
    public int getCount() {
        return mPageCount;
    }

    @Override
    public LtViewPager.PageView getPage(int nPage, LtViewPager.PageView pageView, ViewGroup parent, int status) {
        // A null pageView means the pager has nothing to reuse, so a page is built; otherwise the
        // existing holder is refilled with the songs of nPage.
        if (pageView == null) {
            pageView = createPage(nPage);
        } else {
            updateData(pageView, nPage);
        }
        // Making the pager visible undoes the GONE set by the empty-list view once there are songs
        // again.
        if (viewPager.getVisibility() != View.VISIBLE) {
            viewPager.setVisibility(View.VISIBLE);
        }
        return pageView;
    }

    @Override
    public LtViewPager.PageView GetPageNoData(LtViewPager.PageView pageView) {
        return null;
    }

    public LtViewPager.PageView createPage(int nPage) {
        KLog.d("createPage page = " + nPage);
        LtViewPager.PageView pageView = new LtViewPager.PageView(mContext);
        // The cast requires the pager's layout params to be RelativeLayout params. The new page
        // takes the same width and height at offset 0, 0.
        RelativeLayout.LayoutParams vParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        pageView.setLayoutParams(new LtAbsLayout.LtLayoutParams(vParams.width,
                vParams.height,
                0,
                0));
        View vContent = ResManager.getInstance().getView(R.layout.layout_mv_selectedlist_page);
        FloatSelectedListHolder holder = new FloatSelectedListHolder(vContent, this);
        holderList.add(holder);
        holder.updatePageData(this.querySongData(nPage));
        // The tag_adapter tag is how setFocusable, requestFocus and updateData find the holder of
        // a page.
        pageView.setTag(R.id.tag_adapter, holder);
        pageView.addView(vContent);
        return pageView;
    }

    /**
     * 设置不同页面的控件焦点是否可用;
     */
    public void setFocusable() {
        // The previous and next pages lose focusability and the current page gains it, so among
        // these three pages only the shown page's buttons can take focus.
        if (viewPager.getPrevPageView() != null && viewPager.getPrevPageView().getTag(R.id.tag_adapter) != null) {
            ((FloatSelectedListHolder) viewPager.getPrevPageView().getTag(R.id.tag_adapter)).setPageFocusable(false);
        }
        if (viewPager.getNextPageView() != null && viewPager.getNextPageView().getTag(R.id.tag_adapter) != null) {
            ((FloatSelectedListHolder) viewPager.getNextPageView().getTag(R.id.tag_adapter)).setPageFocusable(false);
        }
        if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            ((FloatSelectedListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).setPageFocusable(true);
        }
    }

    /***
     * 当前页面中是否有最后一条条目获取焦点;
     */
    public boolean isLastItemFocused() {
        if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            return ((FloatSelectedListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).isLastItemFocused();
        }
        return false;
    }

    @Override
    public void onFocused(View v, boolean hasFocus, int focusIndex) {
        // Focus losses are ignored, so the last focused button stays saved. focusIndex here is the
        // button type: 1 play, 2 priority or 3 delete.
        if (hasFocus && null != mFragment) {
            PageParams pageParams = mFragment.getPageParams();
            pageParams.focusView = v;
            pageParams.focusFlag = focusIndex;
        }
    }

    public boolean hasItemFocused() {
        for (FloatSelectedListHolder holder : holderList) {
            if (null == holder) {
                continue;
            }
            if (holder.getFocusedItemIndex() != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前页面是否包含某一控件;
     *
     * @param view: 控件;
     */
    public boolean containsView(View view) {
        // Although it is described as per page, it checks every created holder, so a button on a
        // neighbouring page also matches.
        for (FloatSelectedListHolder holder : holderList) {
            if (null == holder) {
                continue;
            }
            if (holder.containsView(view)) {
                return true;
            }
        }
        return false;
    }

    public void requestFocus(int focusIndex, int focusFlag) {
        if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            ((FloatSelectedListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).requestFocus(focusIndex, focusFlag);
        }
    }


    public void updateData(LtViewPager.PageView pageView, int nPage) {
        ((FloatSelectedListHolder) pageView.getTag(R.id.tag_adapter)).updatePageData(this.querySongData(nPage));
    }

    /**
     * 查询歌单数据;
     */
    private List<SongInfo> querySongData(int nPageNum) {
        // Five songs per page, which matches the five item slots and the page count computed in
        // FloatSelectedList.
        return SelectSongList.getInstance().getListByPage(nPageNum, 5);
    }

    public void setPageCount(int nPageCount) {
        this.mPageCount = nPageCount;
    }
}
