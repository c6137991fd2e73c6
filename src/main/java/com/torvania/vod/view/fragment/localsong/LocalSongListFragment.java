/*
 * Shows local songs as a paged list of 8 songs per page, filtered by the text from an on-screen
 * keyboard. When the fragment becomes visible, showPageView resets the views, posts the keyboard
 * listener on the event bus and calls searchPageData. searchPageData sets the query window and
 * asks querySongCount for the total, and that count picks showPageData or showPageEmpty.
 * getPageData hands out 8-song slices of the 24-song window kept in dataList under dataLock. Page
 * state lives in pageParams and is changed by buttons, key events, voice commands and pager
 * callbacks; button, key and voice paging keep nCurPage within 0..nTotalPage-1 before they scroll.
 */
package com.torvania.vod.view.fragment.localsong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lei.lib.java.rxcache.RxCache;
import com.lei.lib.java.rxcache.entity.CacheResponse;
import com.lei.lib.java.rxcache.util.RxUtil;
import com.torvania.vod.R;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.constants.KeyboardEnum;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.data.eventbusmsg.EventMsgKeyboard;
import com.torvania.vod.data.eventbusmsg.EventMsgPage;
import com.torvania.vod.data.eventbusmsg.EventMsgSong;
import com.torvania.vod.data.eventbusmsg.EventMsgVoiceCmd;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.dbhelper.DbHelper;
import com.torvania.vod.dbhelper.condition.SongCondition;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.QrcodeUtil;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseBottomFragment;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.custom.viewpager.MyLtViewPager;
import com.torvania.vod.view.fragment.floatsreen.FloatVideoWindow;
import com.torvania.vod.view.fragment.keyboard.IKeyboardListener;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 本地歌曲列表
 */
