/*
 * Supplies a custom view pager with pages of eight songs read synchronously from SungSongList by
 * page number, with no cache window or network request. Each page view carries its SongListHolder
 * in the R.id.tag_adapter tag, and every created holder is kept in holderList so refresh, focus
 * and lookup calls reach all built pages. Focus changes are recorded in the fragment's PageParams.
 */
package com.torvania.vod.view.fragment.sunglist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torvania.vod.R;
import com.torvania.vod.dao.SungSongList;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseFragment;
import com.torvania.vod.view.custom.viewpager.LtAbsLayout;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.custom.viewpager.MyLtViewPager;
import com.torvania.vod.view.fragment.OnFocusedListener;
import com.torvania.vod.view.fragment.songlist.SongListHolder;

import java.util.ArrayList;
import java.util.List;

public class SungListAdapter implements LtViewPager.Adapter, OnFocusedListener {

    private final MyLtViewPager viewPager;
    private final Context mContext;
    /**
     * Set only through setPageCount; getCount reports zero pages until then.
     */
    private int mPageCount;
    /**
     * Holders are added on each createPage and not removed here.
     */
    private final List<SongListHolder> holderList = new ArrayList<SongListHolder>();
    private final BaseFragment mFragment;

    public SungListAdapter(Context context, MyLtViewPager viewPager, BaseFragment fragment) {
        this.mContext = context;
        this.viewPager = viewPager;
        this.mFragment = fragment;
    }

    @Override
    public LtViewPager.PageView GetPageNoData(LtViewPager.PageView pageView) {
        return null;
    }

    @Override
    public LtViewPager.PageView getPage(int page, LtViewPager.PageView convertView, ViewGroup parent, int oper) {
        // A null convertView gets a new page and holder; a reused one is refilled for the
        // requested page.
        if (convertView == null) {
            convertView = createPage(page, oper);
        } else {
            updateData(convertView, page, oper);
        }
        if (viewPager.getVisibility() != View.VISIBLE) {
            viewPager.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return mPageCount;
    }

    /**
     * 创建ViewPager页面
     *
     * @return 当前页view
     */
    private LtViewPager.PageView createPage(int page, int oper) {
        KLog.d("createPage page = " + page);
        LtViewPager.PageView pageView = new LtViewPager.PageView(mContext);
        // Assumes the pager sits in a RelativeLayout; pages take its full width and height at
        // offset 0,0.
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        pageView.setLayoutParams(new LtAbsLayout.LtLayoutParams(rlParams.width, rlParams.height, 0, 0));
        View contentView = ResManager.getInstance().getView(R.layout.layout_songlist_page);
        SongListHolder holder = new SongListHolder(contentView, this);
        holderList.add(holder);
        // Filled synchronously, so the page already has its songs when returned to the pager.
        holder.updatePageData(querySongData(page));
        pageView.setTag(R.id.tag_adapter, holder);//控件跟holder关联
        pageView.addView(contentView);//当前页内容
        return pageView;
    }

    /**
     * 上一页、当前页、下一页 页面可否获取焦点
     */
    public void setFocusable() {
        // Only the current page stays focusable so focus cannot move into neighbouring pages.
        if (viewPager.getPrevPageView() != null && viewPager.getPrevPageView().getTag(R.id.tag_adapter) != null) {
            ((SongListHolder) viewPager.getPrevPageView().getTag(R.id.tag_adapter)).setPageFocusable(false);
        }

        if (viewPager.getNextPageView() != null && viewPager.getNextPageView().getTag(R.id.tag_adapter) != null) {
            ((SongListHolder) viewPager.getNextPageView().getTag(R.id.tag_adapter)).setPageFocusable(false);
        }
        if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            ((SongListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).setPageFocusable(true);
        }
    }

    /**
     * 判断最后一项是否有焦点
     */
    public boolean isLastItemFocused() {
        if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            return ((SongListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).isLastItemFocused();
        }
        return false;
    }

    @Override
    public void onFocused(View view, boolean isFocused, int position) {
        // Only gained focus is stored; losing focus keeps the last saved view and position.
        if (isFocused && null != mFragment) {
            mFragment.getPageParams().focusView = view;
            mFragment.getPageParams().focusFlag = position;
        }
    }

    /**
     * 判断当前是否有View 焦点
     *
     * @return true:有 false:无
     */
    public boolean hasItemFocused() {
        for (SongListHolder holder : holderList) {
            // -1 means the holder has no focused item.
            if (holder != null && holder.getFocusedItemIndex() != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判定控件View是否存在于当前页
     *
     * @param view 控件
     * @return true 存在 false 不存在
     */
    public boolean containsView(View view) {
        for (SongListHolder holder : holderList) {
            if (holder == null) {
                continue;
            }

            if (holder.containsView(view)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 请求焦点
     *
     * @param index 焦点位置
     */
    public void requestFocus(int index, int column) {
        if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            ((SongListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).requestFocus(index, column);
        }
    }

    /**
     * 刷新当前页
     */
    public void refreshPageView() {
        for (SongListHolder holder : holderList) {
            if (holder != null) {
                holder.refreshPageView();
            }
        }
    }

    /**
     * 刷新子项
     */
    public void refreshItemView(String songId) {
        for (SongListHolder holder : holderList) {
            if (holder != null) {
                holder.refreshItemView(songId);
            }
        }
    }

    /**
     * 更新ViewPager数据
     */
    public void updateData(LtViewPager.PageView view, int page, int oper) {
        // oper is ignored here: every reused page is simply reloaded for its page number.
        SongListHolder holder = (SongListHolder) view.getTag(R.id.tag_adapter);
        holder.updatePageData(querySongData(page));
    }

    private List<SongInfo> querySongData(int page) {
        // Passes the page index and page size 8; turning those into a slice of the list is left to
        // getListByPage.
        return SungSongList.getInstance().getListByPage(page, 8);
    }

    /**
     * getCount returns this value, so it must be set before the pager lays out pages.
     */
    public void setPageCount(int iCount) {
        this.mPageCount = iCount;
    }

}
