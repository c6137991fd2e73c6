/*
 * Supplies pages to LtViewPager. getPage inflates a new page the first time a page is requested
 * and otherwise rebinds the page view it is handed, and both paths pull the page's items through
 * the PageListener. Each page keeps its OnBindOnePage binder in a view tag under ADAPTER_TAG,
 * which is how rebinding and focus updates find it later. Subclasses supply the layout and the
 * binder, and createPage inflates the layout into the shared mView field before asking for the
 * binder. updatePageFocus waits 100 ms, then makes only the current page focusable.
 */
package com.torvania.vod.speech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.view.custom.viewpager.LtAbsLayout;
import com.torvania.vod.view.custom.viewpager.LtViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BasePageAdapter<T> implements LtViewPager.Adapter {
    /**
     * Holds only the result of the latest querySongData call, whichever page that was.
     */
    private List<T> mList = new ArrayList<>();
    protected int mPageCount = 0;
    /**
     * The default of 9 is replaced by the constructor argument. Binders copy this value when they
     * are built, so a later setPageSize does not reach binders that already exist.
     */
    protected int mPageSize = 9;
    protected Context mContext;
    protected View mView;
    private PageListener<T> pageListener;
    protected LtViewPager ltViewPager;
    public final static int ADAPTER_TAG = R.id.tag_adapter;

    public BasePageAdapter(Context context, int pageCount, int pageSize) {
        mContext = context;
        mPageCount = pageCount;
        mPageSize = pageSize;
    }

    public void setPageListener(PageListener<T> pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public LtViewPager.PageView getPage(int position, LtViewPager.PageView pageView, ViewGroup parent, int size) {
        // A null pageView means the pager has no view to reuse for this position, so a full page
        // is built instead of rebinding one.
        if (pageView == null) {
            pageView = createPage(position, parent.getLayoutParams());
        } else {
            updateData(pageView, position);
        }
        return pageView;
    }

    public LtViewPager.PageView createPage(int position, ViewGroup.LayoutParams params) {
        LtViewPager.PageView page = new LtViewPager.PageView(mContext);

        // The page takes the parent's width and height and is placed at offset 0,0.
        page.setLayoutParams(new LtAbsLayout.LtLayoutParams(params.width, params.height, 0, 0));
        mView = LayoutInflater.from(MyApplication.getInstance()).inflate(onBindlayout(), null);

        // This must run after the inflation above, because subclasses build their binder from
        // mView.
        OnBindOnePage onOnePageView = getOnePageView();
        List<T> list = querySongData(position);
        onOnePageView.updateData(list);

        // Tagging the binder on the page lets updateData and updatePageFocus recover it from the
        // bare PageView later.
        page.setTag(ADAPTER_TAG, onOnePageView);
        page.addView(mView);
        return page;
    }

    protected abstract BasePageAdapter<T>.OnBindOnePage getOnePageView();

    public void updateData(LtViewPager.PageView pageView, int position) {
        // Assumes the page was built by createPage, so the tag holds a binder.
        BasePageAdapter.OnBindOnePage bindOnePage = (BasePageAdapter.OnBindOnePage) pageView.getTag(ADAPTER_TAG);
        bindOnePage.updateData(querySongData(position));
    }

    protected abstract int onBindlayout();

    public List<T> querySongData(int page) {
        // setPageListener must have been called first, because the listener is used here without a
        // null check.
        mList = pageListener.queryPageData(page);
        return mList;
    }

    @Override
    public LtViewPager.PageView GetPageNoData(LtViewPager.PageView pageView) {
        return null;
    }

    public void setPageCount(int count) {
        mPageCount = count;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    public void setLtViewPager(LtViewPager ltViewPager) {
        this.ltViewPager = ltViewPager;
    }


    /**
     * 延迟刷新焦点：前后页不可获取焦点，当前页可获取焦点。
     */
    public void updatePageFocus() {
        if (ltViewPager == null) {
            return;
        }
        // The 100 ms delay lets the pager settle its previous, next and current pages before focus
        // is set. The previous and next pages lose focusability first, then the current page gains
        // it, so keys stay on the visible page.
        MyApplication.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ltViewPager.getPrevPageView() != null && ltViewPager.getPrevPageView().getTag(ADAPTER_TAG) != null) {
                    BasePageAdapter.OnBindOnePage bindOnePage = (BasePageAdapter.OnBindOnePage) ltViewPager.getPrevPageView().getTag(ADAPTER_TAG);
                    bindOnePage.setPageFocusable(false);
                }
                if (ltViewPager.getNextPageView() != null && ltViewPager.getNextPageView().getTag(ADAPTER_TAG) != null) {
                    BasePageAdapter.OnBindOnePage bindOnePage = (BasePageAdapter.OnBindOnePage) ltViewPager.getNextPageView().getTag(ADAPTER_TAG);
                    bindOnePage.setPageFocusable(false);
                }
                if (ltViewPager.getCurrentPageView() != null && ltViewPager.getCurrentPageView().getTag(ADAPTER_TAG) != null) {
                    BasePageAdapter.OnBindOnePage bindOnePage = (BasePageAdapter.OnBindOnePage) ltViewPager.getCurrentPageView().getTag(ADAPTER_TAG);
                    bindOnePage.setPageFocusable(true);
                }
            }
        }, 100);
    }


    public abstract class OnBindOnePage {
        /**
         * A weak reference to the enclosing adapter, so the binder does not hold the adapter
         * strongly.
         */
        protected WeakReference<BasePageAdapter> parent = new WeakReference<BasePageAdapter>(BasePageAdapter.this);

        /**
         * Read through the reference during field setup, which works because the binder is created
         * while its adapter is alive.
         */
        protected int pageSize = parent.get().mPageSize;

        public OnBindOnePage(View mView) {
        }

        protected abstract void setPageFocusable(boolean isFocusable);


        public abstract void updateData(List<T> songs);

        protected class ViewHolder {

        }


    }

    /**
     * Supplies page contents by page index. Only queryPageData is called here.
     */
    public interface PageListener<T> {
        List<T> queryPageData(int pageIndex);

        int queryPageCount();
    }

}