public class LocalSongListFragment extends BaseBottomFragment {
    /**
     * Set in onAttach and used by initView to build the pager and adapter, so it is null until the
     * fragment is attached.
     */
    private Context mContext = null;
    private View mView = null;
    private LinearLayout ltPageTitle;
    private MyLtViewPager viewPager = null;
    private LocalSongListAdapter listAdapter = null;
    private View ltNoResult;
    private TextView tvTotalCount;
    private TextView tvPageNumber;
    /**
     * Filter and row limit for the song count query. The keyboard listener swaps the "jianpin" and
     * "name" keys so that at most one of them is set by it.
     */
    public SongCondition condition = new SongCondition();
    /**
     * Holds a window of up to 24 songs that starts at songQuery.offset, which is three pages of 8.
     * getPageData reads it in 8-song slices, and every access in this class goes through dataLock.
     */
    public List<SongInfo> dataList = new ArrayList<>();
    public final Object dataLock = new Object();
    /**
     * Reset to 0 together with dataList in showPageEmpty.
     */
    public int listStartPage = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_songlist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView needs the view returned by super.onCreateView; if that view is null, initView
        // returns and nothing is wired.
        mView =  super.onCreateView(inflater, container, savedInstanceState);
        initView();
        return mView;
    }

    private void initView() {
        if (mView == null) {
            return;
        }

        // Registered here and unregistered in onDestroy, so the subscribers also receive events
        // while the fragment is hidden. The song and key handlers filter with isCurrentFragment,
        // and the voice handler checks the current page key.
        EventBusManager.register(this);

        // init page widget
        ltPageTitle = mView.findViewById(R.id.layout_page_title);
        Button btnBack = mView.findViewById(R.id.btn_back);
        ltNoResult = mView.findViewById(R.id.layout_no_result);

        // init page number widget
        tvPageNumber = mView.findViewById(R.id.page_number_tv);
        Button btnPrevPage = mView.findViewById(R.id.page_prev_btn);
        Button btnNextPage = mView.findViewById(R.id.page_next_btn);
        tvTotalCount = mView.findViewById(R.id.tv_total_count);
        View ltVideo = mView.findViewById(R.id.lt_video);

        // 微信二维码
        ImageView ivQrcode = mView.findViewById(R.id.wechat_qrcode_iv);
        QrcodeUtil.loadWechartQrcode(ivQrcode);

        // init page event
        btnBack.setOnClickListener(onClickListener);
        btnPrevPage.setOnClickListener(onClickListener);
        btnNextPage.setOnClickListener(onClickListener);
        ltVideo.setOnClickListener(onClickListener);

        // init page
        RelativeLayout ltSongPageContainer = mView.findViewById(R.id.list_container);
        // Pager, adapter and page listener are created once per view; the listener keeps
        // pageParams in step with the pager.
        viewPager = new MyLtViewPager(mContext, ltSongPageContainer);
        listAdapter = new LocalSongListAdapter(mContext, viewPager, this);
        viewPager.setAdapter(listAdapter);
        viewPager.setOnPageChangeListener(onPageChangeListener);

        // Fuzzy matching is set once; later keyboard input only inserts or removes the name and
        // jianpin keys.
        condition.setFuzzy(true);
    }

    // 左滑，右滑监听
    private final LtViewPager.OnPageChangeListener onPageChangeListener = new LtViewPager.OnPageChangeListener() {
        @Override
        public void onTotalPageNumberChange(LtViewPager pager, int nCurPage, int nTotalPage) {
            // Pager callbacks can arrive while pageParams is still null, so they are ignored then.
            if (pageParams == null) {
                return;
            }

            pageParams.nCurPage = nCurPage;
            pageParams.nTotalPage = nTotalPage;
            updatePageNumberView();
            // The first list item takes focus only when nothing was clicked or the clicked view is
            // inside the list, so focus stays on a page button the user just pressed.
            if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                listAdapter.requestFocus(0, pageParams.focusFlag);
            }

            // 清空rxcache监听
            if (listAdapter != null) {
                listAdapter.closeRxCache();
            }
        }

        @Override
        public void onPageDirectionChange(boolean bShowLeft, boolean bHideLeft, boolean bShowRight,
                                          boolean bHideRight) {
        }

        @Override
        public void onScrollComplete(LtViewPager pager, int page) {
            // After a scroll ends, the same focus rule is applied to the newly shown page.
            if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                listAdapter.requestFocus(0, pageParams.focusFlag);
            }
        }

        @Override
        public void onCurrentPageNumberChange(LtViewPager pager, int nCurPage) {
            if (pageParams == null) {
                return;
            }

            // Only the position changed here, so nTotalPage keeps its value and just the label is
            // redrawn.
            pageParams.nCurPage = nCurPage;
            updatePageNumberView();
        }
    };

    // 点击事件监听
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The second of two quick clicks is dropped, so one double tap cannot move two pages.
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }

            if (pageParams == null) {
                return;
            }

            // The clicked view is remembered so the pager callbacks and showPageView can decide
            // where focus goes.
            pageParams.focusView = v;

            int id = v.getId();
            if (id == R.id.page_prev_btn) { // 上一页按键
                // On the first page, prev does nothing. Otherwise nCurPage moves first and then
                // the pager animates one page back.
                if (pageParams.nCurPage > 0) {
                    pageParams.nCurPage--;
                    viewPager.scrollToPrevPage(true);
                }
            } else if (id == R.id.page_next_btn) { //下一页按键
                // On the last page, or with an empty result where nTotalPage is 0 (0 < -1 is
                // false), next is ignored.
                if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                    pageParams.nCurPage++;
                    viewPager.scrollToNextPage(true);
                }
            } else if (id == R.id.btn_back) { // 返回按键
                // Leaving the page is left to whoever subscribes to EventMsgPage.
                EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_BACK, null));
            } else if (id == R.id.lt_video) {
                // Tapping the preview area switches the floating video window to full screen, if
                // such a window exists.
                FloatVideoWindow window = FloatVideoWindow.get();
                if (window != null) {
                    window.setVideoScale(FloatVideoWindow.SCREEN_FULL, true);
                }
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible, the page is rebuilt and the query runs again.
        if (!hidden) {
            showPageView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
    }

    private void showPageView() {
        if (mView == null) {
            return;
        }

        if (pageParams == null) {
            return;
        }

        // Title and list stay hidden until the query result decides whether the list or the
        // no-result view is shown.
        resetPageView();

        ResManager.getInstance().showPageTitle(ltPageTitle, pageParams);

        // Only layout type 1 posts the keyboard listener with code 1281 and runs the query; other
        // types only get their title and focus.
        if (pageParams.ltType == 1) {
            EventMsgKeyboard msg = new EventMsgKeyboard();
            msg.what = 1281;
            msg.onKeyboardListener = onKeyboardListener;
            EventBusManager.post(msg);

            initQueryCondition();
        }

        // Puts focus back on the view clicked last, which can be null.
        ResManager.getInstance().requestFocus(pageParams.focusView);
    }

    private void resetPageView() {
        ltPageTitle.setVisibility(View.INVISIBLE);
        viewPager.setVisibility(View.INVISIBLE);
        ltNoResult.setVisibility(View.GONE);
        tvTotalCount.setVisibility(View.GONE);
        tvPageNumber.setText("1 / 1");
    }

    private void initQueryCondition() {
        // When returning by back, the existing filters and page are kept. Otherwise both filters
        // are cleared in the condition and in songQuery, so the list starts unfiltered.
        if (!pageParams.isPageBack) {
            condition.remove("jianpin");
            condition.remove("name");

            if (pageParams.songQuery != null) {
                pageParams.songQuery.jianpin = "";
                pageParams.songQuery.song_name = "";
            }
        }

        // The page number resets unless the user came back, so a back press returns to the same
        // page.
        searchPageData(!pageParams.isPageBack);

        // nTotalSong here is whatever searchPageData left it at. On the cached path the count
        // arrives asynchronously, so this text is set again when the count arrives.
        tvTotalCount.setText("(" + pageParams.nTotalSong + ")");
        tvTotalCount.setVisibility(View.VISIBLE);
    }

    /**
     * 查询歌曲
     *
     * @param isResetPageNumber 是否重置页码显示
     */
    private synchronized void searchPageData(boolean isResetPageNumber) {
        // Every branch asks for 24 rows so that the previous, current and next pages are loaded
        // together.
        if (isResetPageNumber) {
            pageParams.nCurPage = 0;
            pageParams.songQuery.offset = 0;
            pageParams.songQuery.limit = 24;
        } else {
            if (pageParams.nCurPage == 0) {
                pageParams.songQuery.offset = 0;
                pageParams.songQuery.limit = 24;
            } else {
                // For a page above 0, the window starts one page earlier. For example, nCurPage 3
                // gives offset (3-1)*8 = 16 and rows 16..39, which are pages 2, 3 and 4, with the
                // current page at dataList index 8..15. Page 0 uses offset 0, so its songs sit at
                // index 0..7.
                pageParams.songQuery.offset = (pageParams.nCurPage - 1) * 8;
                pageParams.songQuery.limit = 24;
            }
        }

        // Zeroed first so that a count that is pending or fails leaves the total at 0.
        pageParams.nTotalSong = 0;

        KLog.d("searchPageData: offset = " + pageParams.songQuery.offset + ", limit = " + pageParams.songQuery.limit);
        // Posts code 1282 with the stored keyboard texts so the keyboard display matches the
        // query. clearKeyboard posts the same code with empty texts.
        if (pageParams.ltType == 1) {
            EventMsgKeyboard msg = new EventMsgKeyboard();
            msg.what = 1282;
            msg.searchText = pageParams.keyboard.searchText;
            msg.pinyinText = pageParams.keyboard.pinyinText;
            msg.quanpinText = pageParams.keyboard.quanpinText;
            msg.hwText = pageParams.keyboard.hwText;
            msg.zhuyinText = pageParams.keyboard.zhuyinText;
            KLog.d("searchPageData: pinyin= " + msg.pinyinText
                    + " quanpin= " + msg.quanpinText
                    + " hw=" + msg.hwText
                    + " zhuyin=" + msg.zhuyinText
                    + " search=" + msg.searchText);
            EventBusManager.post(msg);
        }

        // The condition carries the window, so the count query and its cache key are built from
        // the same offset and limit.
        condition.setLimit(pageParams.songQuery.offset, pageParams.songQuery.limit);
        querySongCount(isResetPageNumber);
    }

    private void querySongCount(final boolean isResetPageNumber) {
        // With the cache open, the count arrives asynchronously through RxCache. Otherwise
        // DbHelper is queried at once on the calling thread.
        if (listAdapter.isRxCacheOpen()) {
            String hashcode = condition.getCountHashCode();
            KLog.e("rxcache: count hashcode = " + hashcode);

            // The cache is looked up under the condition's count hash on an io thread. On a miss,
            // doOnNext queries the database and caches only a positive count for 24 hours
            // (86,400,000 ms), so a zero count is queried again next time.
            RxCache.getInstance().get(hashcode, false, Integer.class)
                    .subscribeOn(Schedulers.io())
                    .doOnNext(new Consumer<CacheResponse<Integer>>() {
                        @Override
                        public void accept(CacheResponse<Integer> integerCacheResponse) throws Exception {
                            KLog.e("rxcache doNext: count = " + integerCacheResponse.getData());
                            if (integerCacheResponse.getData() == null) {
                                int count = DbHelper.getInstance().queryCount(condition);
                                KLog.e("rxcache doNext: query count = " + count);

                                if (count > 0) {
                                    KLog.e("rxcache doNext: put cache: hashcode = " + hashcode + ", count = " + count);
                                    RxCache.getInstance().put(hashcode, count, 24 * 60 * 60 * 1000L);
                                    integerCacheResponse.setData(count);
                                }
                            }
                        }
                    })
                    .compose(RxUtil.<Integer>io_main())
                    .subscribe(new Consumer<CacheResponse<Integer>>() {
                        @Override
                        public void accept(CacheResponse<Integer> integerCacheResponse) throws Exception {
                            KLog.e("rxcache subscribe: count = " + integerCacheResponse.getData());
                            // A null count keeps the 0 set by searchPageData, which then leads to
                            // the empty page.
                            if (integerCacheResponse.getData() != null) {
                                pageParams.nTotalSong = integerCacheResponse.getData();
                            }
                            tvTotalCount.setText("(" + pageParams.nTotalSong + ")");

                            if (pageParams.nTotalSong <= 0) {
                                showPageEmpty();
                            } else {
                                showPageData(isResetPageNumber);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Any error in the cache lookup or the database count shows the empty
                            // page.
                            KLog.e("rxcache throwable : " + throwable.getMessage());
                            throwable.printStackTrace();
                            showPageEmpty();
                        }
                    });
        } else {
            int count = DbHelper.getInstance().queryCount(condition);
            KLog.i("rxcache doNext: query count = " + count);
            // A negative count from the database is treated as 0, so it shows the empty page
            // instead of a negative page total.
            if (count < 0) {
                count = 0;
            }

            pageParams.nTotalSong = count;
            if (count > 0) {
                showPageData(isResetPageNumber);
            } else {
                showPageEmpty();
            }
        }
    }

    /**
     * 获取页面歌曲信息
     *
     * @param page：页面
     * @param flag：方向，(-1:向左，0:刷新，1:向右)
     */
    public List<SongInfo> getPageData(int page, int flag) {
        // An empty or null dataList yields a new empty list, never null.
        List<SongInfo> pageData = new ArrayList<>();
        synchronized (dataLock) {
            if (dataList == null || dataList.size() == 0) {
                return pageData;
            }

            // 确定数据起始位置和页面效果位置
            int startIndex = 0;

            // Moving right, the target page is the third slot of the window (index 16). Page 1 is
            // the exception: its window is still the one loaded for page 0, starting at offset 0,
            // so page 1 sits at index 8. For example, going from page 3 to 4 uses window pages 2,
            // 3 and 4, and page 4 starts at 16.
            if (flag > 0) {
                if (page != 1) {
                    startIndex = 8 * 2;
                } else {
                    startIndex = 8;
                }
            } else if (flag >= 0) {
                if (page != 0 && dataList.size() > 8) {
                    startIndex = 8;
                }
            }

            // A slot past the loaded rows gives an empty page. For example, 12 songs with a start
            // of 16 returns nothing.
            if (startIndex >= dataList.size()) {
                return pageData;
            }

            int endIndex = startIndex + 8;

            // A short last slot is clipped; with 20 songs and a start of 16, the page holds 4
            // songs.
            if (endIndex > dataList.size()) {
                endIndex = dataList.size();
            }

            KLog.d("getPageData: begin = " + startIndex + ", end = " + endIndex);
            // subList returns a view backed by dataList, not a copy, so later changes to dataList
            // show through it.
            return dataList.subList(startIndex, endIndex);
        }
    }

    // 查询的数据为空
    public void showPageEmpty() {
        // Cleared under dataLock, the same lock getPageData holds while it reads.
        synchronized (dataLock) {
            dataList.clear();
            listStartPage = 0;
        }

        tvPageNumber.setText("1 / 1");
        ltNoResult.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
    }

    /**
     * 显示搜索到的数据
     *
     * @param isResetPage: true-重置页码显示
     */
    public void showPageData(boolean isResetPage) {
        // Rounds up to whole pages: 17 songs give (17+7)/8 = 3 pages, and 16 songs give 2.
        pageParams.nTotalPage = (pageParams.nTotalSong + 8 - 1) / 8;

        ltNoResult.setVisibility(View.GONE);
        listAdapter.setPageCount(pageParams.nTotalPage);
        listAdapter.setPageIndex(pageParams.nCurPage);
        // The pager is told whether to reset its position or keep the current page.
        viewPager.refreshPage(isResetPage);
        updatePageNumberView();
    }

    // 更新页码显示
    @SuppressLint("SetTextI18n")
    private void updatePageNumberView() {
        // nCurPage is zero-based and is shown one-based; page 0 of 3 shows as "1 / 3".
        tvPageNumber.setText((pageParams.nCurPage + 1) + " / " + pageParams.nTotalPage);
        listAdapter.setFocusable();
    }

    // 恢复键盘
    private void clearKeyboard(boolean isClearCondition) {
        if (pageParams == null) {
            return;
        }

        if (pageParams.ltType == 1) {
            EventMsgKeyboard msg = new EventMsgKeyboard();
            // Same code that searchPageData uses, here with empty texts so the keyboard display is
            // blanked.
            msg.what = 1282;

            msg.searchText = "";
            msg.pinyinText = "";
            msg.quanpinText = "";
            msg.hwText = "";
            msg.zhuyinText = "";
            EventBusManager.post(msg);
            KLog.d("clearKeyboard===>>>");

            // The stored texts are cleared too, so the next searchPageData does not post the old
            // input again.
            pageParams.keyboard.searchText = "";
            pageParams.keyboard.pinyinText = "";
            pageParams.keyboard.quanpinText = "";
            pageParams.keyboard.hwText = "";
            pageParams.keyboard.zhuyinText = "";

            // When true, the filters are dropped and the query runs again from page 0. When false,
            // only the keyboard is cleared and the list stays as it is.
            if (isClearCondition) {
                condition.remove("jianpin");
                condition.remove("name");
                if (pageParams.songQuery != null) {
                    pageParams.songQuery.jianpin = "";
                    pageParams.songQuery.song_name = "";
                }

                searchPageData(true);
            }
        }
    }

    /** 自定义事件 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgSong msg) {
        // The fragment stays registered while hidden, so events are handled only when it is the
        // current fragment.
        if (!MyViewManager.getInstance().isCurrentFragment(this)) {
            return;
        }

        switch (msg.what) {
            case 769: // 清空键盘
                // msg.obj must carry a Boolean for this code.
                clearKeyboard((Boolean) msg.obj);
                break;

            case 770: // 刷新搜索
            case 771: // 显示搜索到的列表
                String keyValue = (String) msg.obj;
                // The value "0" runs the query again and keeps the current page. Any other string
                // is handed to the adapter to refresh that single item.
                if (TextUtils.equals(keyValue, "0")) {
                    searchPageData(false);
                    // The cached count may not have arrived yet when this line runs; the text is
                    // set again when it arrives.
                    tvTotalCount.setText("(" + pageParams.nTotalSong + ")");
                    tvTotalCount.setVisibility(View.VISIBLE);
                } else {
                    listAdapter.refreshItemView(keyValue);
                }
                break;
        }
    }

    /** 广播事件 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMsg msg) {
        if (!MyViewManager.getInstance().isCurrentFragment(this)) {
            return;
        }

        switch (msg.what) {
            case 1285: // 列表向上按键

                break;
            case 1286: // 列表向下按键
                // The down key pages forward only from the last focused item, with the same bound
                // as the next button.
                if (listAdapter.isLastItemFocused()) {
                    if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                        pageParams.nCurPage++;
                        viewPager.scrollToNextPage(true);
                    }
                }
                break;
        }
    }

    /** 语音控制 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgVoiceCmd voiceMsg) {
        // Unlike the other handlers, this one does not check isCurrentFragment. Each case instead
        // checks that the current page key is the local song list.
        switch (voiceMsg.what) {
            case 1795: { // 点播歌曲
                final PageKeyEnum pageKey = MyViewManager.getInstance().getCurPageKey();
                if (pageParams == null || MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_LOCAL_SONG_LIST) {
                    KLog.e("voice_cmd: \u5f53\u524d\u9875\u9762\u4e0d\u662f[\u672c\u5730\u6b4c\u66f2\u5217\u8868], \u4e0d\u54cd\u5e94\u8be5\u8bed\u97f3\u6307\u4ee4: what = \u70b9\u64ad\u6b4c\u66f2 page = " + pageKey);
                    return;
                }
                // msg.obj must carry an Integer: a zero-based index into the up to 8 songs of the
                // current page. An index out of range is only logged.
                int songIndex = (int) voiceMsg.obj;
                // A flag of 0 is taken as a refresh, so the index selects from the current
                // page's slot.
                List<SongInfo> songList = getPageData(pageParams.nCurPage, 0);
                if (songIndex >= 0 && songIndex < songList.size()) {
                    SongInfo songInfo = songList.get(songIndex);
                    // Code 1795 plays the chosen song, and code 1796 below adds it to the
                    // selection instead.
                    SelectSongList.getInstance().playSong(songInfo);
                    KLog.i("voice_cmd: \u70b9\u64ad\u6b4c\u66f2. song_id = " + songInfo.getSongId() + " song_name = " + songInfo.getSongName());
                } else {
                    KLog.e("voice_cmd: \u5f53\u524d\u9875\u9762\u672a\u627e\u5230\u8be5\u6b4c\u66f2, \u4e0d\u54cd\u5e94\u8be5\u8bed\u97f3\u6307\u4ee4: what = \u70b9\u64ad\u6b4c\u66f2 index = " + songIndex + " list_size = " + songList.size());
                }
            }
                break;

            case 1796: { // 选择歌曲
                final PageKeyEnum pageKey = MyViewManager.getInstance().getCurPageKey();
                if (pageParams == null || MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_LOCAL_SONG_LIST) {
                    KLog.e("voice_cmd: \u5f53\u524d\u9875\u9762\u4e0d\u662f[\u672c\u5730\u6b4c\u66f2\u5217\u8868], \u4e0d\u54cd\u5e94\u8be5\u8bed\u97f3\u6307\u4ee4: what = \u9009\u62e9\u6b4c\u66f2 page = " + pageKey);
                    return;
                }
                int songIndex = (int) voiceMsg.obj;
                List<SongInfo> songList = getPageData(pageParams.nCurPage, 0);
                if (songIndex >= 0 && songIndex < songList.size()) {
                    SongInfo songInfo = songList.get(songIndex);
                    SelectSongList.getInstance().addSong(songInfo);
                    KLog.i("voice_cmd: \u9009\u62e9\u6b4c\u66f2. song_id = " + songInfo.getSongId() + " song_name = " + songInfo.getSongName());
                } else {
                    KLog.e("voice_cmd: \u5f53\u524d\u9875\u9762\u672a\u627e\u5230\u8be5\u6b4c\u66f2, \u4e0d\u54cd\u5e94\u8be5\u8bed\u97f3\u6307\u4ee4: what = \u9009\u62e9\u6b4c\u66f2 index = " + songIndex + " list_size = " + songList.size());
                }
            }
                break;

            case 1793: // 下一页
                // Voice paging uses the same bounds as the buttons; outside this page, the command
                // is only logged.
                if (pageParams != null && MyViewManager.getInstance().getCurPageKey() == PageKeyEnum.PAGE_LOCAL_SONG_LIST) {
                    if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                        pageParams.nCurPage++;
                        viewPager.scrollToNextPage(true);
                    }
                } else {
                    KLog.e("voice_cmd: \u5f53\u524d\u9875\u9762\u4e0d\u662f[\u672c\u5730\u6b4c\u66f2\u5217\u8868], \u4e0d\u54cd\u5e94\u8be5\u8bed\u97f3\u6307\u4ee4: what = \u4e0b\u4e00\u9875");
                }
                break;

            case 1794: // 上一页
                if (pageParams != null && MyViewManager.getInstance().getCurPageKey() == PageKeyEnum.PAGE_LOCAL_SONG_LIST) {
                    if (pageParams.nCurPage > 0) {
                        pageParams.nCurPage--;
                        viewPager.scrollToPrevPage(true);
                    }
                } else {
                    KLog.e("voice_cmd: \u5f53\u524d\u9875\u9762\u4e0d\u662f[\u672c\u5730\u6b4c\u66f2\u5217\u8868], \u4e0d\u54cd\u5e94\u8be5\u8bed\u97f3\u6307\u4ee4: what = \u4e0a\u4e00\u9875");
                }
                break;
        }
    }

    // 键盘监听
    private final IKeyboardListener onKeyboardListener = new IKeyboardListener() {
        @Override
        public void onClick(String searchText, String pinyinText, String hwText, String zhuyinText, String quanpinText) {
            // Input is applied only for layout type 1. Empty text clears both filters. Handwriting
            // and QUANPIN keyboards filter by name, and every other keyboard type filters by
            // jianpin.
            if (pageParams.ltType == 1) {
                if(TextUtils.isEmpty(searchText)){
                    condition.remove("jianpin");
                    condition.remove("name");
                    if (pageParams.songQuery != null) {
                        pageParams.songQuery.jianpin = "";
                        pageParams.songQuery.song_name = "";
                    }
                }else if (pageParams.keyboard.type.equals(KeyboardEnum.HANDWRITE) || pageParams.keyboard.type.equals(KeyboardEnum.QUANPIN)) {
                    condition.remove("jianpin");
                    condition.insert("name", searchText);
                    if (pageParams.songQuery != null) {
                        pageParams.songQuery.jianpin = "";
                        pageParams.songQuery.song_name = searchText;
                    }
                } else {
                    condition.insert("jianpin", searchText);
                    condition.remove("name");
                    if (pageParams.songQuery != null) {
                        pageParams.songQuery.jianpin = searchText;
                        pageParams.songQuery.song_name = "";
                    }
                }
                // The raw texts are stored so that searchPageData can post them back and a back
                // navigation can restore the keyboard.
                pageParams.keyboard.searchText = searchText;
                pageParams.keyboard.pinyinText = pinyinText;
                pageParams.keyboard.quanpinText = quanpinText;
                pageParams.keyboard.hwText = hwText;
                pageParams.keyboard.zhuyinText = zhuyinText;
                KLog.d("getKeyboardInfo: pinyin= " + pinyinText
                        + " quanpin= " + quanpinText
                        + " hw=" + hwText
                        + " zhuyin=" + zhuyinText
                        + " search=" + searchText);
                // Any new input restarts the list from page 0.
                searchPageData(true);
            }
        }
    };
}
