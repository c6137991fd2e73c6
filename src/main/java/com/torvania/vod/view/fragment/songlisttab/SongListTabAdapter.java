/*
 * Supplies a custom view pager with pages of eight songs for a song list tab, pairing each page
 * view with a SongListHolder through the R.id.tag_adapter tag. Every holder created is kept in
 * holderList, so refresh, tag, focus and lookup calls reach all built pages, while focus and
 * scrolling calls use the pager's current, previous and next views. Page contents come from the
 * owning SongListTabFragment's cache of up to three consecutive pages when the page falls inside
 * that window. Otherwise a server request's response either slides the window left or right or
 * replaces it. The fragment's dataList and listStartPage are shared with this class and changed
 * under fragment.dataLock.
 */
package com.torvania.vod.view.fragment.songlisttab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torvania.vod.R;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.utils.JsonDataParser;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseFragment;
import com.torvania.vod.view.custom.viewpager.LtAbsLayout;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.custom.viewpager.MyLtViewPager;
import com.torvania.vod.view.fragment.OnFocusedListener;
import com.torvania.vod.view.fragment.songlist.SongListHolder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * SongListTabAdapter缓存viewPager内容
 * 第X页偏移量 = 第（X-1）页偏移量 + 单页数量（8）
 * 缓存最多包含连续三页的内容
 */
public class SongListTabAdapter implements LtViewPager.Adapter, OnFocusedListener {

    private final MyLtViewPager viewPager;
    private final Context mContext;
    /**
     * Set only through setPageCount and returned by getCount, so the pager sees zero pages until
     * the owner sets it.
     */
    private int mPageCount;
    /**
     * Holders are added on each createPage and are not removed by this class, so loops over this
     * list also reach pages reused by the pager.
     */
    private final List<SongListHolder> holderList = new ArrayList<>();
    /**
     * queryPageData and realSearchData cast this to SongListTabFragment, so the fragment passed in
     * must be one.
     */
    private final BaseFragment mFragment;

    public SongListTabAdapter(Context context, MyLtViewPager viewPager, BaseFragment fragment) {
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
        // A null convertView means the pager has no view to reuse, so a new page and holder are
        // built; otherwise the existing holder is refilled for the new page number.
        if (convertView == null) {
            convertView = createPage(page, oper);
        } else {
            updateData(convertView, page, oper);
        }
        // The pager is shown as soon as any page is handed out.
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
        // Assumes the pager sits in a RelativeLayout; each page takes the pager's full width and
        // height at offset 0,0.
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        pageView.setLayoutParams(new LtAbsLayout.LtLayoutParams(rlParams.width, rlParams.height, 0, 0));
        View contentView = ResManager.getInstance().getView(R.layout.layout_songlist_tab_page);
        SongListHolder holder = new SongListHolder(contentView, this);
        // Registered before the query so refresh and focus calls reach this holder even while its
        // server request is still pending.
        holderList.add(holder);
        // May finish later: when the page is outside the cached window, the holder is filled from
        // the request callback.
        queryPageData(page, oper, holder);
        // setFocusable, requestFocus and updateData read the holder back from this tag.
        pageView.setTag(R.id.tag_adapter, holder);//控件跟holder关联
        pageView.addView(contentView);//当前页内容
        return pageView;
    }

    /**
     * 设置控件是否显示，图标例如：点歌，切歌等
     */
    public void setShowTag(boolean isShowTag) {
        for (SongListHolder holder : holderList) {
            if (holder != null) {
                holder.setPageShowTag(isShowTag);
            }
        }
    }

    /**
     * 上一页、当前页、下一页 页面可否获取焦点
     */
    public void setFocusable() {
        // Neighbouring pages are made unfocusable and the current one focusable, leaving only the
        // shown page's items able to take focus.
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
        // Only gained focus is recorded; losing focus leaves the fragment's last stored view and
        // position unchanged.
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
            // A holder reports -1 when none of its items is focused.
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
        // Expects a view made by createPage, whose tag holds its SongListHolder.
        queryPageData(page, oper, (SongListHolder) view.getTag(R.id.tag_adapter));
    }

    /**
     * 获取SongListTab分页数据
     */
    private void queryPageData(int page, int oper, SongListHolder holder) {
        // Without a fragment there is no cache or query to read, so the page keeps its old
        // content.
        if (null == mFragment) {
            return;
        }
        SongListTabFragment fragment = (SongListTabFragment) mFragment;
        PageParams params = fragment.getPageParams();
        KLog.d("queryPageData: page = " + page + ", cur_page = " + params.nCurPage + ", oper = " + oper + ". index==" + fragment.listStartPage);
        //先取缓存数据，缓存没有才去请求接口
        if (page >= fragment.listStartPage && page < fragment.listStartPage + 3) {
            List<SongInfo> pageData = fragment.getPageData(page, oper);
            holder.updatePageData(pageData);
        } else {
            // Offset is page times eight via the shift, so page 7 asks for songs 56 to 63; the
            // fragment's shared songQuery is changed in place.
            params.songQuery.offset = (page << 3);
            params.songQuery.limit = 8;
            KLog.d("queryPageData: offset = " + params.songQuery.offset + ", limit = " + params.songQuery.limit);
            // Passing false keeps the pager's page number; the flag only matters on the reload
            // branch.
            realSearchData(false, page, oper, holder);
        }
    }

