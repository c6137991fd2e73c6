/*
 * Supplies song-list pages to a custom view pager and fills each page's holder with songs. The
 * songs come either from a three-page cache kept on the owning fragment or from a server request.
 * A null convertview builds a new page whose holder is stored under a view tag; a reused view has
 * the holder from that tag refilled through updateData. Server results with oper -1 or 1 extend
 * the cache backward or forward and trim it to 24 songs, while any other oper replaces the cache
 * and lets the fragment redraw. Loading casts mFragment to SongListFragment, so it only works with
 * that fragment type.
 */
package com.torvania.vod.view.fragment.songlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torvania.vod.R;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.utils.JsonDataParser;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseFragment;
import com.torvania.vod.view.custom.viewpager.LtAbsLayout;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.custom.viewpager.MyLtViewPager;
import com.torvania.vod.view.fragment.OnFocusedListener;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Acts as the pager's adapter and also receives item focus events, since each holder is built with
 * this adapter as its listener.
 */
public class SongListAdapter implements LtViewPager.Adapter, OnFocusedListener {

    private final Context mContext;
    private final MyLtViewPager viewPager;
    private final BaseFragment mFragment;
    /**
     * Holds every holder created by createPage, in creation order; the broadcast methods below
     * walk this list, and nothing here ever removes entries.
     */
    private final List<SongListHolder> holderList = new ArrayList<>();
    /**
     * Only setPageCount changes this value and only getCount reports it, so the pager sees zero
     * pages until setPageCount is called.
     */
    private int mPageCount;

    public SongListAdapter(Context context, MyLtViewPager viewPager, BaseFragment fragment) {
        this.mContext = context;
        this.viewPager = viewPager;
        this.mFragment = fragment;
    }

    @Override
    public LtViewPager.PageView getPage(int page, LtViewPager.PageView convertview, ViewGroup parent, int oper) {
        if (convertview == null) {
            convertview = createPage(page, oper);
        } else {
            updateData(convertview, page, oper);
        }
        // The pager becomes visible as soon as it asks for its first page.
        if (viewPager.getVisibility() != View.VISIBLE) {
            viewPager.setVisibility(View.VISIBLE);
        }
        return convertview;
    }

    private LtViewPager.PageView createPage(int page, int oper) {
        KLog.d("createPage page = " + page);
        LtViewPager.PageView pageView = new LtViewPager.PageView(mContext);
        // The cast requires the pager's layout params to be RelativeLayout params; each page
        // copies the pager's width and height and is placed at offset 0,0.
        final RelativeLayout.LayoutParams lpa = (RelativeLayout.LayoutParams) (viewPager.getLayoutParams());
        pageView.setLayoutParams(new LtAbsLayout.LtLayoutParams(lpa.width, lpa.height, 0, 0));

        View contentView = ResManager.getInstance().getView(R.layout.layout_songlist_page);
        SongListHolder holder = new SongListHolder(contentView, this);
        // The holder joins holderList before its data query starts, so later refresh and focus
        // broadcasts reach it even while its data is still loading.
        holderList.add(holder);
        queryPageData(page, oper, holder);
        // This tag links the page view to its holder; setFocusable, isLastItemFocused,
        // requestFocus and updateData all read the holder back through it.
        pageView.setTag(R.id.tag_adapter, holder);
        pageView.addView(contentView);
        return pageView;
    }

    public void setShowTag(boolean mShowTag) {
        for (SongListHolder holder : holderList) {
            if (null != holder)
                holder.setPageShowTag(mShowTag);
        }
    }

