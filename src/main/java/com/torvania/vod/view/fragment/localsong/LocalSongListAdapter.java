/*
 * Feeds pages of local songs, eight per page, to a custom view pager, building or reusing a page
 * view and its SongListHolder for each page and loading that page's rows from the database,
 * optionally through a JSON cache keyed by the query's hash. Loaded rows are merged into the
 * owning LocalSongListFragment's dataList under its dataLock, and the list is trimmed whenever it
 * grows past 24 songs (three pages); the first page it holds is kept in listStartPage. Every
 * holder ever created is kept, so focus checks and refreshes reach all pages, and item focus is
 * reported back into the fragment's PageParams.
 */
package com.torvania.vod.view.fragment.localsong;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lei.lib.java.rxcache.RxCache;
import com.lei.lib.java.rxcache.entity.CacheResponse;
import com.torvania.vod.R;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.dbhelper.DbHelper;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.RxCacheManager;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseFragment;
import com.torvania.vod.view.custom.viewpager.LtAbsLayout;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.custom.viewpager.MyLtViewPager;
import com.torvania.vod.view.fragment.OnFocusedListener;
import com.torvania.vod.view.fragment.songlist.SongListHolder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：本地歌曲列表adapter
 */
public class LocalSongListAdapter implements LtViewPager.Adapter, OnFocusedListener {
    private final Context mContext;
    private final MyLtViewPager viewPager;
    private final BaseFragment mFragment;
    /**
     * Page total reported by getCount; it stays 0 until setPageCount is called.
     */
    private int mPageCount;
    /**
     * Every holder built by createPage, in creation order; nothing here removes entries, so the
     * scans below also cover pages that are not on screen.
     */
    private final List<SongListHolder> holderList = new ArrayList<>();
    /**
     * Selects the cached, asynchronous branch of realSearchData; while false, each page is queried
     * synchronously on the calling thread.
     */
    private boolean isRxCacheOpen = false;

    public LocalSongListAdapter(Context context, MyLtViewPager pager, BaseFragment fragment) {
        this.mContext = context;
        this.viewPager = pager;
        this.mFragment = fragment;
    }

    /**
     * 关闭rxcache功能
     */
    public void closeRxCache(){
        // Closing twice does nothing, so the local cache is cleared only on the change from open
        // to closed.
        if(!isRxCacheOpen){
            return;
        }
        isRxCacheOpen = false;
        RxCacheManager.getInstance().clearLocalCache();
    }

    public boolean isRxCacheOpen() {
        return isRxCacheOpen;
    }

    @Override
    public LtViewPager.PageView getPage(int page, LtViewPager.PageView pv, ViewGroup viewGroup, int direction) {
        // A null pv means there is no view to recycle, so a fresh page with its own holder is
        // built; otherwise the holder already tagged on pv is reused and only its data is queried
        // again.
        if (pv == null) {
            pv = createPage(page, direction);
        } else {
            updateData(pv, page, direction);
        }
        // The pager is revealed once it is handed its first page.
        if (this.viewPager.getVisibility() != View.VISIBLE) {
            this.viewPager.setVisibility(View.VISIBLE);
        }

        return pv;
    }

    private LtViewPager.PageView createPage(int page, int direction) {
        KLog.d("createPage page = " + page);
        LtViewPager.PageView pageView = new LtViewPager.PageView(this.mContext);

        // The pager must sit inside a RelativeLayout or this cast throws; each page takes the
        // pager's own width and height and is placed at 0,0.
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) this.viewPager.getLayoutParams();
        LtAbsLayout.LtLayoutParams ltParams = new LtAbsLayout.LtLayoutParams(
                rlParams.width,
                rlParams.height,
                0, 0);
        pageView.setLayoutParams(ltParams);

        View view = ResManager.getInstance().getView(R.layout.layout_songlist_page);
        // Passing this as the listener routes item focus from the holder to onFocused.
        SongListHolder holder = new SongListHolder(view, this);
        holderList.add(holder);
        queryPageData(page, direction, holder);

