/*
 * Supplies pages of eight singers to a custom view pager and keeps a three-page window of results
 * in the owning SingerListFragment. A page inside the window from listStartPage to listStartPage +
 * 2 is filled from that cache. Any other page triggers a server request whose result is prepended
 * (direction -1) or appended (direction 1), with the cache trimmed to 24 entries, or replaces the
 * cache for any other direction. Each page view carries its SingerListHolder under
 * R.id.tag_adapter, and the focus methods read it back for the previous, current and next pages.
 */
package com.torvania.vod.view.fragment.singerlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torvania.vod.R;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.singer.SingerInfo;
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

public class SingerListAdapter implements LtViewPager.Adapter, OnFocusedListener {
    private final Context mContext;
    private final MyLtViewPager viewPager;
    private final BaseFragment mFragment;
    /**
     * Number of pages the pager may show; it is set only through setPageCount and returned as is
     * by getCount.
     */
    private int mPageCount;

    public SingerListAdapter(Context context, MyLtViewPager viewPager, BaseFragment fragment) {
        this.mContext = context;
        this.viewPager = viewPager;
        this.mFragment = fragment;
    }

    @Override
    public int getCount() {
        return mPageCount;
    }

    /**
     * A null pageView means there is no page to reuse, so a new one is built; otherwise the
     * existing page keeps its holder and only its data is reloaded.
     */
    @Override
    public LtViewPager.PageView getPage(int position, LtViewPager.PageView pageView, ViewGroup container, int direction) {
        if (pageView == null) {
            pageView = createPage(position, direction);
        } else {
            updateData(pageView, position, direction);
        }
        if (viewPager.getVisibility() != View.VISIBLE) {
            viewPager.setVisibility(View.VISIBLE);
        }
        return pageView;
    }

    @Override
    public LtViewPager.PageView GetPageNoData(LtViewPager.PageView pageView) {
        return null;
    }

    public void setPageCount(int pageCount) {
        this.mPageCount = pageCount;
    }

    public LtViewPager.PageView createPage(int position, int direction) {
        KLog.d("createPage page = " + position);
        LtViewPager.PageView pageView = new LtViewPager.PageView(mContext);
        // The cast requires the pager to sit in a RelativeLayout; each page takes the pager's
        // width and height at offset 0,0.
        RelativeLayout.LayoutParams lp0 = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        LtAbsLayout.LtLayoutParams lp = new LtAbsLayout.LtLayoutParams(lp0.width, lp0.height, 0, 0);
        pageView.setLayoutParams(lp);

        View view = ResManager.getInstance().getView(R.layout.layout_singerlist_page);
        SingerListHolder holder = new SingerListHolder(view, this);
        // Every holder created is kept here, so hasItemFocused and containsView scan all of them,
        // not only the pages now shown.
        holderList.add(holder);
        // A page fetched from the server is returned at once and filled later, when the callback
        // updates its holder.
        queryPageData(position, direction, holder);
        pageView.setTag(R.id.tag_adapter, holder);
        pageView.addView(view);
        return pageView;
    }

    /**
     * Only the current page's items accept focus, so key navigation cannot move into the
     * neighbouring pages the pager keeps on either side.
     */
    public void setFocusable() {
        if (viewPager.getPrevPageView() != null) {
            if (viewPager.getPrevPageView().getTag(R.id.tag_adapter) != null) {
                SingerListHolder holder = (SingerListHolder) viewPager.getPrevPageView().getTag(R.id.tag_adapter);
                holder.setPageFocusable(false);
            }
        }
        if (viewPager.getNextPageView() != null) {
            if (viewPager.getNextPageView().getTag(R.id.tag_adapter) != null) {
                SingerListHolder holder = (SingerListHolder) viewPager.getNextPageView().getTag(R.id.tag_adapter);
                holder.setPageFocusable(false);
            }
        }
        if (viewPager.getCurrentPageView() != null) {
            if (viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
                SingerListHolder holder = (SingerListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter);
                holder.setPageFocusable(true);
            }
        }
    }

    public boolean isLastItemFocused() {
        if (viewPager.getCurrentPageView() != null) {
            if (viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
                SingerListHolder holder = (SingerListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter);
                return holder.isLastItemFocused();
            }
        }
        return false;
    }

    @Override
    public void onFocused(View view, boolean isHasFocus, int position) {
        // Only gains of focus are recorded; focusFlag keeps the item index for requestFocus to use
        // later.
        if (isHasFocus) {
            if (mFragment != null) {
                PageParams pageParams = mFragment.getPageParams();
                pageParams.focusView = view;
                pageParams.focusFlag = position;
            }
        }
    }

    private final ArrayList<SingerListHolder> holderList = new ArrayList<>();

