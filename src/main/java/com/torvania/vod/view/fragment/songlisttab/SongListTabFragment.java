/*
 * Shows a song list eight songs per page in a MyLtViewPager backed by SongListTabAdapter, with one
 * of three layouts chosen by pageParams.ltType: 2 adds an image header, 3 adds five hot-chart
 * buttons, and any other value hooks a search keyboard. Each time the fragment is unhidden,
 * showPageView rebuilds the view from pageParams, and searchPageData asks the adapter for a window
 * of up to three pages around pageParams.nCurPage. getPageData then cuts one eight-song page out
 * of that window, guarded by dataLock. Paging buttons, keyboard input, chart buttons, and EventBus
 * messages (song, key and voice commands) all change pageParams first and then scroll or search
 * again.
 */
package com.torvania.vod.view.fragment.songlisttab;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.torvania.vod.R;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.constants.KeyboardEnum;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.data.eventbusmsg.EventMsgKeyboard;
import com.torvania.vod.data.eventbusmsg.EventMsgPage;
import com.torvania.vod.data.eventbusmsg.EventMsgSong;
import com.torvania.vod.data.eventbusmsg.EventMsgVoiceCmd;
import com.torvania.vod.db.SongQuery;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.QrcodeUtil;
import com.torvania.vod.utils.http.SStarSystemUtils;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseBottomFragment;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.custom.viewpager.MyLtViewPager;
import com.torvania.vod.view.fragment.floatsreen.FloatVideoWindow;
import com.torvania.vod.view.fragment.keyboard.IKeyboardListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongListTabFragment extends BaseBottomFragment {
    private Context mContext = null;
    private View mView = null;

    // 控件
    private LinearLayout ltPageTitle;   // 页面标题
    private Button btnBack;             // 返回
    private TextView tvPageNumber;      // 页码文字

    private MyLtViewPager viewPager = null;
    private SongListTabAdapter listAdapter = null;
    private Runnable mRunnable = null;
    private View ltPageBrief = null;
    private ImageView ivPageImage = null;
    private View ltNoResult, ltNavigate;
    private TextView tvNetworkError;

    /**
     * The position of each button in this list is its chart index, used by setNavigateBtnFocused
     * and by the voice command codes "0" to "4", so the order of the adds in initView matters.
     */
    private final List<View> navigateBtnList = new ArrayList<>();
    /**
     * -1 means no chart has been chosen yet; showPageView sets it to 0 when the page is entered
     * fresh, and the focus and click listeners compare it so that re-selecting the current chart
     * does not reload it.
     */
    private int navigateBtnIndex = -1;

    // 数据变量
    public List<SongInfo> dataList = new ArrayList<>(); // 已加载数据
    /**
     * Holds the up-to-24-song window that backs the pager; getPageData and showPageEmpty read and
     * clear dataList only inside this lock, and the adapter is given this fragment.
     */
    public final Object dataLock = new Object();
    public int listStartPage = 0;

    @Override
    public void onAttach(Activity mContext) {
        super.onAttach(mContext);
        this.mContext = mContext;
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_songlist_tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化
        mView = super.onCreateView(inflater, container, savedInstanceState);
        // 页面加载时调用
        initView();
        return mView;
    }

    // ================================================================ 初始化View ===============================================================
    private void initView() {
        // mView comes from the base class inflation of setLayout's layout; without it no view can
        // be looked up, so initialisation stops here.
        if (mView == null) {
            return;
        }

        // Registered once per view creation and undone in onDestroy; every @Subscribe handler
        // below depends on it.
        EventBusManager.register(this);

        ltPageTitle = mView.findViewById(R.id.layout_page_title);
        btnBack = mView.findViewById(R.id.btn_back);
        ltPageBrief = mView.findViewById(R.id.layout_page_image_brief);
        ivPageImage = mView.findViewById(R.id.iv_page_image);
        ltNoResult = mView.findViewById(R.id.layout_no_result);
        tvNetworkError = mView.findViewById(R.id.tv_network);
        ltNavigate = mView.findViewById(R.id.layout_hotsong_navigate);
        // Adds the five chart buttons in fixed chart order; their list index picks the URL and
        // language in setNavigateBtnFocused.
        navigateBtnList.add(mView.findViewById(R.id.btn_hotsong_xingebang));
        navigateBtnList.add(mView.findViewById(R.id.btn_hotsong_guoyu));
        navigateBtnList.add(mView.findViewById(R.id.btn_hotsong_yueyu));
        navigateBtnList.add(mView.findViewById(R.id.btn_hotsong_yingyu));
        navigateBtnList.add(mView.findViewById(R.id.btn_hotsong_minnanyu));

        tvPageNumber = mView.findViewById(R.id.page_number_tv);
        Button btnPrev = mView.findViewById(R.id.page_prev_btn);
        Button btnNext = mView.findViewById(R.id.page_next_btn);
        View ltVideo = mView.findViewById(R.id.lt_video);
        ImageView ivWechatQrcode = mView.findViewById(R.id.wechat_qrcode_iv);

        QrcodeUtil.loadWechartQrcode(ivWechatQrcode);

        btnBack.setOnClickListener(onClickListener);
        btnPrev.setOnClickListener(onClickListener);
        btnNext.setOnClickListener(onClickListener);
        ltVideo.setOnClickListener(onClickListener);
        for (View view : navigateBtnList) {
            view.setOnClickListener(onClickListenerNavigate);
            view.setOnFocusChangeListener(onFocusChangeListener);
        }

        RelativeLayout ltContainer = mView.findViewById(R.id.list_container);

        // 初始化 ViewPager
        viewPager = new MyLtViewPager(mContext, ltContainer);
        // The adapter is built from the pager and this fragment, so it must exist before
        // setAdapter; the page listener is attached afterwards so paging updates pageParams and
        // the page label.
        listAdapter = new SongListTabAdapter(mContext, viewPager, this);
        viewPager.setAdapter(listAdapter);

        viewPager.setOnPageChangeListener(onPageChangeListener);
    }

    // ================================================================ Fragment 回调方法 ===============================================================
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The content is rebuilt from pageParams each time the fragment becomes visible, not only
        // when it is first created.
        if (!hidden) {
            showPageView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
    }

    // 显示页面内容
    private void showPageView() {
        if (mView == null) {
            return;
        }
        // Hides every optional block first, so only the branch chosen below makes its own section
        // visible again.
        resetPageView();
        ResManager.getInstance().showPageTitle(ltPageTitle, pageParams);

        // For ltType 2, a URL is loaded when one is present, otherwise the resource id is loaded;
        // caching on disk is turned off for both.
        if (pageParams.ltType == 2) {
            ltPageBrief.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(pageParams.imageUrl)) {
                Glide.with(mContext).load(pageParams.imageUrl).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(ivPageImage);
            } else {
                Glide.with(mContext).load(pageParams.imageResId).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter()).into(ivPageImage);
            }
            // A fresh entry loads from the first page; returning from a child page (isPageBack)
            // reloads the window around the saved nCurPage.
            searchPageData(!pageParams.isPageBack);
            if (pageParams.focusView == null) {
                ResManager.getInstance().requestFocus(btnBack);
            } else {
                ResManager.getInstance().requestFocus(pageParams.focusView);
            }
        } else if (pageParams.ltType == 3) {
            // For ltType 3, a fresh entry starts on chart 0; on return, the chart index kept in
            // navigateBtnIndex is reused and focus goes back to the saved view.
            ltNavigate.setVisibility(View.VISIBLE);
            if (!pageParams.isPageBack) {
                navigateBtnIndex = 0;
            } else {
                // List focus is restored by focusFlag when no view was saved or the saved view
                // belongs to the adapter; a saved chart button is focused directly by the next
                // line instead.
                if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                    listAdapter.requestFocus(0, pageParams.focusFlag);
                }
                ResManager.getInstance().requestFocus(pageParams.focusView);
            }
            // Selects the chart and triggers the search; passing !isPageBack means a return keeps
            // the current page instead of jumping to page one.
            setNavigateBtnFocused(navigateBtnIndex, !pageParams.isPageBack);
        } else {
            // Message 1283 hands onKeyboardListener to the keyboard, so typed text comes back
            // through it and starts a new search.
            EventMsgKeyboard msgKeyboard = new EventMsgKeyboard();
            msgKeyboard.what = 1283;
            msgKeyboard.onKeyboardListener = onKeyboardListener;
            EventBusManager.post(msgKeyboard);
            searchPageData(!pageParams.isPageBack);
            // Only a return from a child page restores list focus from focusFlag; on a fresh entry
            // focusFlag was reset to 0 in resetPageView.
            if (pageParams.isPageBack) {
                if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                    listAdapter.requestFocus(0, pageParams.focusFlag);
                }
            }
            ResManager.getInstance().requestFocus(pageParams.focusView);
        }
    }

    // 重置页面
    private void resetPageView() {
        // These resets run even when pageParams is null; only the settings below need pageParams.
        ltPageTitle.setVisibility(View.INVISIBLE);
        viewPager.setVisibility(View.INVISIBLE);
        ltNoResult.setVisibility(View.GONE);
        tvPageNumber.setText("1 / 1");
        ltPageBrief.setVisibility(View.GONE);
        ltNavigate.setVisibility(View.GONE);
        if (pageParams == null) {
            return;
        }
        // Movie and variety lists hide the item tag, and every other list shows it.
        if (pageParams.pageKey == PageKeyEnum.PAGE_MOVIE_SONG_LIST || pageParams.pageKey == PageKeyEnum.PAGE_VARIETY_SONG_LIST) {
            listAdapter.setShowTag(false);
        } else {
            listAdapter.setShowTag(true);
        }
        // 如果不是从子页面返回的, 则focusFlag=0
        if (!pageParams.isPageBack) {
            // focusFlag is kept only when returning from a child page, so restoring focus after a
            // fresh entry starts from flag 0.
            pageParams.focusFlag = 0;
        }
    }

    /**
     * 搜索歌曲列表数据
     * @param initPage 是否加载第一页数据
     */
    private synchronized void searchPageData(boolean initPage) {
        // Without a query there is nothing to search, so the view keeps whatever resetPageView
        // left.
        if (pageParams.songQuery == null) {
            return;
        }

        int pageIndex;
        // Every load asks for 24 songs (three pages of eight) so the previous, current and next
        // pages are already at hand when the pager scrolls.
        if (initPage) {
            pageParams.songQuery.offset = 0;
            pageParams.songQuery.limit = 8 * 3;
            pageIndex = 0;
        } else {
            // When resuming, the window starts one page before nCurPage; for example, nCurPage 5
            // gives pageIndex 4, offset 32, limit 24, which covers 0-based pages 4, 5 and 6, with
            // the current page at positions 8 to 15.
            pageIndex = pageParams.nCurPage;
            if (pageIndex == 0) {
                pageParams.songQuery.offset = 0;
                pageParams.songQuery.limit = 8 * 3;
            } else {
                pageIndex -= 1;
                pageParams.songQuery.offset = 8 * pageIndex;
                pageParams.songQuery.limit = 8 * 3;
            }
        }
        // The song count is cleared before each search; showPageData later turns nTotalSong into
        // the page count.
        pageParams.nTotalSong = 0;

        //========== 开始搜索 ==========
        KLog.d("searchPageData: offset = " + pageParams.songQuery.offset + ", limit = " + pageParams.songQuery.limit);
        // For a keyboard list, the saved keyboard texts are posted back with 1284 so the keyboard
        // shows the same input as the query it belongs to.
        if (pageParams.ltType == 1) {
            // 拼音搜索
            EventMsgKeyboard msgKeyboard = new EventMsgKeyboard();
            msgKeyboard.what = 1284;
            msgKeyboard.searchText = pageParams.keyboard.searchText;
            msgKeyboard.pinyinText = pageParams.keyboard.pinyinText;
            msgKeyboard.quanpinText = pageParams.keyboard.quanpinText;
            msgKeyboard.hwText = pageParams.keyboard.hwText;
            msgKeyboard.zhuyinText = pageParams.keyboard.zhuyinText;
            KLog.d("searchPageData: pinyin= " + msgKeyboard.pinyinText + " quanpin= " + msgKeyboard.quanpinText
                    + " hw=" + msgKeyboard.hwText + " zhuyin=" + msgKeyboard.zhuyinText + " search=" + msgKeyboard.searchText);
            EventBusManager.post(msgKeyboard);
        }
        // The pageIndex passed here is the first page of the loaded window, not the page shown;
        // both are 0 for a first-page load.
        listAdapter.realSearchData(initPage, pageIndex, 0, null);
    }

    /**
     * 获取当前页数据
     * @param index 列表下标
     * @param pageFlag 1=下一页，-1=上一页，0=当前页
     */
    public List<SongInfo> getPageData(int index, int pageFlag) {
        // An empty window gives an empty list instead of throwing, so callers such as the voice
        // handlers can just check the size.
        List<SongInfo> listPage = new ArrayList<>();
        synchronized (dataLock) {
            if (dataList == null || dataList.size() == 0) {
                return listPage;
            }
            int iBegin = 0, iEnd;
            // Offsets assume the window built by searchPageData: a next page is at 8 when index is
            // 1 (window still starts at page 0), otherwise at 16; the current page is at 8 unless
            // index is 0; a previous page (pageFlag < 0) is at 0.
            if (pageFlag > 0) {
                if (index == 1) {
                    iBegin = 8;
                } else {
                    iBegin = 16;
                }
            } else if (pageFlag >= 0) {
                if (index != 0 && dataList.size() > 8) {
                    iBegin = 8;
                }
            }
            // A window shorter than the start offset, such as one with 10 songs asked for the page
            // at 16, has no such page and gives an empty list.
            if (iBegin >= dataList.size()) {
                return listPage;
            }
            iEnd = iBegin + 8;
            if (iEnd > dataList.size()) {
                iEnd = dataList.size();
            }
            KLog.d("getPageData: size = " + dataList.size() + ", begin = " + iBegin + ", end = " + iEnd);
            // The end is clamped, so a last page with 3 songs at offset 8 gives positions 8 to 11;
            // the result is an ArrayList subList view of dataList rather than a copy.
            listPage = dataList.subList(iBegin, iEnd);
            return listPage;
        }
    }

    // 显示页面 无搜索结果
    public void showPageEmpty() {
        synchronized (dataLock) {
            // The window and its start page are cleared under the same lock that getPageData uses,
            // so a page read cannot see a half-cleared list.
            dataList.clear();
            listStartPage = 0;
        }
        tvPageNumber.setText("1 / 1");
        ltNoResult.setVisibility(View.VISIBLE);
        // The network error text is shown only when AppConstants reports no network, so an empty
        // result is told apart from being offline.
        tvNetworkError.setVisibility(AppConstants.System.IS_NETWORK_OK ? View.GONE : View.VISIBLE);
        viewPager.setVisibility(View.GONE);
    }

    // 刷新页面数据
    public void showPageData(boolean initPage) {
        // Ceiling division: 17 songs give (17 + 7) / 8 = 3 pages, 16 give 2, and 0 give 0.
        pageParams.nTotalPage = (pageParams.nTotalSong + 8 - 1) / 8;
        ltNoResult.setVisibility(View.GONE);
        listAdapter.setPageCount(pageParams.nTotalPage);
        listAdapter.setPageIndex(pageParams.nCurPage);
        viewPager.refreshPage(initPage);
        updatePageNumberView();
    }

    @SuppressLint("SetTextI18n")
    private void updatePageNumberView() {
        if (pageParams != null) {
            // nCurPage is 0-based, so page index 2 of 5 is shown as "3 / 5".
            tvPageNumber.setText((pageParams.nCurPage + 1) + " / " + pageParams.nTotalPage);
        }
        listAdapter.setFocusable();
    }

    // 更新 当前选中的五个导航按钮 并请求服务器数据
    private void setNavigateBtnFocused(int index, boolean initPage) {
        // A new SongQuery is made for every chart change, so the offset, limit and keywords from
        // the previous chart are not carried over.
        navigateBtnIndex = index;
        String name = "";
        pageParams.songQuery = new SongQuery();
        for (int i = 0; i < navigateBtnList.size(); i++) {
            if (i == index) {
                navigateBtnList.get(i).setSelected(true);
                // Chart 0 uses the new-song URL with no language; charts 1 to 4 use the hot-song
                // URL with language "1", "2", "4" and "3" in that order, so the code does not
                // follow the button index.
                if (i == 0) {
                    name = ResManager.getInstance().getString(R.string.paihangbang_xingebang);
                    pageParams.songQuery.url = SStarSystemUtils.URL_NEWSONGLIST;
                } else if (i == 1) {
                    name = ResManager.getInstance().getString(R.string.paihangbang_guoyubang);
                    pageParams.songQuery.url = SStarSystemUtils.URL_HOTSONGLIST;
                    pageParams.songQuery.language = "1";
                } else if (i == 2) {
                    name = ResManager.getInstance().getString(R.string.paihangbang_yueyubang);
                    pageParams.songQuery.url = SStarSystemUtils.URL_HOTSONGLIST;
                    pageParams.songQuery.language = "2";
                } else if (i == 3) {
                    name = ResManager.getInstance().getString(R.string.paihangbang_yingyubang);
                    pageParams.songQuery.url = SStarSystemUtils.URL_HOTSONGLIST;
                    pageParams.songQuery.language = "4";
                } else if (i == 4) {
                    name = ResManager.getInstance().getString(R.string.paihangbang_minnanyubang);
                    pageParams.songQuery.url = SStarSystemUtils.URL_HOTSONGLIST;
                    pageParams.songQuery.language = "3";
                }
                // The page title is "hot song label:chart name" and is updated only for the
                // selected index; with an index outside 0 to 4 no button is selected and the old
                // title stays.
                pageParams.pageName = ResManager.getInstance().getString(R.string.app_home_navigation_hotsong) + ":" + name;
            } else {
                navigateBtnList.get(i).setSelected(false);
            }
        }
        ResManager.getInstance().showPageTitle(ltPageTitle, pageParams);
        // initPage false keeps the window around nCurPage, which showPageView uses when returning
        // to a chart page.
        searchPageData(initPage);
    }

    // ================================================================ 其他 ===============================================================
    /**
     * 设置五个热歌榜导航Button是否能获取焦点
     * 在 Fragment 滑动页面时 设置为false; 在页面滑动完成时 设置为true
     */
    private void setNavigateBtnFocusable(boolean isFocusable) {
        // Turning focusability off stops focus from landing on a chart button during a page
        // scroll, because focusing one switches the chart through onFocusChangeListener.
        for (View view : navigateBtnList) {
            view.setFocusable(isFocusable);
        }
    }

    /**
     * Uses equals against each of the five buttons; a null view is never a chart button.
     */
    private boolean isNavigateBtn(View focusView) {
        if (focusView == null) {
            return false;
        }
        for (View view : navigateBtnList) {
            if (view.equals(focusView)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only on keyboard lists (ltType 1): it blanks the keyboard display with message 1284 and
     * the texts saved in pageParams, and, when isSearch is set, also clears the query keywords and
     * reloads from the first page.
     */
    private void clearKeyboard(boolean isSearch) {
        if (pageParams == null) {
            return;
        }
        if (pageParams.ltType == 1) {
            EventMsgKeyboard msgKeyboard = new EventMsgKeyboard();
            msgKeyboard.what = 1284;
            msgKeyboard.searchText = "";
            msgKeyboard.pinyinText = "";
            msgKeyboard.quanpinText = "";
            msgKeyboard.hwText = "";
            msgKeyboard.zhuyinText = "";
            EventBusManager.post(msgKeyboard);

            KLog.d("clearKeyboard===>>>");

            pageParams.keyboard.searchText = "";
            pageParams.keyboard.pinyinText = "";
            pageParams.keyboard.quanpinText = "";
            pageParams.keyboard.hwText = "";
            pageParams.keyboard.zhuyinText = "";
            if (isSearch) {
                if (pageParams.songQuery != null) {
                    pageParams.songQuery.jianpin = "";
                    pageParams.songQuery.song_name = "";
                }
                searchPageData(true);
            }
        }
    }

    /**
     * 当前页面是否是歌曲列表
     */
    private boolean isSongListPage() {
        PageKeyEnum curPageKey = MyViewManager.getInstance().getCurPageKey();

        // True only while pageParams exists and the current page is one of the ten song-list page
        // keys; the voice commands use it in place of the current-fragment check the other
        // handlers use.
        return pageParams != null && (curPageKey == PageKeyEnum.PAGE_PINYIN_SONG_LIST || curPageKey == PageKeyEnum.PAGE_SEARCH_SONG_LIST
                || curPageKey == PageKeyEnum.PAGE_TREND_SONG_LIST || curPageKey ==PageKeyEnum.PAGE_THEME_SONG_LIST
                || curPageKey == PageKeyEnum.PAGE_VARIETY_SONG_LIST || curPageKey == PageKeyEnum.PAGE_MOVIE_SONG_LIST
                || curPageKey == PageKeyEnum.PAGE_ELDER_SONG_LIST || curPageKey == PageKeyEnum.PAGE_CHILD_SONG_LIST
                || curPageKey == PageKeyEnum.PAGE_HOT_SONG_LIST || curPageKey == PageKeyEnum.PAGE_SINGER_SONG_LIST);
    }

    // ================================================================ 本类使用的回调方法 ===============================================================
    private final LtViewPager.OnPageChangeListener onPageChangeListener = new LtViewPager.OnPageChangeListener() {
        // Called when the pager's total changes; the pager's current page and total are taken as
        // the truth over pageParams.
        @Override
        public void onTotalPageNumberChange(LtViewPager mLtViewPager, int newCurPage, int allPageCount) {
            if (pageParams == null) {
                return;
            }

            pageParams.nCurPage = newCurPage;
            pageParams.nTotalPage = allPageCount;
            updatePageNumberView();

            PageKeyEnum curPageKey = MyViewManager.getInstance().getCurPageKey();
            // On the child-song and hot-song lists, list focus is not forced here, so focus can
            // stay where it is, such as on a chart button on the hot-song page.
            if (curPageKey != PageKeyEnum.PAGE_CHILD_SONG_LIST && curPageKey != PageKeyEnum.PAGE_HOT_SONG_LIST) {
                if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                    listAdapter.requestFocus(0, pageParams.focusFlag);
                }
            }
        }

        // Keeps pageParams.nCurPage equal to the pager's page, so the paging buttons and voice
        // commands bound-check against the page on screen.
        @Override
        public void onCurrentPageNumberChange(LtViewPager mViewPager, int newCurPage) {
            if (pageParams == null) {
                return;
            }

            pageParams.nCurPage = newCurPage;
            updatePageNumberView();
        }

        @Override
        public void onPageDirectionChange(boolean isCanScrollLeft, boolean isCanScrollRight, boolean isCanScrollUp, boolean isCanScrollDown) {

        }

        @Override
        public void onScrollComplete(LtViewPager mViewPager, int newCurPage) {
            // After a scroll, focus goes back into the list by focusFlag unless the saved focus is
            // a view outside the adapter.
            if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                listAdapter.requestFocus(0, pageParams.focusFlag);
            }
            // Undoes the setNavigateBtnFocusable(false) made before a key-driven scroll, so chart
            // buttons can take focus again.
            setNavigateBtnFocusable(true);
        }
    };

    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (view == null) {
                return;
            }
            // Only gaining focus matters; moving focus onto a chart button selects that chart and
            // searches from the first page, with no click needed.
            if (hasFocus) {
                KLog.d("按钮获取焦点. view = " + view);
                if (navigateBtnList.contains(view)) {
                    int index = navigateBtnList.indexOf(view);
                    // Focusing the chart already selected does nothing, so moving back onto it
                    // does not reload it or reset the page.
                    if (navigateBtnIndex == index) {
                        return;
                    }
                    pageParams.focusView = view;
                    setNavigateBtnFocused(index, true);
                }
            }
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fast repeat clicks are dropped, so one press cannot move two pages or post two back
            // events.
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            if (pageParams == null) {
                return;
            }
            // The clicked view is saved as focusView so focus can return to it, for example after
            // coming back from a child page.
            pageParams.focusView = v;
            int id = v.getId();
            if (id == R.id.page_prev_btn) {
                // nCurPage is changed before the scroll, and only within 0 to nTotalPage - 1, so
                // the first and last pages ignore further presses.
                if (pageParams.nCurPage > 0) {
                    pageParams.nCurPage--;
                    viewPager.scrollToPrevPage(true);
                }
            } else if (id == R.id.page_next_btn) {
                if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                    pageParams.nCurPage++;
                    viewPager.scrollToNextPage(true);
                }
            } else if (id == R.id.btn_back) {
                // Going back is left to whatever handles PAGE_BACK; this fragment only posts the
                // request.
                EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_BACK, null));
            } else if (id == R.id.lt_video) {
                FloatVideoWindow floatWindow = FloatVideoWindow.get();
                if (floatWindow != null) {
                    // Clicking the video area asks the floating window, if one exists, to change
                    // to full screen.
                    floatWindow.setVideoScale(FloatVideoWindow.SCREEN_FULL, true);
                }
            }
        }
    };

    /**
     * 键盘输入监听器
     */
    private final IKeyboardListener onKeyboardListener = new IKeyboardListener() {
        @Override
        public void onClick(String searchText, String pinyinText, String hwText, String zhuyinText, String quanpinText) {
            // Keyboard text is used only on keyboard lists that already have a query; any other
            // layout ignores it.
            if (pageParams.ltType != 1 || pageParams.songQuery == null) {
                return;
            }
            // Handwriting and full-pinyin input search by song_name; every other keyboard type
            // puts the text in jianpin, and the unused field is cleared so the two do not combine.
            if (pageParams.keyboard.type.equals(KeyboardEnum.HANDWRITE) || pageParams.keyboard.type.equals(KeyboardEnum.QUANPIN)) {
                pageParams.songQuery.jianpin = "";
                pageParams.songQuery.song_name = searchText;
            } else {
                pageParams.songQuery.jianpin = searchText;
                pageParams.songQuery.song_name = "";
            }
            // The texts are kept in pageParams.keyboard so searchPageData can post them back and
            // the keyboard can be restored on return.
            pageParams.keyboard.searchText = searchText;
            pageParams.keyboard.pinyinText = pinyinText;
            pageParams.keyboard.quanpinText = quanpinText;
            pageParams.keyboard.hwText = hwText;
            pageParams.keyboard.zhuyinText = zhuyinText;
            KLog.d("getKeyboardInfo: pinyin= " + pinyinText + " quanpin= " + quanpinText 
                    + " hw=" + hwText + " zhuyin=" + zhuyinText + " search=" + searchText);
            // Every keystroke starts a new search from the first page.
            searchPageData(true);
        }
    };

    /**
     * 五个导航Button 监听器
     */
    private final View.OnClickListener onClickListenerNavigate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            if (pageParams == null) {
                return;
            }
            pageParams.focusView = v;
            if (navigateBtnList.contains(v)) {
                int index = navigateBtnList.indexOf(v);
                // As with focus, clicking the chart already selected is ignored; focusView is
                // still updated before that check.
                if (navigateBtnIndex == index) {
                    return;
                }
                setNavigateBtnFocused(index, true);
            }
        }
    };

    /**
     * EventBusMsg监听器
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgSong eventMsg) {
        // Several instances can be registered; only the fragment the view manager reports as
        // current acts on song messages.
        if (!MyViewManager.getInstance().isCurrentFragment(this)) {
            return;
        }
        switch (eventMsg.what) {
            case 769:
                // For 769, obj is a Boolean telling clearKeyboard whether to search again after
                // clearing.
                boolean isSearch = (boolean) eventMsg.obj;
                clearKeyboard(isSearch);
                break;
            case 770:
            case 771:
                String songId = (String) eventMsg.obj;
                // For 770 and 771, a song id of "0" redraws the whole page, and any other id
                // redraws only that song's item.
                if (TextUtils.equals(songId, "0")) {
                    listAdapter.refreshPageView();
                } else {
                    listAdapter.refreshItemView(songId);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMsg eventMsg) {
        if (!MyViewManager.getInstance().isCurrentFragment(this)) {
            return;
        }
        switch (eventMsg.what) {
            case 1285:
                break;
            case 1286:
                // 1286 moves to the next page only when the last item has focus, so moving down
                // inside a page stays a plain focus move.
                if (listAdapter.isLastItemFocused()) {
                    if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                        // 如果当前位于最后一页,不响应向下切页
                        setNavigateBtnFocusable(false);
                        // Chart buttons are made unfocusable before scrolling and made focusable
                        // again in onScrollComplete.
                        pageParams.nCurPage++;
                        viewPager.scrollToNextPage(true);
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgVoiceCmd eventMsg) {
        PageKeyEnum curPageKey;
        // These handlers rely on isSongListPage and the page key instead of the current-fragment
        // check, and they act on pageParams and the pager of this instance.
        switch (eventMsg.what) {
            case 1793:
                curPageKey = MyViewManager.getInstance().getCurPageKey();
                // 1793 and 1794 use the same bounds as the page buttons: next only below the last
                // page, previous only above page 0.
                if (!isSongListPage()) {
                    KLog.e("voice_cmd: 当前页面不是[歌曲列表], 不响应该语音指令: what = 下一页 page = " + curPageKey);
                    return;
                }
                if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                    pageParams.nCurPage++;
                    viewPager.scrollToNextPage(true);
                }
                break;
            case 1794:
                curPageKey = MyViewManager.getInstance().getCurPageKey();
                if (!isSongListPage()) {
                    KLog.e("voice_cmd: 当前页面不是[歌曲列表], 不响应该语音指令: what = 上一页 page = " + curPageKey);
                    return;
                }
                if (pageParams.nCurPage > 0) {
                    pageParams.nCurPage--;
                    viewPager.scrollToPrevPage(true);
                }
                break;
            case 1796:
                curPageKey = MyViewManager.getInstance().getCurPageKey();
                if (!isSongListPage()) {
                    KLog.e("voice_cmd: 当前页面不是[歌曲列表], 不响应该语音指令: what = 选择歌曲 page = " + curPageKey);
                    return;
                }
                int viewIndex1 = (int) eventMsg.obj;
                // For 1796, obj is the item's position on the visible page; getPageData with flag
                // 0 returns that page, and positions outside it are logged and ignored.
                List<SongInfo> listPage1 = getPageData(pageParams.nCurPage, 0);
                if (viewIndex1 >= 0 && viewIndex1 < listPage1.size()) {
                    SongInfo songInfo = listPage1.get(viewIndex1);
                    SelectSongList.getInstance().addSong(songInfo);
                    KLog.i("voice_cmd: 选择歌曲. song_id = " + songInfo.getSongId() + " song_name = " + songInfo.getSongName());
                } else {
                    KLog.e("voice_cmd: 当前页面未找到该歌曲, 不响应该语音指令: what = 选择歌曲 index = " + viewIndex1 + " list_size = " + listPage1.size());
                }
                break;
            case 1795:
                curPageKey = MyViewManager.getInstance().getCurPageKey();
                if (!isSongListPage()) {
                    KLog.e("voice_cmd: 当前页面不是[歌曲列表], 不响应该语音指令: what = 点播歌曲 page = " + curPageKey);
                    return;
                }
                // 1795 reads the position the same way as 1796 but plays the song instead of
                // adding it to the selected list.
                int viewIndex2 = (int) eventMsg.obj;
                List<SongInfo> listPage2 = getPageData(pageParams.nCurPage, 0);
                if (viewIndex2 >= 0 && viewIndex2 < listPage2.size()) {
                    SongInfo songInfo = listPage2.get(viewIndex2);
                    SelectSongList.getInstance().playSong(songInfo);
                    KLog.i("voice_cmd: 点播歌曲. song_id = " + songInfo.getSongId() + " song_name = " + songInfo.getSongName());
                } else {
                    KLog.e("voice_cmd: 当前页面未找到该歌曲, 不响应该语音指令: what = 点播歌曲 index = " + viewIndex2 + " list_size = " + listPage2.size());
                }
                break;
            case 1802:
                // 1802 works only on the hot-song list; obj carries a code, and only "0" to "4"
                // are accepted as chart indexes.
                EventMsgVoiceCmd.VoiceCmd voiceCmd = (EventMsgVoiceCmd.VoiceCmd) eventMsg.obj;
                if (voiceCmd != null) {
                    String code = voiceCmd.getCode();
                    int index = 0;
                    if (MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_HOT_SONG_LIST) {
                        KLog.e("voice_cmd: 当前页面不是[热歌榜], 不响应该语音指令: code = " + code);
                        return;
                    }
                    if (TextUtils.equals(code, "0")) {
                        index = 0;
                    } else if (TextUtils.equals(code, "1")) {
                        index = 1;
                    } else if (TextUtils.equals(code, "2")) {
                        index = 2;
                    } else if (TextUtils.equals(code, "3")) {
                        index = 3;
                    } else if (TextUtils.equals(code, "4")) {
                        index = 4;
                    } else {
                        KLog.e("voice_cmd: 当前页面未找到该热歌榜单, 不响应该语音指令: code = " + code);
                        return;
                    }
                    // The chart is only focused here; the focus listener then selects it and
                    // searches, unless it is the chart already selected.
                    ResManager.getInstance().requestFocus(navigateBtnList.get(index));
                }
                break;
        }
    }
}
