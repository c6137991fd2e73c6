/*
 * Builds and binds the pages of the theme-category pager for ThemeListFragment. getPage creates a
 * page view with a new ThemeListHolder, or rebinds a recycled one, and fills it with that page's
 * slice from the fragment's getPageData. The holder is stored on the page view under the
 * R.id.tag_adapter tag, and every later lookup reads it back from there. The fragment sets the
 * page count from outside through setPageCount. The focus helpers act on the pager's previous,
 * current and next page views, and onFocused records the focused item into the fragment's
 * PageParams so focus can be restored later.
 */
package com.torvania.vod.view.fragment.themelist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torvania.vod.R;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.trendlist.ThemeInfo;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.view.custom.BaseFragment;
import com.torvania.vod.view.custom.viewpager.LtAbsLayout;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.custom.viewpager.MyLtViewPager;
import com.torvania.vod.view.fragment.OnFocusedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 主题分类列表 ViewPager适配器
 */
public class ThemeListAdapter implements LtViewPager.Adapter, OnFocusedListener{

    private final Context mContext;
    private final MyLtViewPager viewPager;
    /**
     * Every holder built in createPage is added here and none is removed. hasItemFocused and
     * containsView scan this whole list, not only the visible pages.
     */
    private final List<ThemeListHolder> holderList = new ArrayList<>();
    /**
     * Stays zero until the fragment calls setPageCount, so getCount reports no pages before data
     * has loaded.
     */
    private int mPageCount; //总页数
    private final BaseFragment mFragment;

    public ThemeListAdapter(Context context, MyLtViewPager viewPager, ThemeListFragment fragment) {
        this.mContext = context;
        this.viewPager = viewPager;
        this.mFragment = fragment;
    }

    @Override
    public LtViewPager.PageView GetPageNoData(LtViewPager.PageView pageView) {
        return null;
    }


    @Override
    public LtViewPager.PageView getPage(int index, LtViewPager.PageView convertView, ViewGroup parent, int type) {
        // A null convertView gets a new page and holder. A recycled one keeps its holder and only
        // has its data rebound.
        if(convertView == null){
            convertView = createPage(index);
        }else{
            updateData(convertView, index);
        }
        // The fragment's resetPageView hides the pager before loading, so binding any page is what
        // makes it visible again.
        if(viewPager.getVisibility() != View.VISIBLE){
            viewPager.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private LtViewPager.PageView createPage(int index) {
        LtViewPager.PageView pageView = new LtViewPager.PageView(mContext);
        // 设置页面布局参数
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        LtAbsLayout.LtLayoutParams params = new LtAbsLayout.LtLayoutParams(lp.width, lp.height, 0, 0);
        pageView.setLayoutParams(params);
        // 创建页面布局
        View view = ResManager.getInstance().getView(R.layout.layout_themelist_page);
        ThemeListHolder holder = new ThemeListHolder(view, this);
        holderList.add(holder);
        updatePageData(index, holder);
        // updateData, setFocusable, isLastItemFocused and requestFocus all recover the holder
        // through this tag.
        pageView.setTag(R.id.tag_adapter, holder);
        pageView.addView(view);
        return pageView;
    }

    /**
     * 更新页面的焦点状态
     */
    public void setFocusable() {
        // Only the current page's holder is made focusable. The neighbouring pages are switched
        // off so that focus stays on the page that is shown.
        if(viewPager.getPrevPageView() != null && viewPager.getPrevPageView().getTag(R.id.tag_adapter) != null){
            ((ThemeListHolder)viewPager.getPrevPageView().getTag(R.id.tag_adapter)).setPageFocusable(false);
        }
        if(viewPager.getNextPageView() != null && viewPager.getNextPageView().getTag(R.id.tag_adapter) != null){
            ((ThemeListHolder)viewPager.getNextPageView().getTag(R.id.tag_adapter)).setPageFocusable(false);
        }
        if(viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null){
            ((ThemeListHolder)viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).setPageFocusable(true);
        }
    }

    public boolean isLastItemFocused(){
        // Returns false when there is no current page or its holder tag has not been set.
        if(viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null){
            return ((ThemeListHolder)viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).isLastItemFocused();
        }
        return false;
    }

    @Override
    public void onFocused(View view, boolean gainFocus, int index) {
        // Only focus gains are recorded, so losing focus leaves the last saved view and index. The
        // fragment later re-requests focus with focusFlag % 6.
        if(gainFocus){
            if(mFragment != null){
                PageParams pageParams = mFragment.getPageParams();
                pageParams.focusView = view;
                pageParams.focusFlag = index;
            }
        }
    }

    public boolean hasItemFocused() {
        for (ThemeListHolder holder : holderList) {
            // A getFocusedItemIndex of -1 means that holder has no focused item.
            if (holder != null && holder.getFocusedItemIndex() != -1) {
                return true;
            }
        }
        return false;
    }

    public boolean containsView(View view) {
        for (ThemeListHolder holder : holderList) {
            if(holder != null && holder.containsView(view)){
                return true;
            }
        }
        return false;
    }

    /**
     * 请求页面焦点
     * @param index
     *         指定的焦点索引
     */
    public void requestFocus(int index) {
        // Does nothing if the pager has no current page yet.
        if(viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null){
            ((ThemeListHolder)viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).requestFocus(index);
        }
    }

    public void updateData(LtViewPager.PageView convertView, int index) {
        ThemeListHolder holder = (ThemeListHolder) convertView.getTag(R.id.tag_adapter);
        updatePageData(index, holder);
    }

    private void updatePageData(int index, ThemeListHolder holder) {
        if(mFragment != null){
            // The cast holds because the constructor only accepts a ThemeListFragment. A null
            // slice (page past the data) leaves the holder showing its previous items.
            List<ThemeInfo> list = ((ThemeListFragment)mFragment).getPageData(index);
            if(list != null){
                holder.updatePageData(list);
            }
        }
    }

    public void setPageCount(int n){
        this.mPageCount = n;
    }

    @Override
    public int getCount() {
        return mPageCount;
    }
}