    /**
     * The previous and next pages' holders are set unfocusable and the current page's holder
     * focusable; a missing page or a missing tag is skipped.
     */
    public void setFocusable() {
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

    public boolean isLastItemFocused() {
        if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            return ((SongListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).isLastItemFocused();
        }
        // With no current page, or no holder on it, the answer is false.
        return false;
    }

    @Override
    public void onFocused(View view, boolean isFocused, int position) {
        // Only gaining focus is recorded, so after focus leaves, the fragment's PageParams still
        // hold the last focused view and its position.
        if (isFocused && mFragment != null) {
            PageParams params = mFragment.getPageParams();
            params.focusView = view;
            params.focusFlag = position;
        }
    }

    public boolean hasItemFocused() {
        for (SongListHolder holder : holderList) {
            if (null != holder) {
                // A focused index of -1 means that holder has no focused item; any other value
                // counts as focused.
                if (holder.getFocusedItemIndex() != -1)
                    return true;
            }
        }
        return false;
    }

    public boolean containsView(View view) {
        for (SongListHolder holder : holderList) {
            if (null != holder){
                if (holder.containsView(view))
                    return true;
            }
        }
        return false;
    }

    public void requestFocus(int index, int column) {
        if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null)
            ((SongListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).requestFocus(index, column);
    }

    @Override
    public LtViewPager.PageView GetPageNoData(LtViewPager.PageView pageView) {
        return null;
    }

    public void refreshPageView() {
        for (SongListHolder holder : holderList) {
            if (holder != null){
                holder.refreshPageView();
            }
        }
    }

    public void refreshItemView(String songId) {
        for (SongListHolder holder : holderList) {
            if (holder != null){
                holder.refreshItemView(songId);
            }
        }
    }

    public void updateData(final LtViewPager.PageView pageView, final int page, int oper) {
        // The view is a reused page, so its tag already holds the holder that createPage attached.
        queryPageData(page, oper, ((SongListHolder)pageView.getTag(R.id.tag_adapter)));
    }

    public void setPageIndex(int index) {
        viewPager.setCurrentPageNumber(index);
    }

    public void setPageCount(int count) {
        mPageCount = count;
    }

    @Override
    public int getCount() {
        return mPageCount;
    }

    private void queryPageData(final int page, int oper, SongListHolder holder) {
        // Without a fragment nothing is queried and the page keeps its previous content.
        if (mFragment == null)
            return;
        final SongListFragment fragment = (SongListFragment) mFragment;
        final PageParams params = fragment.getPageParams();

        KLog.d("queryPageData: page = " + page + ", cur_page = " + params.nCurPage + ", oper = " + oper + ". index==" + fragment.listStartPage);
        // Pages inside the three cached pages are served locally, others are fetched (8 songs per page)
        if (page >= fragment.listStartPage && page < fragment.listStartPage + 3) {
            holder.updatePageData(fragment.getPageData(page, oper));
        } else {
            params.songQuery.offset = page * 8;
            params.songQuery.limit = 8;
            KLog.d("queryPageData: offset = " + params.songQuery.offset + ", limit = " + params.songQuery.limit);
            realSearchData(false, page, oper, holder);
        }
    }

    /**
     * The request sends params.songQuery as the caller left it. pageOper -1 prepends the result to
     * the cache, 1 appends it, and any other value replaces it; isResetPageNumber is only passed
     * on to showPageData in the replace case.
     */
    public void realSearchData(final boolean isResetPageNumber, final int page, final int pageOper, final SongListHolder holder) {
        if (mFragment == null)
            return;
        final SongListFragment fragment = (SongListFragment) mFragment;
        final PageParams params = fragment.getPageParams();
        ServerManager.getInstance().requestSongList(params.songQuery, false, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, long id) {
                KLog.e("onError: " + e.getMessage());
                // A failed request shows the empty page only while no song total is known;
                // otherwise the current content stays on screen.
                if (params.nTotalSong <= 0) {
                    fragment.showPageEmpty();
                }
            }

            @Override
            public void onResponse(String jsonStr, long i) {
                KLog.d("onResponse: " + jsonStr);
                JsonData jsonData = new JsonData(jsonStr);
                if (jsonData.getValueString("code").equals("0")) {
                    // The count is the total number of matching songs, not the size of this page,
                    // and it is what the empty check tests.
                    params.nTotalSong = jsonData.getSection("result").getValueInt("count");
                    if (params.nTotalSong <= 0) {
                        fragment.showPageEmpty();
                    } else {
                        List songInfoList = new ArrayList<>();
                        JsonDataParser.getSongInfoList(jsonData, songInfoList);
                        KLog.d("onResponse: page = " + page + ". oper = " + pageOper +" list_size = " + songInfoList.size() + " cur_list_size = " + fragment.dataList.size());
                        if (pageOper == -1) {
                            // Prepend the page and trim the cache back to 24 songs from the tail
                            synchronized (fragment.dataLock) {
                                fragment.dataList.addAll(0, songInfoList);
                                // Example: the cache holds pages 5 to 7 (24 songs). Prepending
                                // page 4 gives 32 songs, so indices 24 to 31, the old page 7, are
                                // removed. listStartPage becomes 4 and the cache covers pages 4 to
                                // 6.
                                if (fragment.dataList.size() > 24) {
                                    List needRemoveList = new ArrayList<>(fragment.dataList.subList(24, fragment.dataList.size()));
                                    fragment.dataList.removeAll(needRemoveList);
                                }
                                // Changed under dataLock together with the list, so readers
                                // holding the lock see the list and its start page in step.
                                fragment.listStartPage = page;
                            }
                            if (null != holder)
                                holder.updatePageData(songInfoList);
                        } else if (pageOper == 1) {
                            // Append the page and drop the oldest page when the cache exceeds 24 songs
                            synchronized (fragment.dataLock) {
                                fragment.dataList.addAll(songInfoList);
                                if (fragment.dataList.size() > 24) {
                                    // Example: the cache holds pages 4 to 6. Appending page 7
                                    // gives 32 songs, so the first 8, page 4, are dropped, and
                                    // listStartPage becomes 7-2=5.
                                    List needRemoveList = new ArrayList<>(fragment.dataList.subList(0, 8));
                                    fragment.dataList.removeAll(needRemoveList);
                                }
                                fragment.listStartPage = page - 2;
                            }
                            if (null != holder)
                                holder.updatePageData(songInfoList);
                        } else {
                            // For the new-song list the reported total is capped at 800 songs,
                            // which is 100 pages of 8.
                            if (params.pageKey == PageKeyEnum.PAGE_NEW_SONG_LIST && params.nTotalSong > 800) {
                                params.nTotalSong = 800;
                            }
                            synchronized (fragment.dataLock) {
                                // In the replace case the cache becomes just the fetched page, and
                                // that page becomes the cache's start page.
                                fragment.dataList = songInfoList;
                                fragment.listStartPage = page;
                            }
                            fragment.showPageData(isResetPageNumber);
                        }
                        KLog.d("onResponse: page = " + page + ", oper = " + pageOper + ", size = " + fragment.dataList.size());
                    }
                } else {
                    // Any response code other than "0" shows the empty page, whatever content was
                    // shown before.
                    fragment.showPageEmpty();
                }
            }
        }, 2);
    }

}
