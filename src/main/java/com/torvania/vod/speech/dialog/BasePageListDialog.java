/*
 * Abstract dialog that hosts a paging LtViewPager fed by a subclass-supplied BasePageAdapter and
 * keeps the page index, page size and page count in step with it. setView wires it all: the
 * subclass's initView runs first, then the pager is placed in the subclass's container and bound
 * to the adapter, whose page size replaces the field's value. The subclass supplies page data and
 * the page count through the adapter's PageListener callbacks.
 */
package com.torvania.vod.speech.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torvania.vod.speech.adapter.BasePageAdapter;
import com.torvania.vod.view.custom.viewpager.LtViewPager;

public abstract class BasePageListDialog<T> extends BaseDialog implements LtViewPager.OnPageChangeListener, BasePageAdapter.PageListener<T> {
    protected int dbTotalCount = 0;
    protected int pageTotalCount = 1;
    protected int pageIndex = 0;
    protected int pageSize = 5;
    public LtViewPager ltViewPager;
    public BasePageAdapter viewPagerAdapter;

    public BasePageListDialog(Context context) {
        super(context);
    }

    public BasePageListDialog(Context context, boolean ignorFullscreenVideo){
        super(context, ignorFullscreenVideo);
    }

    @Override
    public void setView(View view) {
        super.setView(view);
        // initView runs before the pager exists, so subclasses must not use ltViewPager there;
        // getPagerAdapter runs after it is created and may use it.
        initView();
        ltViewPager = new LtViewPager(getContext());
        getContainerLtViewPagerViewGroup().addView(ltViewPager);
        viewPagerAdapter = getPagerAdapter();
        viewPagerAdapter.setPageListener(this);
        ltViewPager.setAdapter(viewPagerAdapter);
        ltViewPager.setOnPageChangeListener(this);
        pageSize = viewPagerAdapter.getPageSize();
    }

    public abstract void initView();

    protected abstract ViewGroup getContainerLtViewPagerViewGroup();

    protected abstract BasePageAdapter getPagerAdapter();

    public boolean refreshPageData() {
        return refreshPageData(true, true);
    }

    /**
     * 刷新分页列表
     *
     * @param resetPage     是否回到第一页
     * @param reqTotalCount 是否请求总记录数
     * @return 适配器为空时返回false，否则返回true
     */
    public boolean refreshPageData(boolean resetPage, boolean reqTotalCount) {
        if (viewPagerAdapter == null) {
            return false;
        }
        if (resetPage) {
            setPageIndex(0);
        }
        if (reqTotalCount) {
            pageTotalCount = queryPageCount();
            // A zero or negative count becomes 1 so the pager always has at least one page, even
            // for an empty list.
            pageTotalCount = pageTotalCount <= 0 ? 1 : pageTotalCount;
            viewPagerAdapter.setPageCount(pageTotalCount);
        }
        if (ltViewPager != null) {
            // Reloads the current page through the adapter; with resetPage false the index is left
            // as it was.
            ltViewPager.refreshPage(true);
        }
        return true;
    }

    protected int getPageIndex() {
        return pageIndex;
    }

    protected void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        if(ltViewPager!=null){
            // Moves the pager too, so the field and the visible page match; skipped before setView
            // has created the pager.
            ltViewPager.setCurrentPageNumber(pageIndex);
        }
    }

    protected int getPageTotalCount() {
        return pageTotalCount;
    }

    protected void setPageTotalCount(int pageTotalCount) {
        this.pageTotalCount = pageTotalCount;
    }

    protected int getPageSize() {
        return pageSize;
    }

    protected void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    protected void nextPage() {
        ltViewPager.scrollToNextPage(true);
    }

    protected void prePage() {
        ltViewPager.scrollToPrevPage(true);
    }

    public void updatePageFocus() {
        if (viewPagerAdapter != null) {
            viewPagerAdapter.updatePageFocus();
        }
    }
}
