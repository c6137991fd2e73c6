/*
 * Shows a paged list of songs in one of three layouts chosen by pageParams.ltType: 2 shows a
 * cover-image banner, 3 shows a row of five chart tabs that each load a different query, and any
 * other value uses an on-screen keyboard whose text drives the query. searchPageData sets the
 * offset and limit of pageParams.songQuery and hands the search to SongListAdapter, which fills
 * the shared dataList. getPageData then cuts that list into 8-song pages for display.
 * MyLtViewPager reports page changes through onPageChangeListener, which writes nCurPage and
 * nTotalPage back into pageParams and refreshes the page label. onAttach must set the context
 * before onCreateView builds the views. EventBus registration made in initView is undone in
 * onDestroy; the subscribers handle song refresh, last-item focus and voice commands.
 */
package com.torvania.vod.view.fragment.songlist;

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

/*
 * 歌曲列表页面: 拼音/搜索/趋势/主题/电影综艺/歌手/老人/儿童/热歌榜等歌曲列表
 */
public class SongListFragment extends BaseBottomFragment {
    /**
     * Set in onAttach and used to build the pager, the adapter and the Glide requests, so it must
     * be set before onCreateView runs initView.
     */
    private Context mContext = null;
    private View mView = null;
    private LinearLayout ltPageTitle;
    private Button btnBack;
    private View ltNoResult;
    /**
     * Built in initView around the list_container layout. Its callbacks keep pageParams.nCurPage
     * and nTotalPage in step with the page actually shown.
     */
    private MyLtViewPager viewPager = null;
    private SongListAdapter listAdapter = null;
    private TextView tvPageNumber;
    private Runnable mRunnable = null;
    private View ltPageBrief = null;     //用于二级页签的时候从顶部显示(有图片)的图片和文字

    private ImageView ivPageImage = null;   //页签上面长横条的封面图片
    private TextView tvNetworkError;  //网络异常提示

    private View ltNavigate = null;     //顶部的热歌榜页签
    /**
     * Filled in initView in a fixed order. A button's position in this list is the index that
     * setNavigateBtnFocused maps to a URL and language, so reordering the adds changes which chart
     * each button loads.
     */
    private final List<View> navigateBtnList = new ArrayList<>();   //热歌榜页签按钮列表
    /**
     * Index of the selected chart tab, or -1 before any hot-song page has been shown. The click
     * and focus handlers compare against it so that the tab already selected is not reloaded.
     */
    private int navigateBtnIndex = -1;

    // 当前显示的数据列表
    public List<SongInfo> dataList = new ArrayList<>();
    /**
     * getPageData and showPageEmpty hold this lock while they read or clear dataList and
     * listStartPage. Code elsewhere that writes these public fields needs the same lock for those
     * reads to stay consistent.
     */
    public final Object dataLock = new Object();
    public int listStartPage = 0;  //数据的起始页

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the Context for building views, so onCreateView depends on this running first.
        this.mContext = activity;
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_songlist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView comes from the superclass call, and initView does nothing if it is null.
        mView = super.onCreateView(inflater, container, savedInstanceState);
        initView();

