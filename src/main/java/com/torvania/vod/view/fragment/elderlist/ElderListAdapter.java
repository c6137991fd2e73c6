/*
 * Supplies the pages of a custom view pager. Each page is a grid whose items are bound by an
 * ElderListHolder, and that holder is stored on the page view under the tag_adapter key. getPage
 * builds or rebinds a page from the data the owning ElderListFragment returns for its position.
 * setPageCount must be called before the pager asks for pages. The focus helpers find holders
 * through that tag on the pager's current, previous and next page views, and focus gained inside a
 * page is recorded in the fragment's PageParams through onFocused.
 */
package com.torvania.vod.view.fragment.elderlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torvania.vod.R;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.view.custom.BaseFragment;
import com.torvania.vod.view.custom.viewpager.LtAbsLayout;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.custom.viewpager.MyLtViewPager;
import com.torvania.vod.view.fragment.OnFocusedListener;

import java.util.ArrayList;
import java.util.List;

public class ElderListAdapter implements LtViewPager.Adapter, OnFocusedListener {
    private final MyLtViewPager viewPager;
    private final Context mContext;
    private final BaseFragment mFragment;
    /**
     * Grows by one for every page createPage builds and is never trimmed, so hasItemFocused and
     * containsView scan pages that may no longer be shown.
     */
    private final List<ElderListHolder> holderList = new ArrayList<>();
    /**
     * Stays 0 until setPageCount is called, so getCount reports no pages before that.
     */
    private int mPageCount;

    public ElderListAdapter(Context context, MyLtViewPager viewPager, ElderListFragment fragment) {
        mContext = context;
        this.viewPager = viewPager;
        mFragment = fragment;
    }

    @Override
    public int getCount() {
        return mPageCount;
    }

    @Override
    public LtViewPager.PageView getPage(int position, LtViewPager.PageView pageView, ViewGroup viewGroup,
		    int flag) {
        // A null pageView means the pager has no view to reuse, so a new page and holder are
        // built; otherwise the recycled view keeps its holder and only its data is rebound for the
        // new position.
        if (pageView == null) {
            pageView = createPage(position);
        } else {
            updateData(pageView, position);
        }
        // Makes the pager visible once it has a page to hand out, in case it was hidden.
        if (viewPager.getVisibility() != View.VISIBLE) {
            viewPager.setVisibility(View.VISIBLE);
        }
        return pageView;
    }

    @Override
    public LtViewPager.PageView GetPageNoData(LtViewPager.PageView pageView) {
        return null;
    }

    private LtViewPager.PageView createPage(int position) {
        LtViewPager.PageView itemView = new LtViewPager.PageView(mContext);
        // The page copies the pager's own width and height, and the cast requires the pager to
        // carry RelativeLayout parameters.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        itemView.setLayoutParams(
                new LtAbsLayout.LtLayoutParams(
                        params.width, params.height, 0, 0));

        View rootView = ResManager.getInstance().getView(R.layout.layout_elderlist_page);
        ElderListHolder holder = new ElderListHolder(rootView, this);
        holderList.add(holder);
        updatePageData(position, holder);

        // Storing the holder on the page view is how setFocusable, isLastItemFocused, requestFocus
        // and updateData find it again.
        itemView.setTag(R.id.tag_adapter, holder);
        itemView.addView(rootView);

        return itemView;
    }

    /**
     * Turns off focus for the items on the neighbouring pages and turns it on for the current
     * page, so of these three only the current page's items can take focus.
     */
    public void setFocusable() {
        if (viewPager.getPrevPageView() != null && viewPager.getPrevPageView().getTag(R.id.tag_adapter) != null) {
            ElderListHolder holder =
                    (ElderListHolder) viewPager.getPrevPageView().getTag(R.id.tag_adapter);
            holder.setPageFocusable(false);
        }

        if (viewPager.getNextPageView() != null && viewPager.getNextPageView().getTag(R.id.tag_adapter) != null) {
            ElderListHolder holder =
                    (ElderListHolder) viewPager.getNextPageView().getTag(R.id.tag_adapter);
            holder.setPageFocusable(false);
        }

        if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            ElderListHolder holder =
                    (ElderListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter);
            holder.setPageFocusable(true);
        }
    }

    public boolean isLastItemFocused() {
        if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            ElderListHolder holder =
                    (ElderListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter);
            return holder.isLastItemFocused();
        }
        return false;
    }

    @Override
    public void onFocused(View view, boolean focused, int index) {
        // Only a gain of focus is recorded; a loss leaves the last focused view and index in
        // PageParams as they were.
        if (focused && mFragment != null) {
            PageParams pageParams = mFragment.getPageParams();
            pageParams.focusView = view;
            pageParams.focusFlag = index;
        }
    }

    public boolean hasItemFocused() {
        for (ElderListHolder holder : holderList) {
            if (holder != null && holder.getFocusedItemIndex() != -1) {
                return true;
            }
        }
        return false;
    }

    public boolean containsView(View who) {
        for (ElderListHolder holder : holderList) {
            if (holder != null && holder.containsView(who)) {
                return true;
            }
        }
        return false;
    }

    public void requestFocus(int index) {
        if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            ElderListHolder holder =
                    (ElderListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter);
            holder.requestFocus(index);
        }
    }

    public void updateData(LtViewPager.PageView convertView, int position) {
        ElderListHolder holder =
                (ElderListHolder) convertView.getTag(R.id.tag_adapter);
        updatePageData(position, holder);
    }

    /**
     * The cast holds because the constructor only accepts an ElderListFragment. A null list from
     * the fragment leaves the holder showing what it displayed before.
     */
    private void updatePageData(int position, ElderListHolder holder) {
        if (mFragment == null) {
            return;
        }
        List<ElderListHolder.ElderInfo> dataList =
                ((ElderListFragment) mFragment).getPageData(position);
        if (dataList != null) {
            holder.updatePageData(dataList);
        }
    }

    public void setPageCount(int maxPage) {
        this.mPageCount = maxPage;
    }
}
