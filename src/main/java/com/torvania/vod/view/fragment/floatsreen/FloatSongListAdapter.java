/*
 * Supplies the pages of FloatSongList's view pager and fetches songs for them. Each page view
 * keeps a FloatSongListHolder in its tag_adapter tag and in holderList, and getPage either creates
 * one or refills an existing one through queryPageData. A page inside the three-page window cached
 * in FloatSongList.dataList is filled from getPageData. Any other page triggers a five-song
 * request whose result is added to the front or back of the cache, which is then trimmed to 15
 * songs with listStartPage moved to match. The adapter also reports the focused item to the page
 * params and moves focusability among the pager's children.
 */
package com.torvania.vod.view.fragment.floatsreen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torvania.vod.R;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.utils.JsonDataParser;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.viewpager.LtAbsLayout;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.custom.viewpager.MyLtViewPager;
import com.torvania.vod.view.fragment.OnFocusedListener;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FloatSongListAdapter implements LtViewPager.Adapter, OnFocusedListener {
    /**
     * Total page count, set by FloatSongList.showPageData and reported through getCount.
     */
    private int mPageCount;
    private final Context mContext;
    private final MyLtViewPager viewPager;
    private final FloatSongList mFragment;
    /**
     * Every holder created by createPage, used for focus lookups and refreshes across all
     * children; holders are only added here.
     */
    private final List<FloatSongListHolder> holderList = new ArrayList<>();

    public FloatSongListAdapter(Context mContext, MyLtViewPager viewPager, FloatSongList parent) {
        this.mContext = mContext;
        this.viewPager = viewPager;
        this.mFragment = parent;
    }

    public void setPageCount(int pageCount) {
        this.mPageCount = pageCount;
    }

    @Override
    public int getCount() {
        return mPageCount;
    }

    @Override
    public LtViewPager.PageView GetPageNoData(LtViewPager.PageView pageView) {
        return null;
    }

    @Override
    public LtViewPager.PageView getPage(int page, LtViewPager.PageView pageView, ViewGroup parent, int oper) {
        if (pageView == null) {
            pageView = createPage(page, oper);
        } else {
            updateData(pageView, page, oper);
        }
        if (viewPager.getVisibility() != View.VISIBLE) {
            viewPager.setVisibility(View.VISIBLE);
        }
        return pageView;
    }

    public LtViewPager.PageView createPage(int page, int oper) {
        KLog.d("createPage page = " + page);
        LtViewPager.PageView pageView = new LtViewPager.PageView(mContext);
        // Sizes the page to the pager's own width and height, which requires the pager's layout
        // params to be RelativeLayout params.
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        pageView.setLayoutParams(new LtAbsLayout.LtLayoutParams(rlParams.width, rlParams.height, 0, 0));
        View view = ResManager.getInstance().getView(R.layout.layout_mv_songlist_page);
        FloatSongListHolder holder = new FloatSongListHolder(view, this);
        holderList.add(holder);
        // A cached page fills the holder at once, while an uncached page fills it only when the
        // network response arrives.
        queryPageData(page, oper, holder);

        pageView.setTag(R.id.tag_adapter, holder);
        pageView.addView(view);
        return pageView;
    }

    /**
     * viewpager隐藏的，3个子view取消焦点
     */
    public void setFocusable() {
        if (viewPager.getPrevPageView() != null && viewPager.getPrevPageView().getTag(R.id.tag_adapter) != null) {
            FloatSongListHolder holder = (FloatSongListHolder) viewPager.getPrevPageView().getTag(R.id.tag_adapter);
            holder.setPageFocusable(false);
        }

        if (viewPager.getNextPageView() != null && viewPager.getNextPageView().getTag(R.id.tag_adapter) != null) {
            FloatSongListHolder holder = (FloatSongListHolder) viewPager.getNextPageView().getTag(R.id.tag_adapter);
            holder.setPageFocusable(false);
        }

        if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            FloatSongListHolder holder = (FloatSongListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter);
            holder.setPageFocusable(true);
        }
    }

    /**
     * Returns false while the current child has no holder attached.
     */
    public boolean isLastItemFocused() {
        if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            FloatSongListHolder holder = (FloatSongListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter);
            return holder.isLastItemFocused();
        }
        return false;
    }

    @Override
    public void onFocused(View view, boolean hasFocused, int focusFlag) {
        if (hasFocused && mFragment != null) {
            PageParams pageParams = mFragment.getPageParams();
            pageParams.focusView = view;
            pageParams.focusFlag = focusFlag;
        }
    }

    /**
     * True when any holder reports a focused item index other than -1.
     */
    public boolean hasItemFocused() {
        boolean hasFocus = false;

        for (FloatSongListHolder holder : holderList) {
            if (holder != null) {
                if (holder.getFocusedItemIndex() != -1) {
                    hasFocus = true;
                    break;
                }
            }
        }

        return hasFocus;
    }

    public boolean containsView(View view) {
        boolean has = false;

        for (FloatSongListHolder holder : holderList) {
            if (holder != null) {
                if (holder.containsView(view)) {
                    has = true;
                    break;
                }
            }
        }

        return has;
    }

    /**
     * Acts only on the current child; when it has no holder yet the request is dropped.
     */
    public void requestFocus(int newItem, int focusFlag) {
        if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            FloatSongListHolder holder = (FloatSongListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter);
            holder.requestFocus(newItem, focusFlag);
        }
    }

    public void refreshPageView() {
        for (FloatSongListHolder holder : holderList) {
            if (holder != null) {
                holder.refreshPageView();
            }
        }
    }

    public void refreshItemView(String songId) {
        for (FloatSongListHolder holder : holderList) {
            if (holder != null) {
                holder.refreshItemView(songId);
            }
        }
    }

    /**
     * Expects the recycled view to carry a holder in tag_adapter, as createPage always sets.
     */
    public void updateData(LtViewPager.PageView pageView, int page, int oper) {
        FloatSongListHolder holder = (FloatSongListHolder) pageView.getTag(R.id.tag_adapter);
        queryPageData(page, oper, holder);
    }

    private void queryPageData(int page, int oper, FloatSongListHolder pageHolder) {
        if (mFragment == null) return;
        // The cache covers pages listStartPage to listStartPage+2. With listStartPage 2, pages 2,
        // 3 and 4 are served locally and page 5 is fetched.
        if (page >= mFragment.listStartPage && page < (mFragment.listStartPage + 3)) {
            //当前child的数据已缓存
            pageHolder.updatePageData(mFragment.getPageData(page, oper));
            if (viewPager.getVisibility() != View.VISIBLE) {
                viewPager.setVisibility(View.VISIBLE);
            }
            return;
        }
        //当前child的数据未缓存，重新查询
        PageParams params = mFragment.getPageParams();
        // Fetches only the missing page; page 5 asks for offset 25 and limit 5. This overwrites
        // the shared songQuery, which searchPageData sets again before its own request.
        params.songQuery.offset = page * 5;
        params.songQuery.limit = 5;
        //请求搜索
        realSearchData(false, page, oper, pageHolder);
    }

    /**
     * Sends params.songQuery as it stands and applies the reply according to oper. -1 adds the
     * songs before the cache and 1 adds them after it. Any other value replaces the cache and
     * refreshes the pager, which is the only case where isResetPageNumber is used.
     */
    public void realSearchData(boolean isResetPageNumber, int page, int oper, FloatSongListHolder pageHolder) {
        if (mFragment == null) return;
        PageParams params = mFragment.getPageParams();
        ServerManager.getInstance().requestSongList(params.songQuery, false, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, long id) {
                KLog.e("onError: " + e.getMessage());
                // A failed request clears the list only when no song total is known, so after a
                // successful search a failed page fetch leaves the shown list in place.
                if (params.nTotalSong <= 0) {
                    mFragment.showPageEmpty();
                }
            }

            @Override
            public void onResponse(String response, long id) {
                KLog.d("onResponse: " + response);
                JsonData data = new JsonData(response);
                // Only code "0" counts as success, and its result count becomes nTotalSong; any
                // other code shows the empty view.
                if (data.getValueString("code").equals("0")) {
                    params.nTotalSong = data.getSection("result").getValueInt("count");
                    if (params.nTotalSong <= 0) {
                        mFragment.showPageEmpty();
                    } else {
                        ArrayList<SongInfo> tmpList = new ArrayList<>();
                        JsonDataParser.getSongInfoList(data, tmpList);
                        if (oper == -1) {
                            synchronized (mFragment.dataLock) {
                                //在前面插入5条，对最后5个子项目不可见
                                mFragment.dataList.addAll(0, tmpList);
                                // Keeps at most 15 songs by removing those copied from index 15
                                // onward, the page furthest after the new one. For example, 15
                                // cached plus 5 new gives 20, and songs 15 to 19 are removed.
                                if (mFragment.dataList.size() > 15) {
                                    List<SongInfo> delList = new ArrayList<>(mFragment.dataList.subList(15, mFragment.dataList.size()));
                                    mFragment.dataList.removeAll(delList);
                                }
                                // The prepended page becomes the first cached page.
                                mFragment.listStartPage = page;
                            }
                            if (pageHolder != null) {
                                pageHolder.updatePageData(tmpList);
                            }
                            if (viewPager.getVisibility() != View.VISIBLE) {
                                viewPager.setVisibility(View.VISIBLE);
                            }
                        } else if (oper == 1) {
                            synchronized (mFragment.dataLock) {
                                //在后面追加5条，对前面5个子项目不可见
                                mFragment.dataList.addAll(tmpList);
                                if (mFragment.dataList.size() > 15) {
                                    // Removes the first five songs, the page that falls out before
                                    // the window.
                                    List<SongInfo> delList = new ArrayList<>(mFragment.dataList.subList(0, 5));
                                    mFragment.dataList.removeAll(delList);
                                }
                                // The appended page is the last of three cached pages, so the
                                // window starts two pages earlier: fetching page 5 gives
                                // listStartPage 3, covering pages 3 to 5.
                                mFragment.listStartPage = page - 2;
                            }
                            if (pageHolder != null) {
                                pageHolder.updatePageData(tmpList);
                            }
                            if (viewPager.getVisibility() != View.VISIBLE) {
                                viewPager.setVisibility(View.VISIBLE);
                            }
                        } else {
                            synchronized (mFragment.dataLock) {
                                // The fetched songs become the whole cache: up to 15 from
                                // searchPageData, or 5 when queryPageData fetched with oper 0.
                                // page is the first page they cover.
                                mFragment.dataList = tmpList;
                                mFragment.listStartPage = page;
                            }
                            // Recomputes the page count from nTotalSong and refreshes the pager.
                            mFragment.showPageData(isResetPageNumber);
                        }
                    }
                } else {
                    mFragment.showPageEmpty();
                }
            }
        }, 2);
    }
}