    /**
     * **搜索歌曲API：属性参数**
     *
     * @param isResetPageNumber 是否重新设置PageNumber
     * @param page              当前页码
     * @param oper              请求参数：-1左翻，1右翻，其他重新加载
     */
    public void realSearchData(boolean isResetPageNumber, final int page, final int oper, final SongListHolder holder) {
        if (null == mFragment) {
            return;
        }
        SongListTabFragment fragment = (SongListTabFragment) mFragment;
        final PageParams params = fragment.getPageParams();
        // Runs asynchronously; page, oper and holder are captured so the callback fills the page
        // that asked for the data.
        ServerManager.getInstance().requestSongList(params.songQuery, false, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, long id) {
                KLog.e("onError: " + e.getMessage());
                // An error shows the empty page only while no total is known, so a failed page
                // turn keeps what is already shown.
                if (params.nTotalSong <= 0) {
                    fragment.showPageEmpty();
                }
            }

            @Override
            public void onResponse(String response, long id) {
                KLog.d("onResponse: " + response);
                JsonData data = new JsonData(response);
                // Only code "0" counts as success; any other code, or a count of zero, shows the
                // empty page.
                if (data.getValueString("code").equals("0")) {
                    // count is the total number of matching songs, not the size of this page.
                    params.nTotalSong = data.getSection("result").getValueInt("count");
                    if (params.nTotalSong > 0) {
                        List<SongInfo> list = new ArrayList<SongInfo>();
                        JsonDataParser.getSongInfoList(data, list);
                        KLog.d("onResponse: page = " + page + ". oper = " + oper + " list_size = " + list.size() + " cur_list_size = " + fragment.dataList.size());
                        // Left turn: the new page goes in front and the oldest tail page is
                        // dropped past 24 items; with pages 3 to 5 cached and page 2 fetched, 32
                        // items drop to 24, old page 5 is removed and the window starts at 2.
                        if (oper == -1) {//左翻
                            synchronized (fragment.dataLock) {
                                fragment.dataList.addAll(0, list); // 追加数据在头部
                                if (fragment.dataList.size() > 8 * 3) { // 删除尾部数据
                                    // The tail is copied first so removeAll does not read a view
                                    // of the list it is changing; removeAll drops every element
                                    // equal to one in the copy.
                                    List<SongInfo> deleteList = new ArrayList<SongInfo>(fragment.dataList.subList(8 * 3, fragment.dataList.size()));
                                    fragment.dataList.removeAll(deleteList);
                                }
                                fragment.listStartPage = page;
                            }
                            // A null holder updates only the cache, leaving every page view as it
                            // was.
                            if (null != holder) {
                                holder.updatePageData(list);
                            }
                        } else if (oper == 1) {//右翻
                            synchronized (fragment.dataLock) {
                                fragment.dataList.addAll(list); // 追加数据在尾部
                                if (fragment.dataList.size() > 8 * 3) { // 删除头部数据
                                    List<SongInfo> deleteList = new ArrayList<SongInfo>(fragment.dataList.subList(0, 8));
                                    fragment.dataList.removeAll(deleteList);
                                }
                                fragment.listStartPage = page - 2;
                            }
                            if (null != holder) {
                                holder.updatePageData(list);
                            }
                        } else {
                            if (params.pageKey == PageKeyEnum.PAGE_NEW_SONG_LIST) {
                                // The total is capped at 800 songs, which is 100 pages of 8.
                                if (params.nTotalSong > 100 * 8) {//最新歌曲只取100页
                                    params.nTotalSong = 100 * 8;
                                }
                            }
                            synchronized (fragment.dataLock) {
                                // Any other oper replaces the whole cache with the single fetched
                                // page, and showPageData is told whether to reset the page number.
                                fragment.dataList = list;
                                fragment.listStartPage = page;
                            }
                            fragment.showPageData(isResetPageNumber);
                        }
                        KLog.d("onResponse: page = " + page + ", oper = " + oper + ", size = " + fragment.dataList.size());
                    } else {
                        fragment.showPageEmpty();
                    }
                } else {
                    fragment.showPageEmpty();
                }
            }

        }, 2);
    }

    /**
     * Moves the pager to the given page.
     */
    public void setPageIndex(int iIndex) {
        viewPager.setCurrentPageNumber(iIndex);
    }

    /**
     * Must be called before the pager needs its page total, since getCount only returns this
     * value.
     */
    public void setPageCount(int iCount) {
        this.mPageCount = iCount;
    }

}