        // updateData, setFocusable and the focus helpers find this page's holder later through
        // this tag.
        pageView.setTag(R.id.tag_adapter, holder);
        pageView.addView(view);
        return pageView;
    }

    /**
     * Marks the previous and next pages non-focusable and the current page focusable, so only the
     * current page's items accept focus; a page without a holder tag is skipped.
     */
    public void setFocusable() {
        if (this.viewPager.getPrevPageView() != null && this.viewPager.getPrevPageView().getTag(R.id.tag_adapter) != null) {
            ((SongListHolder) this.viewPager.getPrevPageView().getTag(R.id.tag_adapter)).setPageFocusable(false);
        }

        if (this.viewPager.getNextPageView() != null && this.viewPager.getNextPageView().getTag(R.id.tag_adapter) != null) {
            ((SongListHolder) this.viewPager.getNextPageView().getTag(R.id.tag_adapter)).setPageFocusable(false);
        }

        if (this.viewPager.getCurrentPageView() != null && this.viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            ((SongListHolder) this.viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).setPageFocusable(true);
        }
    }

    public boolean isLastItemFocused() {
        // Returns false when there is no current page or it carries no holder.
        if (this.viewPager.getCurrentPageView() != null && this.viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            return ((SongListHolder) this.viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).isLastItemFocused();
        }
        return false;
    }

    @Override
    public void onFocused(View view, boolean isFocused, int index) {
        // Only focus gains are recorded; losing focus leaves the last view and index in
        // PageParams, and nothing is stored when the adapter has no fragment.
        if (isFocused) {
            if (mFragment != null) {
                PageParams params = mFragment.getPageParams();
                params.focusView = view;
                params.focusFlag = index;
            }
        }
    }

    //有一个item获取了焦点
    public boolean hasItemFocused() {
        for (SongListHolder holder : holderList) {
            // A holder reports -1 when none of its items has focus.
            if(holder!=null && holder.getFocusedItemIndex()!=-1){
                return true;
            }
        }
        return false;
    }

    //view是否是某个holder的子view
    public boolean containsView(View view) {
        for (SongListHolder holder : holderList) {
            if (holder != null && holder.containsView(view)) {
                return true;
            }
        }
        return false;
    }

    public void requestFocus(int index, int column) {
        // Only the current page is asked, so this does nothing until a page with a holder is
        // shown.
        if (this.viewPager.getCurrentPageView() != null && this.viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
            ((SongListHolder) this.viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).requestFocus(index, column);
        }
    }

    public void refreshPageView() {
        for (SongListHolder holder : holderList) {
            if (holder != null) {
                holder.refreshPageView();
            }
        }
    }

    public void refreshItemView(String song_id) {
        // Applies to every holder, including those on pages not currently shown.
        for (SongListHolder holder : holderList) {
            if (holder != null) {
                holder.refreshItemView(song_id);
            }
        }
    }

    public void updateData(LtViewPager.PageView pv, int page, int direction) {
        // pv must come from createPage, which stores the holder under tag_adapter.
        SongListHolder holder = (SongListHolder) pv.getTag(R.id.tag_adapter);
        queryPageData(page, direction, holder);
    }

    private void queryPageData(int page, int direction, SongListHolder holder) {
        if (mFragment == null) {
            return;
        }
        // The adapter's fragment must be a LocalSongListFragment; this cast fails for any other
        // BaseFragment.
        LocalSongListFragment fragment = (LocalSongListFragment) mFragment;

        PageParams p = fragment.getPageParams();
        KLog.d("queryPageData: page = " + page + ", cur_page = " + p.nCurPage + ", oper = " + direction + ". index==" + fragment.listStartPage);
        // Pages are eight rows, so page 3 gives offset 24 and limit 8; the same window is copied
        // into the fragment's condition, which builds the query.
        p.songQuery.offset = page * 8;
        p.songQuery.limit = 8;
        fragment.condition.setLimit(p.songQuery.offset, p.songQuery.limit);
        KLog.d("queryPageData: offset = " + p.songQuery.offset + ", limit = " + p.songQuery.limit);

        realSearchData(false, page, direction, holder);
    }

    /**
     * A direction of -1 puts the loaded page in front of the kept songs, 1 puts it after them, and
     * any other value replaces them.
     */
    public void realSearchData(boolean queryingLast, int page, int direction, SongListHolder holder) {
        if (mFragment == null) {
            return;
        }
        LocalSongListFragment fragment = (LocalSongListFragment) mFragment;
        // Cache branch: the lookup and any database fallback run on an io thread and the merge
        // runs on the main thread, so the page is filled after this method has returned.
        if(isRxCacheOpen) {
            Gson gson = new Gson();
            // Cache entries are looked up by the condition's own hash string.
            String hashcode = fragment.condition.getDataHashCode();
            KLog.e("rxcache: data hashcode = " + hashcode);
            RxCache.getInstance().get(hashcode, false, String.class)
                    .subscribeOn(Schedulers.io())
                    .map(new Function<CacheResponse<String>, List<SongInfo>>() {
                        @Override
                        public List<SongInfo> apply(CacheResponse<String> cacheResponse) throws Exception {
                            KLog.e("rxcache map: data = " + cacheResponse.getData());

                            List<SongInfo> response;
                            // Anything without a '[' counts as a miss, because Gson writes a list
                            // as a JSON array; on a miss the database is queried, and a non-empty
                            // result is stored as JSON for 1000*60*60*24 ms, which is 24 hours.
                            if(cacheResponse.getData() == null || !cacheResponse.getData().contains("[")){
                                //获取本地数据，进行缓存
                                String queryExpr = fragment.condition.makeSql(0);

                                response = DbHelper.getInstance().query(queryExpr, SongInfo.class);
                                //缓存查询数据
                                if(response!=null && response.size()>0){
                                    String cache = gson.toJson(response);
                                    KLog.e("rxcache map: put cache: hashcode = "+hashcode+", data = "+cache);
                                    RxCache.getInstance().put(hashcode, cache, 1000L*60*60*24);
                                    // The serialized result is also written back into this
                                    // response object.
                                    cacheResponse.setData(cache);
                                }
                            }else{
                                Type type = new TypeToken<List<SongInfo>>(){}.getType();
                                response = gson.fromJson(cacheResponse.getData(), type);
                            }
                            return response;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<SongInfo>>() {
                        @Override
                        public void accept(List<SongInfo> response) throws Exception {
                            KLog.e("rxcache subscribe: list size = "+(response!=null?response.size():0));

                            // Prepend case: with pages 5 to 7 (24 songs) held, page 4's eight
                            // songs go in front to make 32, items from index 24 on (old page 7)
                            // are dropped, and listStartPage becomes 4.
                            if(direction==-1) {
                                synchronized (fragment.dataLock) {
                                    fragment.dataList.addAll(0, response);
                                    if(fragment.dataList.size()>24){
                                        List<SongInfo> temp = new ArrayList<>(fragment.dataList.subList(24, fragment.dataList.size()));
                                        fragment.dataList.removeAll(temp);
                                    }

                                    fragment.listStartPage = page;
                                }
                                if (holder != null) {
                                    holder.updatePageData(response);
                                }
                            }else if(direction==1) {
                                // Append case: with pages 5 to 7 held, page 8 is added at the end,
                                // the first eight songs (page 5) are dropped, and listStartPage
                                // becomes 8 - 2 = 6, the first page still held.
                                synchronized (fragment.dataLock) {
                                    fragment.dataList.addAll(response);
                                    if(fragment.dataList.size()>24){
                                        List<SongInfo> temp = new ArrayList<>(fragment.dataList.subList(0, 8));
                                        fragment.dataList.removeAll(temp);
                                    }

                                    fragment.listStartPage = page - 2;
                                }
                                if (holder != null) {
                                    holder.updatePageData(response);
                                }
                            }else {
                                // Any other direction discards the kept songs, keeps only this
                                // result with listStartPage = page, and fills the holder from
                                // fragment.getPageData rather than from the raw list.
                                synchronized (fragment.dataLock) {
                                    fragment.dataList = response;
                                    fragment.listStartPage = page;
                                }
                                holder.updatePageData(fragment.getPageData(page, direction));
                            }
                            KLog.d("rxcach subscribe: page = "+page+", oper = "+direction+", size = "+fragment.dataList.size());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            //获取数据出现异常
                            KLog.e("rxcache throwable : " + throwable.getMessage());
                            throwable.printStackTrace();
                            // A failure in the lookup, the JSON parsing or the database fallback
                            // ends in the fragment's empty-page state.
                            fragment.showPageEmpty();
                        }
                    });
        }else{
            // Uncached branch: the query runs synchronously on the calling thread, and a null or
            // empty result shows the empty page without touching dataList.
            String queryExpr = fragment.condition.makeSql(0);

            List<SongInfo> dataList = DbHelper.getInstance().query(queryExpr, SongInfo.class);
            if(dataList!=null && dataList.size()>0) {
                // The same rules as the cached branch apply: -1 prepends and keeps the first 24
                // songs, 1 appends and drops the first 8 with listStartPage = page - 2, and any
                // other value replaces the list.
                if(direction==-1) {
                    synchronized (fragment.dataLock) {
                        fragment.dataList.addAll(0, dataList);
                        if(fragment.dataList.size()>24){
                            List<SongInfo> temp = new ArrayList<>(fragment.dataList.subList(24, fragment.dataList.size()));
                            fragment.dataList.removeAll(temp);
                        }

                        fragment.listStartPage = page;
                    }
                    if (holder != null) {
                        holder.updatePageData(dataList);
                    }
                }else if(direction==1) {
                    synchronized (fragment.dataLock) {
                        fragment.dataList.addAll(dataList);
                        if(fragment.dataList.size()>24){
                            List<SongInfo> temp = new ArrayList<>(fragment.dataList.subList(0, 8));
                            fragment.dataList.removeAll(temp);
                        }

                        fragment.listStartPage = page - 2;
                    }
                    if (holder != null) {
                        holder.updatePageData(dataList);
                    }
                }else {
                    synchronized (fragment.dataLock) {
                        fragment.dataList = dataList;
                        fragment.listStartPage = page;
                    }
                    holder.updatePageData(fragment.getPageData(page, direction));
                }
            } else {
                fragment.showPageEmpty();
            }
        }
    }

    // 设置本地歌曲页数
    public void setPageCount(int mPageCount) {
        this.mPageCount = mPageCount;
    }

    @Override
    public int getCount() {
        return this.mPageCount;
    }

    @Override
    public LtViewPager.PageView GetPageNoData(LtViewPager.PageView pv) {
        return null;
    }

    public void setPageIndex(int index) {
        // Page selection is delegated to the pager itself.
        this.viewPager.setCurrentPageNumber(index);
    }
}
