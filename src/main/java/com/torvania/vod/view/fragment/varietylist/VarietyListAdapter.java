/*
 * Supplies the pages of a custom view pager. Each page is a VarietyListHolder built on the
 * theme-list page layout and filled with the fragment's VarietyInfo list for that page index. The
 * holder is stored as the page view's tag under tag_adapter, so focus calls reach the current,
 * previous and next pages through the pager. It is also kept in holderList, so searches cover
 * every page created. Holders receive the adapter as their listener, and onFocused records the
 * focused view and slot in the fragment's PageParams.
 */
package com.torvania.vod.view.fragment.varietylist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torvania.vod.R;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.trendlist.VarietyInfo;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.view.custom.BaseFragment;
import com.torvania.vod.view.custom.viewpager.LtAbsLayout;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.custom.viewpager.MyLtViewPager;
import com.torvania.vod.view.fragment.OnFocusedListener;

import java.util.ArrayList;
import java.util.List;

public class VarietyListAdapter implements LtViewPager.Adapter, OnFocusedListener {

    private final Context mContext;
    private final MyLtViewPager viewPager;
    private final BaseFragment mFragment;
    /**
     * Returned by getCount; stays 0 until setPageCount is called.
     */
    private int mPageCount;
    /**
     * Every holder created, in creation order; nothing here removes entries.
     */
    private final List<VarietyListHolder> holderList = new ArrayList<>();

    public VarietyListAdapter(Context context, MyLtViewPager viewPager, VarietyListFragment fragment) {
        mContext = context;
        this.viewPager = viewPager;
        mFragment = fragment;
    }

    @Override
    public LtViewPager.PageView getPage(int index, LtViewPager.PageView pageView, ViewGroup parent, int option) {
        // A null pageView means the pager needs a new page; otherwise a recycled page is rebound
        // to index.
        if (pageView == null) {
            pageView = createPage(index);
        } else {
            updateData(pageView, index);
        }
        // The pager becomes visible once it is handed a page.
        if (viewPager.getVisibility() != View.VISIBLE) {
            viewPager.setVisibility(View.VISIBLE);
        }
        return pageView;
    }

    private LtViewPager.PageView createPage(int index) {
        int pageWidth, pageHeight;
        LtViewPager.PageView pageView = new LtViewPager.PageView(mContext);
        // Pages take the pager's own width and height, placed at offset 0,0. The pager's layout
        // params must be RelativeLayout params for this cast.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        pageWidth = layoutParams.width;
        pageHeight = layoutParams.height;
        pageView.setLayoutParams(new LtAbsLayout.LtLayoutParams(pageWidth, pageHeight, 0, 0));

        View viewPage = ResManager.getInstance().getView(R.layout.layout_themelist_page);
        VarietyListHolder holder = new VarietyListHolder(viewPage, this);
        // Registered before data is bound, so even a page with no data is searched by containsView
        // and hasItemFocused.
        holderList.add(holder);
        updatePageData(index, holder);

        pageView.setTag(R.id.tag_adapter, holder);
        pageView.addView(viewPage);
        return pageView;
    }

    /**
     * 仅当前页可获得焦点, 前后页不可获得焦点
     */
    public void setFocusable() {
        // Neighbors are disabled before the current page is enabled, so a page returned as both
        // neighbor and current ends up focusable.
        if (viewPager.getPrevPageView() != null
                && viewPager.getPrevPageView().getTag(R.id.tag_adapter) != null) {
            ((VarietyListHolder) viewPager.getPrevPageView().getTag(R.id.tag_adapter)).setPageFocusable(false);
        }
        if (viewPager.getNextPageView() != null
                && viewPager.getNextPageView().getTag(R.id.tag_adapter) != null) {
            ((VarietyListHolder) viewPager.getNextPageView().getTag(R.id.tag_adapter)).setPageFocusable(false);
        }
        if (viewPager.getCurrentPageView() != null
                && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            ((VarietyListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).setPageFocusable(true);
        }
    }

    /**
     * 当前页焦点是否在后六项中
     */
    public boolean isLastItemFocused() {
        // Returns false when the current page carries no holder tag.
        if (viewPager.getCurrentPageView() != null
                && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            return ((VarietyListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).isLastItemFocused();
        }
        return false;
    }

    @Override
    public void onFocused(View v, boolean hasFocus, int focusIndex) {
        // Losses are ignored, so PageParams keeps the last view and slot that gained focus.
        if (hasFocus && mFragment != null) {
            PageParams params = mFragment.getPageParams();
            params.focusView = v;
            params.focusFlag = focusIndex;
        }
    }

    public boolean hasItemFocused() {
        // Checks every created page, not only the current one.
        for (VarietyListHolder holder : holderList) {
            if (holder != null && holder.getFocusedItemIndex() != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断view是否存在于已创建的页中
     */
    public boolean containsView(View view) {
        for (VarietyListHolder holder : holderList) {
            if (holder != null && holder.containsView(view)) {
                return true;
            }
        }
        return false;
    }

    public void requestFocus(int itemIndex) {
        // Only the current page's holder receives the request.
        if (viewPager.getCurrentPageView() != null
                && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            ((VarietyListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).requestFocus(itemIndex);
        }
    }


    @Override
    public LtViewPager.PageView GetPageNoData(LtViewPager.PageView pageView) {
        // No empty-state page is provided.
        return null;
    }

    public void updateData(LtViewPager.PageView pageView, int index) {
        // Relies on the holder tag that createPage set on the page view.
        updatePageData(index, (VarietyListHolder) pageView.getTag(R.id.tag_adapter));
    }

    private void updatePageData(int index, VarietyListHolder viewHolder) {
        if (mFragment == null) {
            return;
        }
        // The cast holds because the constructor accepts only a VarietyListFragment. A null list
        // leaves the holder showing its previous data.
        List<VarietyInfo> list = ((VarietyListFragment) mFragment).getPageData(index);
        if (list != null) {
            viewHolder.updatePageData(list);
        }
    }

    public void setPageCount(int count) {
        this.mPageCount = count;
    }

    @Override
    public int getCount() {
        return mPageCount;
    }
}