        return mView;
    }

    /**
     * Looks up every view, registers for EventBus messages, wires the listeners and then builds
     * the pager and adapter. The pager is created before the adapter because the adapter takes the
     * pager in its constructor.
     */
    private void initView() {
        if(mView == null) {
            return;
        }
        EventBusManager.register(this);
        ltPageTitle = mView.findViewById(R.id.layout_page_title);
        btnBack = mView.findViewById(R.id.btn_back);
        ltPageBrief = mView.findViewById(R.id.layout_page_image_brief);
        ivPageImage = mView.findViewById(R.id.iv_page_image);
        ltNoResult = mView.findViewById(R.id.layout_no_result);   //暂无搜索结果的提示
        tvNetworkError= mView.findViewById(R.id.tv_network);
        ltNavigate = mView.findViewById(R.id.layout_hotsong_navigate);    //顶部热歌榜页签
        navigateBtnList.add(mView.findViewById(R.id.btn_hotsong_xingebang));     //新歌榜
        navigateBtnList.add(mView.findViewById(R.id.btn_hotsong_guoyu));     //国语
        navigateBtnList.add(mView.findViewById(R.id.btn_hotsong_yueyu));     //粤语
        navigateBtnList.add(mView.findViewById(R.id.btn_hotsong_yingyu));    //英语
        navigateBtnList.add(mView.findViewById(R.id.btn_hotsong_minnanyu));  //闽南语

        tvPageNumber = mView.findViewById(R.id.page_number_tv);
        final Button btnPrev = mView.findViewById(R.id.page_prev_btn); //上一页按钮
        final Button btnNext = mView.findViewById(R.id.page_next_btn); //下一页按钮
        View ltVideo = mView.findViewById(R.id.lt_video); //视频浮窗
        ImageView ivWeChartQrcode = mView.findViewById(R.id.wechat_qrcode_iv);
        QrcodeUtil.loadWechartQrcode(ivWeChartQrcode);

        btnBack.setOnClickListener(onClickListener);
        btnPrev.setOnClickListener(onClickListener);
        btnNext.setOnClickListener(onClickListener);
        ltVideo.setOnClickListener(onClickListener);
        // 设置榜单按钮的点击和焦点监听
        for (View btn : navigateBtnList) {
            // Every chart tab reacts both to clicks and to gaining focus, so moving D-pad focus
            // onto a tab switches the chart just as a click does.
            btn.setOnClickListener(onClickListenerNavigate);
            btn.setOnFocusChangeListener(onFocusChangeListener);
        }
        //SongListFragment中添加一个用于显示歌曲的容器
        RelativeLayout svContent = mView.findViewById(R.id.list_container);
        // 初始化此页面的分页控件---MyLtViewPager(容器控件)
        viewPager = new MyLtViewPager(mContext, svContent);
        //SongListFragment中添加指定行列的item
        listAdapter = new SongListAdapter(mContext, viewPager, SongListFragment.this);
        //viewPager控件添加列表适配器
        viewPager.setAdapter(listAdapter);
        //viewPager控件添加监听事件
        viewPager.setOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Each time the fragment is shown again, the whole page is rebuilt from pageParams. Hiding it
     * does nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            showPageView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView, so the subscriber methods stop receiving messages
        // once the fragment is destroyed.
        EventBusManager.unregister(this);
    }

    // 显示指定页面
    private void showPageView() {
        // Resets visibility and draws the title, then branches on ltType. isPageBack picks between
        // a fresh search from offset 0 and a reload around the saved page with the saved focus
        // restored.
        if(mView == null) {
            return;
        }
        resetPageView();

        // 显示页面标题
        ResManager.getInstance().showPageTitle(ltPageTitle, pageParams);

        if(pageParams.ltType == 2) {  // 选择(二级页签)
            ltPageBrief.setVisibility(View.VISIBLE);   //显示浏览图片和选项名称
            //顶部显示当前选择的页签的图片,每一个二级页面的长图片都是不一样的.(大图)
            if (!TextUtils.isEmpty(pageParams.imageUrl)) {
                //网络图片
                Glide.with(mContext).load(pageParams.imageUrl).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(ivPageImage);
            } else {
                //本地图片
                Glide.with(mContext).load(pageParams.imageResId).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter()).into(ivPageImage);
            }

            // A fresh entry restarts the query at the first 24-song window. Focus goes to the back
            // button unless a view was saved earlier.
            if (!pageParams.isPageBack) {   // 非返回, 初始化进入的页面
                // 初始化查询参数
                searchPageData(true);

                //没有保存的焦点View时焦点设置到返回按钮
                if (pageParams.focusView == null) {
                    ResManager.getInstance().requestFocus(btnBack);
                } else {
                    ResManager.getInstance().requestFocus(pageParams.focusView);
                }
            } else {   // 返回
                // 搜索数据并显示当前焦点数据页, 设置焦点View
                searchPageData(false);
                if (pageParams.focusView == null) {
                    ResManager.getInstance().requestFocus(btnBack);
                } else {
                    ResManager.getInstance().requestFocus(pageParams.focusView);
                }
            }
        } else if(pageParams.ltType == 3) {  // 热门歌曲: 新歌/国语/粤语/英语/闽南语(顶部热歌榜页签)
            // The tab row is shown only for this type; resetPageView hides it again before any
            // other type is drawn.
            ltNavigate.setVisibility(View.VISIBLE);   //顶部
            // On a fresh entry tab 0 is chosen, and setNavigateBtnFocused below loads it with
            // reset paging. On return, navigateBtnIndex keeps the last chosen tab and false is
            // passed, so the saved page is kept.
            if (!pageParams.isPageBack) {   // 非返回, 初始化进入的页面
                // 初始化查询参数(默认先显示第一个页签)
                navigateBtnIndex = 0;
            } else {   // 返回
                // 搜索数据并显示当前焦点数据页, 设置焦点View
                if(pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                    // Focus moves into the list only when no view was saved or the saved view
                    // belongs to the adapter. A saved tab button gets focus from the next line
                    // instead.
                    listAdapter.requestFocus(0, pageParams.focusFlag);    //焦点会获取上一次的状态
                }
                ResManager.getInstance().requestFocus(pageParams.focusView);
            }
            // 设置行按钮状态和歌曲类型
            setNavigateBtnFocused(navigateBtnIndex, !pageParams.isPageBack);

        } else {   //查询页面
            // Hands onKeyboardListener over in a message with code 1281. That listener's onClick
            // is what turns entered text into a query.
            EventMsgKeyboard eventMsgKeyboard = new EventMsgKeyboard();
            eventMsgKeyboard.what = 1281;
            eventMsgKeyboard.onKeyboardListener = onKeyboardListener;
            EventBusManager.post(eventMsgKeyboard);

            if (!pageParams.isPageBack) {   // 非返回, 初始化进入的页面
                searchPageData(true);
            } else {   // 返回
                searchPageData(false);
                if(pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                    listAdapter.requestFocus(0, pageParams.focusFlag);
                }
            }
            ResManager.getInstance().requestFocus(pageParams.focusView);
        }
    }

    // 重置页面属性
    private void resetPageView() {
        // Hides the title and pager, the no-result view, the banner and the tab row, and resets
        // the label to "1 / 1". Nothing from the previous page type stays visible while new data
        // loads.
        ltPageTitle.setVisibility(View.INVISIBLE);
        viewPager.setVisibility(View.INVISIBLE);
        ltNoResult.setVisibility(View.GONE);
        tvPageNumber.setText("1 / 1");
        ltPageBrief.setVisibility(View.GONE);
        ltNavigate.setVisibility(View.GONE);

        if(pageParams != null) {
            // Movie and variety list pages hide the song tags; every other page key shows them.
            if (pageParams.pageKey == PageKeyEnum.PAGE_MOVIE_SONG_LIST || pageParams.pageKey == PageKeyEnum.PAGE_VARIETY_SONG_LIST) {
                listAdapter.setShowTag(false);   //电影综艺不需要显示专属标签
            } else {
                listAdapter.setShowTag(true); //均需要显示标签
            }
            // focusFlag is cleared only on a fresh entry, so a page reached by going back keeps
            // the focus state it saved.
            if(!pageParams.isPageBack) {
                pageParams.focusFlag = 0;
            }
        }
    }

    // 搜索数据并显示当前焦点数据页,
    private synchronized void searchPageData(boolean resetParams) {
        // With no query there is nothing to search, and the list already shown is left as it is.
        if(pageParams.songQuery == null) {
            return;
        }
        int startPage = 0;
        // A fresh search loads 24 songs from offset 0, which is three pages of 8.
        if(resetParams) {
            // 初始化查询参数
            pageParams.songQuery.offset = 0;
            pageParams.songQuery.limit = 24;
        } else {
            // Page 0 has no previous page, so the window starts at offset 0 and its first 8 songs
            // are page 0.
            if(pageParams.nCurPage == 0) { // 首页
                pageParams.songQuery.offset = 0;
                pageParams.songQuery.limit = 24;
            } else { // 非首页, 从上一页开始取
                // Loading from the page before the current one keeps the previous, current and
                // next pages in memory. For example, nCurPage 3 gives startPage 2, offset 16 and
                // limit 24, which is songs 16 to 39; songs 24 to 31 in the middle are page 3.
                startPage = pageParams.nCurPage - 1;
                pageParams.songQuery.offset = startPage * 8;
                pageParams.songQuery.limit = 24;  //向下多取一页
            }
        }
        //每一页都会重新获取歌曲总数
        pageParams.nTotalSong = 0;

        KLog.d("searchPageData: offset = " + pageParams.songQuery.offset + ", limit = " + pageParams.songQuery.limit);
        //如果是拼音查询页面,要将输入内容传递到键盘
        if (pageParams.ltType == 1) {
            // On the ltType 1 page, the texts saved in pageParams.keyboard are posted with code
            // 1282 before the search, so the keyboard side receives the input the query was built
            // from.
            EventMsgKeyboard eventMsgKeyboard = new EventMsgKeyboard();
            eventMsgKeyboard.what = 1282;
            eventMsgKeyboard.searchText = pageParams.keyboard.searchText;
            eventMsgKeyboard.pinyinText = pageParams.keyboard.pinyinText;
            eventMsgKeyboard.quanpinText = pageParams.keyboard.quanpinText;
            eventMsgKeyboard.hwText = pageParams.keyboard.hwText;
            eventMsgKeyboard.zhuyinText = pageParams.keyboard.zhuyinText;
            KLog.d("searchPageData: pinyin= " + eventMsgKeyboard.pinyinText + " quanpin= " + eventMsgKeyboard.quanpinText + " hw=" + eventMsgKeyboard.hwText + " zhuyin=" + eventMsgKeyboard.zhuyinText + " search=" + eventMsgKeyboard.searchText);
            EventBusManager.post(eventMsgKeyboard);
        }
        //交给"SongListAdapter"获取歌曲
        listAdapter.realSearchData(resetParams, startPage, 0, null);
    }

    // 获取当前分页的数据
    public List<SongInfo> getPageData(int nPageIndex, int nDirection) {
        // Cuts one 8-song page out of the window in dataList. With direction 0, index 0 reads
        // entries 0-7, and any other index reads 8-15, or 0-7 when the list holds 8 or fewer. A
        // positive direction reads 8-15 for index 1 and 16-23 for any other index. A negative
        // direction leaves start at 0.
        List<SongInfo> list = new ArrayList<SongInfo>();
        synchronized (dataLock) {
            if(dataList == null || dataList.size() == 0) {   //搜索结果为空,没有获取到歌曲数据
                return list;
            }
            int start = 0;
            int end = 0;

            if(nDirection > 0) {   //搜索下一页的结果
                if(nPageIndex == 1) {   //当前页索引为1
                    start = 8;  //取中间页
                } else {
                    start = 8 * 2;  //取下一页
                }
            } else if(nDirection >= 0) {
                if(nPageIndex == 0) {
                    start = 0;                               //首页 0~7
                } else {
                    start = dataList.size() > 8 ?
                            8 : 0;    //取当前页 8~15
                }
            }
            // Example: a 10-song list with a positive direction and index 2 gives start 16, which
            // is not below 10, so an empty page is returned.
            if(start >= dataList.size()) {
                return list;
            }
            // The last page may be short. A 13-song list with start 8 clamps end to 13, giving 5
            // songs.
            end = start + 8;
            if (end > dataList.size()) {
                end = dataList.size();    //取到列表尾
            }
            KLog.d("getPageData: size = " + dataList.size() + ", begin = " + start + ", end = " + end);
            // subList returns a view backed by dataList, not a copy, so later changes to dataList
            // show through the returned list.
            list = dataList.subList(start, end);
        }
        return list;
    }

    /**
     * Clears the data under the lock and shows the no-result layout instead of the pager. The
     * network notice is visible only while AppConstants.System.IS_NETWORK_OK is false.
     */
    public void showPageEmpty() {
        synchronized (dataLock) {
            dataList.clear();
            listStartPage = 0;
        }
        tvPageNumber.setText("1 / 1");

        //显示暂无搜索结果布局
        ltNoResult.setVisibility(View.VISIBLE);
        tvNetworkError.setVisibility(AppConstants.System.IS_NETWORK_OK ?View.GONE:View.VISIBLE);
        //隐藏viewpager
        viewPager.setVisibility(View.GONE);
    }

    // 显示当前页数据
    public void showPageData(boolean refresh) {
        // 显示分页数据
        pageParams.nTotalPage = (pageParams.nTotalSong + 8 - 1) / 8;

        // nTotalPage was just derived by rounding nTotalSong up to whole pages of 8: 17 songs give
        // (17 + 7) / 8 = 3 pages. The adapter gets the page count and index before the pager
        // redraws, and the label is updated last.
        ltNoResult.setVisibility(View.GONE);   //关闭暂无搜索结果布局
        listAdapter.setPageCount(pageParams.nTotalPage);
        listAdapter.setPageIndex(pageParams.nCurPage);
        viewPager.refreshPage(refresh);
        updatePageNumberView(); //更新页码信息
    }

    // 更新页码信息
    @SuppressLint("SetTextI18n")
    private void updatePageNumberView() {
        // Page numbers are shown counting from 1, so nCurPage 0 with 3 pages reads "1 / 3".
        if(pageParams != null) {
            // 显示页码
            tvPageNumber.setText((pageParams.nCurPage + 1) + " / " + pageParams.nTotalPage);
        }
        listAdapter.setFocusable();
    }

    // 设置热门歌曲焦点
    private void setNavigateBtnFocused(int index, boolean syncParams) {
        // Replaces the query with a new SongQuery, so earlier paging and keyword fields are
        // dropped. Index 0 uses the new-song URL with no language. Indexes 1 to 4 use the hot-song
        // URL with language "1", "2", "4" and "3" in list order. Only the matching button is
        // marked selected.
        navigateBtnIndex = index;    //0 1 2 3 4 --- 对应每个页签的索引
        pageParams.songQuery = new SongQuery();
        String typeName = "";
        for(int i = 0; i < navigateBtnList.size(); ++i) {
            if(i == index) {
                navigateBtnList.get(i).setSelected(true);
                if (i == 0) {
                    typeName = ResManager.getInstance().getString(R.string.paihangbang_xingebang);
                    pageParams.songQuery.url = SStarSystemUtils.URL_NEWSONGLIST;
                } else if (i == 1) {
                    typeName = ResManager.getInstance().getString(R.string.paihangbang_guoyubang);
                    pageParams.songQuery.url = SStarSystemUtils.URL_HOTSONGLIST;
                    pageParams.songQuery.language = "1";
                } else if (i == 2) {
                    typeName = ResManager.getInstance().getString(R.string.paihangbang_yueyubang);
                    pageParams.songQuery.url = SStarSystemUtils.URL_HOTSONGLIST;
                    pageParams.songQuery.language = "2";
                } else if (i == 3) {
                    typeName = ResManager.getInstance().getString(R.string.paihangbang_yingyubang);
                    pageParams.songQuery.url = SStarSystemUtils.URL_HOTSONGLIST;
                    pageParams.songQuery.language = "4";
                } else if (i == 4) {
                    typeName = ResManager.getInstance().getString(R.string.paihangbang_minnanyubang);
                    pageParams.songQuery.url = SStarSystemUtils.URL_HOTSONGLIST;
                    pageParams.songQuery.language = "3";
                }
                // The title becomes the hot-song label, a colon and the tab's name; it is redrawn
                // below before the search starts.
                pageParams.pageName = ResManager.getInstance().getString(R.string.app_home_navigation_hotsong) + ":" + typeName;
            } else {
                navigateBtnList.get(i).setSelected(false);
            }
        }
        ResManager.getInstance().showPageTitle(ltPageTitle, pageParams);
        // 搜索数据并显示当前焦点数据页
        searchPageData(syncParams);
    }

    //设置热歌榜页签(顶部)是否能够获得焦点
    private void setNavigateBtnFocusable(boolean focusable) {
        // Called with false before the scroll that follows focus reaching the last item, and with
        // true again in onScrollComplete.
        for(View v : navigateBtnList) {
            v.setFocusable(focusable);
        }
    }

    private boolean isNavigateBtn(View view) {
        if(view == null) {
            return false;
        }
        for(View v : navigateBtnList) {
            // Buttons are matched with equals, and a null view returns false before the loop.
            if(v.equals(view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only on the ltType 1 page. It posts code 1282 with all five texts empty and clears the
     * same five fields in pageParams.keyboard.
     */
    private void clearKeyboard(final boolean isSearch) {
        if(pageParams == null) {
            return;
        }
        if(pageParams.ltType == 1) {   //查询页面
            EventMsgKeyboard eventMsgKeyboard = new EventMsgKeyboard();
            eventMsgKeyboard.what = 1282;
            eventMsgKeyboard.searchText = "";
            eventMsgKeyboard.pinyinText = "";
            eventMsgKeyboard.quanpinText = "";
            eventMsgKeyboard.hwText = "";
            eventMsgKeyboard.zhuyinText = "";
            EventBusManager.post(eventMsgKeyboard);

            KLog.d("clearKeyboard===>>>");

            pageParams.keyboard.searchText = "";
            pageParams.keyboard.pinyinText = "";
            pageParams.keyboard.quanpinText = "";
            pageParams.keyboard.hwText = "";
            pageParams.keyboard.zhuyinText = "";

            // Only when isSearch is true are the query fields reset and the list searched again.
            // Otherwise only the keyboard text is cleared.
            if(isSearch) {
                // Both keyword fields are cleared because either one may hold the text, depending
                // on the keyboard type (see onKeyboardListener). searchPageData(true) then
                // restarts at offset 0.
                if(pageParams.songQuery != null) {   //重置参数，检索歌曲
                    pageParams.songQuery.jianpin = "";
                    pageParams.songQuery.song_name = "";
                }
                searchPageData(true);
            }
        }
    }

    // 处理按钮点击事件
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A click that comes too soon returns here, before focusView is saved.
            if (OnclickUtil.isFastDoubleClick()) { //双击事件
                return;
            }
            if(pageParams == null) {
                return;
            }
            // The clicked view is saved so that returning to this page can put focus back on it.
            pageParams.focusView = v;
            int id = v.getId();
            if (id == R.id.page_prev_btn) {
                // nCurPage changes before the scroll starts, and only within 0 to nTotalPage - 1;
                // the pager's callbacks later overwrite it with the page it reports.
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
                // Going back is posted as a page message with PAGE_BACK, not handled here.
                EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_BACK, null));
            } else if (id == R.id.lt_video) {
                FloatVideoWindow floatVideoWindow = FloatVideoWindow.get();
                // When get() returns null, the click has no effect.
                if(floatVideoWindow != null) {
                    floatVideoWindow.setVideoScale(FloatVideoWindow.SCREEN_FULL, true);
                }
            }
        }
    };

    // 处理<热门歌单>选项点击事件
    private final View.OnClickListener onClickListenerNavigate = new View.OnClickListener() {
        public void onClick(View v) {
            if (OnclickUtil.isFastDoubleClick()) { //双击事件
                return;
            }
            if(pageParams == null) {
                return;
            }
            pageParams.focusView = v;
            if (navigateBtnList.contains(v)) {
                int index = navigateBtnList.indexOf(v);
                // Clicking the tab that is already selected returns without reloading; any other
                // tab is loaded with fresh paging.
                if (navigateBtnIndex == index) {
                    return;
                }
                setNavigateBtnFocused(index, true);
            }
        }
    };

    // 保存焦点View
    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        // Gaining focus alone selects and loads a tab. Losing focus is ignored, and a focus change
        // to the tab already selected returns early.
        public void onFocusChange(View v, boolean hasFocus) {
            if (v == null) {
                return;
            }
            if (hasFocus) {
                KLog.d("按钮获取焦点. view = " + v);
                if (isNavigateBtn(v)) {
                    int index = navigateBtnList.indexOf(v);
                    if (navigateBtnIndex == index) {
                        return;
                    }
                    pageParams.focusView = v;
                    setNavigateBtnFocused(index, true);
                }
            }
        }
    };

    /**
     * The pager calls these after refreshes and scrolls. nCurPage and nTotalPage are overwritten
     * with the values it reports.
     */
    private final LtViewPager.OnPageChangeListener onPageChangeListener = new LtViewPager.OnPageChangeListener() {
        public void onPageDirectionChange(boolean canPrev, boolean canNext, boolean isFirst, boolean isLast) {
        }

        public void onTotalPageNumberChange(LtViewPager ltViewPager, int nPage, int nCount) {
            // 更新页码
            if(pageParams != null) {
                // Child and hot-song list pages skip moving focus into the list here, so focus
                // that is on a tab stays there when a chart loads.
                pageParams.nCurPage = nPage;
                pageParams.nTotalPage = nCount;
                updatePageNumberView();     //改变最下面的页数显示
                PageKeyEnum curPageKey = MyViewManager.getInstance().getCurPageKey();
                // 设置歌曲列表焦点
                if(curPageKey != PageKeyEnum.PAGE_CHILD_SONG_LIST
                        && curPageKey != PageKeyEnum.PAGE_HOT_SONG_LIST
                        && (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView))) {
                    listAdapter.requestFocus(0, pageParams.focusFlag);
                }
            }
        }

        public void onCurrentPageNumberChange(LtViewPager ltViewPager, int nPage) {
            // 更新页码
            if(pageParams != null) {
                // Only the current page changes here; the total stays as the last count reported.
                pageParams.nCurPage = nPage;
                updatePageNumberView();
            }
        }

        @Override
        public void onScrollComplete(LtViewPager ltViewPager, int currentPage) {
            // 设置歌曲列表焦点
            if(pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                // After a scroll, focus moves into the list unless the saved view is outside the
                // adapter. For example, after a next-button click the saved view is that button,
                // so focus stays on it.
                listAdapter.requestFocus(0, pageParams.focusFlag);
            }

            // 恢复热歌榜页签按钮可获得焦点
            setNavigateBtnFocusable(true);
        }
    };

    // 处理键盘事件
    private final IKeyboardListener onKeyboardListener = new IKeyboardListener() {
        @Override
        public void onClick(final String searchText, String pinyinText, String hwText, String zhuyinText, String quanpinText) {
            // Only the ltType 1 page with a query responds. Handwriting and full pinyin search by
            // song name; other keyboard types search by jianpin. The field not used is emptied, so
            // only one filter applies.
            if(pageParams.ltType == 1
                    && pageParams.songQuery != null) {
                if (pageParams.keyboard.type.equals(KeyboardEnum.HANDWRITE)
                        || pageParams.keyboard.type.equals(KeyboardEnum.QUANPIN)) {    //手写或全拼按歌名查询
                    pageParams.songQuery.jianpin = "";
                    pageParams.songQuery.song_name = searchText;
                } else {
                    pageParams.songQuery.jianpin = searchText;   //按简拼查询
                    pageParams.songQuery.song_name = "";
                }
                // The texts are saved so that searchPageData can post them to the keyboard again
                // when the page is revisited.
                pageParams.keyboard.searchText = searchText;
                pageParams.keyboard.pinyinText = pinyinText;
                pageParams.keyboard.quanpinText = quanpinText;
                pageParams.keyboard.hwText = hwText;
                pageParams.keyboard.zhuyinText = zhuyinText;
                KLog.d("getKeyboardInfo: pinyin= " + pinyinText + " quanpin= " + quanpinText + " hw=" + hwText + " zhuyin=" + zhuyinText + " search=" + searchText);
                // 搜索数据并显示当前焦点数据页
                searchPageData(true);
            }
        }
    };

    // 当前页面是否为歌曲列表页面
    private boolean isSongListPage() {
        // True only when pageParams exists and the current page key is one of the ten song-list
        // pages listed. Voice commands use this to ignore requests while another page is in front.
        PageKeyEnum curPageKey = MyViewManager.getInstance().getCurPageKey();
        if(pageParams != null && (curPageKey == PageKeyEnum.PAGE_PINYIN_SONG_LIST
                || curPageKey == PageKeyEnum.PAGE_SEARCH_SONG_LIST
                || curPageKey == PageKeyEnum.PAGE_TREND_SONG_LIST
                || curPageKey == PageKeyEnum.PAGE_THEME_SONG_LIST
                || curPageKey == PageKeyEnum.PAGE_VARIETY_SONG_LIST
                || curPageKey == PageKeyEnum.PAGE_MOVIE_SONG_LIST
                || curPageKey == PageKeyEnum.PAGE_ELDER_SONG_LIST
                || curPageKey == PageKeyEnum.PAGE_CHILD_SONG_LIST
                || curPageKey == PageKeyEnum.PAGE_HOT_SONG_LIST
                || curPageKey == PageKeyEnum.PAGE_SINGER_SONG_LIST)) {
            return true;
        }
        return false;
    }

    //接受到歌曲选择的信息后更新对应的item
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgSong eventMsgSong) {
        // Messages are ignored unless this fragment is the current one in MyViewManager.
        if(!MyViewManager.getInstance().isCurrentFragment(this)) {   //如果不是当前fragment
            return;
        }
        switch (eventMsgSong.what) {
            case 769:   //清空键盘输入
                // For this code, obj must be a Boolean; it becomes clearKeyboard's isSearch.
                clearKeyboard((Boolean) eventMsgSong.obj);
                break;
            case 770:
            case 771:
                // For 770 and 771, obj is a song id string. "0" redraws the whole page, and any
                // other id redraws just that song's item.
                String songId = (String) eventMsgSong.obj;  //"0"刷新整页, 否则刷新对应歌曲
                if(TextUtils.equals(songId, "0")){
                    listAdapter.refreshPageView();
                } else {
                    listAdapter.refreshItemView(songId);
                }
                break;
        }
    }

    // 处理EventBus事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMsg eventBusMsg) {
        if(!MyViewManager.getInstance().isCurrentFragment(this)) {
            return;
        }
        // 捕获Item的焦点
        int what = eventBusMsg.what;
        if(what == 1286) {   //获取到每页最后一条歌曲信息的焦点
            // When the last item has focus and a next page exists, the tabs are made unfocusable
            // and the pager scrolls. onScrollComplete then focuses the list and makes the tabs
            // focusable again.
            if(listAdapter.isLastItemFocused()) {
                if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                    setNavigateBtnFocusable(false);
                    pageParams.nCurPage++;
                    viewPager.scrollToNextPage(true);   //跳转到下一页,设置焦点为下一页的第一条歌曲信息
                }
            }
        }
    }
    // 处理语音指令
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgVoiceCmd eventMsgVoiceCmd) {
        // This subscriber does not check isCurrentFragment; each case checks the current page key
        // instead.
        switch (eventMsgVoiceCmd.what) {
            case 1793: { //下一页
                PageKeyEnum curPageKey = MyViewManager.getInstance().getCurPageKey();
                if(!isSongListPage()) {
                    KLog.e( "voice_cmd: 当前页面不是[歌曲列表], 不响应该语音指令: what = 下一页 page = " + curPageKey);
                    return;
                }
                if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                    pageParams.nCurPage++;   //重新计算当前页
                    viewPager.scrollToNextPage(true);  //viewpager下一页
                }
                break;
            }
            case 1794: {      //上一页
                PageKeyEnum curPageKey = MyViewManager.getInstance().getCurPageKey();
                if(!isSongListPage()) {
                    KLog.e( "voice_cmd: 当前页面不是[歌曲列表], 不响应该语音指令: what = 上一页 page = " + curPageKey);
                    return;
                }
                if (pageParams.nCurPage > 0) {
                    pageParams.nCurPage--;
                    viewPager.scrollToPrevPage(true);
                }
                break;
            }
            case 1795: {          //点播歌曲
                PageKeyEnum curPageKey = MyViewManager.getInstance().getCurPageKey();
                if (!isSongListPage()) {
                    KLog.e("voice_cmd: 当前页面不是[歌曲列表], 不响应该语音指令: what = 点播歌曲 page = " + curPageKey);
                    return;
                }
                // obj is a position counted from 0 on the shown page. getPageData with direction 0
                // reads dataList entries 0-7 on the first page, and otherwise 8-15 (or 0-7 when 8
                // or fewer are held). Indexes out of range are logged and ignored.
                int index = (Integer)eventMsgVoiceCmd.obj;
                List<SongInfo> list = getPageData(pageParams.nCurPage, 0);
                if (index < 0 || index >= list.size()) {
                    KLog.e("voice_cmd: 当前页面未找到该歌曲, 不响应该语音指令: what = 点播歌曲 index = " + index + " list_size = " + list.size());
                    return;
                }

                SongInfo songInfo = list.get(index);
                SelectSongList.getInstance().playSong(songInfo);
                KLog.i("voice_cmd: 点播歌曲. song_id = " + songInfo.getSongId() + " song_name = " + songInfo.getSongName());
                break;
            }
            case 1796: {       //选择当前页的指定歌曲
                PageKeyEnum curPageKey = MyViewManager.getInstance().getCurPageKey();
                if (!isSongListPage()) {
                    KLog.e( "voice_cmd: 当前页面不是[歌曲列表], 不响应该语音指令: what = 选择歌曲 page = " + curPageKey);
                    return;
                }
                int index = (Integer)eventMsgVoiceCmd.obj;
                List<SongInfo> list = getPageData(pageParams.nCurPage, 0);
                if (index < 0 || index >= list.size()) {
                    KLog.e( "voice_cmd: 当前页面未找到该歌曲, 不响应该语音指令: what = 选择歌曲 index = " + index + " list_size = " + list.size());
                    return;
                }

                SongInfo songInfo = list.get(index);
                SelectSongList.getInstance().addSong(songInfo);
                KLog.i( "voice_cmd: 选择歌曲. song_id = " + songInfo.getSongId() + " song_name = " + songInfo.getSongName());
                break;
            }
            case 1802: { // 选择上方热门歌曲类型
                // obj carries a VoiceCmd. A null one is ignored before the page check.
                EventMsgVoiceCmd.VoiceCmd navigator = (EventMsgVoiceCmd.VoiceCmd) eventMsgVoiceCmd.obj;
                if(navigator == null) {    //语音指令为null直接返回
                    return;
                }
                String code = navigator.getCode();
                PageKeyEnum curPageKey = MyViewManager.getInstance().getCurPageKey();
                if (curPageKey != PageKeyEnum.PAGE_HOT_SONG_LIST) {
                    KLog.e( "voice_cmd: 当前页面不是[热歌榜], 不响应该语音指令: code = " + code);
                    return;
                }

                // Codes "0" to "4" map straight to positions in navigateBtnList, and any other
                // code is logged and ignored.
                int index = 0;
                if (TextUtils.equals(code, "0")) {
                    index = 0;   //新歌榜
                } else if (TextUtils.equals(code, "1")) {
                    index = 1;   //国语
                } else if (TextUtils.equals(code, "2")) {
                    index = 2;   //粤语
                } else if (TextUtils.equals(code, "3")) {
                    index = 3;   //英语
                } else if (TextUtils.equals(code, "4")) {
                    index = 4;   //闽南语
                } else {
                    KLog.e( "voice_cmd: 当前页面未找到该热歌榜单, 不响应该语音指令: code = " + code);
                    return;
                }
                // Only focus is requested here. onFocusChangeListener then selects and loads the
                // tab, unless it is already selected, so voice and D-pad share one path.
                ResManager.getInstance().requestFocus(navigateBtnList.get(index));
                break;
            }
        }
    }
}