    public boolean hasItemFocused() {
        for (SingerListHolder holder : holderList) {
            if (holder != null) {
                int index = holder.getFocusedItemIndex();
                // -1 is the holder's value for no focused item.
                if (index != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsView(View focusView) {
        for (SingerListHolder holder : holderList) {
            if (holder != null) {
                if (holder.containsView(focusView)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void requestFocus(int focusFlag) {
        if (viewPager.getCurrentPageView() != null) {
            if (viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
                SingerListHolder holder = (SingerListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter);
                holder.requestFocus(focusFlag);
            }
        }
    }

    public void updateData(LtViewPager.PageView pageView, int position, int direction) {
        // Assumes the page was made by createPage, which tags it with its holder.
        queryPageData(position, direction, (SingerListHolder) pageView.getTag(R.id.tag_adapter));
    }

    private void queryPageData(int position, int direction, SingerListHolder holder) {
        if (mFragment == null) {
            return;
        }
        SingerListFragment fragment = (SingerListFragment) mFragment;
        PageParams params = fragment.getPageParams();
        // Pages inside the cached window are served directly; for example, with listStartPage 4,
        // pages 4, 5 and 6 come from the cache and page 7 is fetched.
        if (position >= fragment.listStartPage && position < fragment.listStartPage + 3) {
            //1.直接从缓存中获取
            holder.updatePageData(fragment.getPageData(position, direction));
        } else {
            //2.从服务器上获取
            params.singerQuery.offset = position * 8;
            // Eight singers per page, matching the offset above; position 3 asks for entries 24 to
            // 31.
            params.singerQuery.limit = 8;
            // Passing false keeps the page number; direction decides how the result joins the
            // cache.
            realSearchData(false, position, direction, holder);
        }
    }

    /**
     * isResetPageNumber is used only when the whole cache is replaced, where it is passed on to
     * showPageData.
     */
    public void realSearchData(boolean isResetPageNumber, int position, int direction, SingerListHolder holder) {
        if (mFragment == null) {
            return;
        }
        SingerListFragment fragment = (SingerListFragment) mFragment;
        PageParams params = fragment.getPageParams();
        // The request sends the fragment's own SingerQuery, so it uses the offset and limit the
        // caller set on it.
        ServerManager.getInstance().requestSingerList(
                params.singerQuery,
                false, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, long id) {
                        KLog.e("onError: " + e.getMessage());
                        // An error shows the empty page only while no positive total is known;
                        // after an earlier success the pages already shown stay.
                        if (params.nTotalSong <= 0) {
                            fragment.showPageEmpty();
                        }
                    }

                    @Override
                    public void onResponse(String response, long id) {
                        KLog.d("onResponse: " + response);
                        JsonData data = new JsonData(response);
                        String strCode = data.getValueString("code");
                        // Any code other than "0" shows the empty page.
                        if (strCode.equals("0")) {
                            // The count from the result section becomes the total and decides
                            // between the empty page and the data.
                            params.nTotalSong = data.getSection("result").getValueInt("count");
                            if (params.nTotalSong <= 0) {
                                fragment.showPageEmpty();
                            } else {
                                //解析单页数据
                                ArrayList<SingerInfo> list = new ArrayList<>();
                                JsonDataParser.getSingerInfoList(data, list);
                                //更新adapter当前页的数据
                                if (direction == -1) {
                                    // dataLock guards dataList and listStartPage together. Going
                                    // back, the new page goes in front and the cache is cut to its
                                    // first 24 entries; for example, 24 cached plus 8 new gives
                                    // 32, the last 8 are dropped and the window now starts at this
                                    // page.
                                    synchronized (fragment.dataLock) {
                                        fragment.dataList.addAll(0, list);
                                        if (fragment.dataList.size() > 24) {//保留24条数据
                                            List<SingerInfo> subList = new ArrayList<>(fragment.dataList.subList(24, fragment.dataList.size()));
                                            fragment.dataList.removeAll(subList);
                                        }
                                        fragment.listStartPage = position;
                                    }
                                    // holder may be null, and then only the cache is updated.
                                    if (holder != null) {
                                        holder.updatePageData(list);
                                    }
                                } else if (direction == 1) {
                                    // Going forward, the new page is appended and, once past 24
                                    // entries, the oldest 8 are dropped, so the window ends at
                                    // this page; fetching page 7 sets listStartPage to 5.
                                    synchronized (fragment.dataLock) {
                                        fragment.dataList.addAll(list);
                                        if (fragment.dataList.size() > 24) {//保留24条数据
                                            List<SingerInfo> subList = new ArrayList<>(fragment.dataList.subList(0, 8));
                                            fragment.dataList.removeAll(subList);
                                        }
                                        fragment.listStartPage = position - 2;
                                    }
                                    if (holder != null) {
                                        holder.updatePageData(list);
                                    }
                                } else {
                                    // Any other direction replaces the cache with this single page
                                    // and lets the fragment redraw from it.
                                    synchronized (fragment.dataLock) {
                                        fragment.dataList = list;
                                        fragment.listStartPage = position;
                                    }
                                    fragment.showPageData(isResetPageNumber);
                                }
                            }
                        } else {
                            fragment.showPageEmpty();
                        }
                    }
                }, 2);
    }
}
