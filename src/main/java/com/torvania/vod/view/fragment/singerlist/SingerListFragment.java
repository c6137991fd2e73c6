/*
 * Shows singers in a paged list of eight per page, driven by keyboard search and by button, key
 * and voice navigation. Each time the fragment is unhidden it resets the view, posts its keyboard
 * listener and runs a search. Each keyboard input rewrites the singer query in pageParams and
 * searches again from the first page. The search is handed to SingerListAdapter, which is built
 * with a reference to this fragment; dataList, guarded by dataLock, holds the rows that
 * getPageData slices into pages. Page moves update pageParams.nCurPage before scrolling the
 * MyLtViewPager, and its listener keeps the page label and focus in step.
 */
package com.torvania.vod.view.fragment.singerlist;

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

import com.torvania.vod.R;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.constants.KeyboardEnum;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.data.eventbusmsg.EventMsgKeyboard;
import com.torvania.vod.data.eventbusmsg.EventMsgPage;
import com.torvania.vod.data.eventbusmsg.EventMsgVoiceCmd;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.SongQuery;
import com.torvania.vod.db.singer.SingerInfo;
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

/**
 * All query, paging and focus state lives in the inherited pageParams; most handlers return early
 * while it is null.
 */
public class SingerListFragment extends BaseBottomFragment {
    private Context mContext = null;
    private View mView = null;

    private LinearLayout ltPageTitle = null;
    private MyLtViewPager viewPager = null;
    private SingerListAdapter listAdapter = null;

    private View ltNoResult = null;
    private TextView tvNetworkError = null;

    private TextView tvPageNumber = null;

    /**
     * 所有数据
     */
    public List<SingerInfo> dataList = new ArrayList<>();
    /**
     * getPageData and showPageEmpty read and reset dataList under this lock; searchPageData
     * instead synchronizes on the fragment itself.
     */
    public final Object dataLock = new Object();
    /**
     * list起始页码
     */
    public int listStartPage = 0;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // initView uses this context to build the pager and adapter, so attach must happen before
        // the view is created.
        this.mContext = context;
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_singerlist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the base class returns no view, initView does nothing, so EventBus registration is
        // skipped too.
        mView = super.onCreateView(inflater, container, savedInstanceState);
        initView();
        return mView;
    }

    private void initView() {
        if (mView == null) {
            return;
        }
        // Registered on each view creation and unregistered only in onDestroy, so subscribers also
        // receive events while the fragment is hidden and filter by current page.
        EventBusManager.register(this);

        ltPageTitle = (LinearLayout) mView.findViewById(R.id.layout_page_title);

        Button btnBack = (Button) mView.findViewById(R.id.btn_back);
        ltNoResult = mView.findViewById(R.id.layout_no_result);
        tvNetworkError = (TextView) mView.findViewById(R.id.tv_network);

        tvPageNumber = (TextView) mView.findViewById(R.id.page_number_tv);
        Button btnPrev = (Button) mView.findViewById(R.id.page_prev_btn);
        Button btnNext = (Button) mView.findViewById(R.id.page_next_btn);

        View ltVideo = mView.findViewById(R.id.lt_video);
        ImageView ivQrcode = (ImageView) mView.findViewById(R.id.wechat_qrcode_iv);

        QrcodeUtil.loadWechartQrcode(ivQrcode);

        btnBack.setOnClickListener(onClickListener);
        btnPrev.setOnClickListener(onClickListener);
        btnNext.setOnClickListener(onClickListener);
        ltVideo.setOnClickListener(onClickListener);

        RelativeLayout ltListContainer = (RelativeLayout) mView.findViewById(R.id.list_container);
        viewPager = new MyLtViewPager(mContext, ltListContainer);
        // The adapter is given this fragment, which exposes dataList, dataLock, getPageData and
        // the public show methods.
        listAdapter = new SingerListAdapter(mContext, viewPager, this);
        viewPager.setAdapter(listAdapter);
        // Without this listener the page label and focus would not follow scrolling.
        viewPager.setOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only unhiding triggers a refresh; hiding leaves the view and data as they are.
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
        if (pageParams == null) {
            return;
        }
        // Hiding the list and resetting the label first keeps stale rows from showing while the
        // new search runs.
        resetPageView();
        ResManager.getInstance().showPageTitle(ltPageTitle, pageParams);
        //显示键盘
        EventMsgKeyboard keyboard = new EventMsgKeyboard();
        // Message 1281 carries onKeyboardListener, so keyboard input is routed back to this
        // fragment.
        keyboard.what = 1281;
        keyboard.onKeyboardListener = onKeyboardListener;
        EventBusManager.post(keyboard);
        //refresh data
        searchPageData(!pageParams.isPageBack);
        // Restores focus to the view remembered in pageParams, such as a paging button clicked
        // earlier.
        ResManager.getInstance().requestFocus(pageParams.focusView);
    }

    private void resetPageView() {
        ltPageTitle.setVisibility(View.INVISIBLE);
        viewPager.setVisibility(View.INVISIBLE);
        ltNoResult.setVisibility(View.GONE);
        // Placeholder label until showPageData or showPageEmpty sets the real count.
        tvPageNumber.setText("1 / 1");
    }

    private synchronized void searchPageData(boolean isClearList) {
        int startPage = 0;
        if (isClearList) {
            // A cleared search always asks for the first 24 rows, three pages of eight.
            pageParams.singerQuery.offset = 0;
            pageParams.singerQuery.limit = 24;
        } else {
            startPage = pageParams.nCurPage;
            if (startPage == 0) {
                pageParams.singerQuery.offset = 0;
                pageParams.singerQuery.limit = 24;
            } else {
                // nCurPage is zero-based; starting one page earlier fetches the previous, current
                // and next pages. Example: nCurPage 5 gives startPage 4, offset 32 and rows
                // 32..55, covering pages 4, 5 and 6.
                startPage -= 1;
                pageParams.singerQuery.offset = startPage * 8;
                pageParams.singerQuery.limit = 24;
            }
        }
        // Zeroed before the new query; showPageData derives nTotalPage from this count.
        pageParams.nTotalSong = 0;
        EventMsgKeyboard keyboard = new EventMsgKeyboard();
        // Message 1282 carries the texts saved in pageParams.keyboard, so the keyboard matches the
        // query about to run.
        keyboard.what = 1282;
        keyboard.searchText = pageParams.keyboard.searchText;
        keyboard.pinyinText = pageParams.keyboard.pinyinText;
        keyboard.quanpinText = pageParams.keyboard.quanpinText;
        keyboard.hwText = pageParams.keyboard.hwText;
        keyboard.zhuyinText = pageParams.keyboard.zhuyinText;
        EventBusManager.post(keyboard);

        KLog.d("searchPageData: pinyin= " + keyboard.pinyinText + " quanpin= " + keyboard.quanpinText + " hw=" + keyboard.hwText + " zhuyin=" + keyboard.zhuyinText + " search=" + keyboard.searchText);

        // startPage is the first page held in dataList, which getPageData needs to map page
        // numbers to positions in the list.
        listAdapter.realSearchData(isClearList, startPage, 0, null);
    }

    private final IKeyboardListener onKeyboardListener = new IKeyboardListener() {

        @Override
        public void onClick(String searchText, String pinyinText, String hwText, String zhuyinText, String quanpinText) {
            // Only ltType 1 pages that have a singer query react; other input is ignored.
            if (pageParams.ltType != 1) {
                return;
            }
            if (pageParams.singerQuery == null) {
                return;
            }
            // Handwriting and full-pinyin input are matched against singer_name, other keyboard
            // types against jianpin; the unused field is blanked so the two filters never combine.
            if (pageParams.keyboard.type.equals(KeyboardEnum.HANDWRITE) || pageParams.keyboard.type.equals(KeyboardEnum.QUANPIN)) {
                pageParams.singerQuery.jianpin = "";
                pageParams.singerQuery.singer_name = searchText;
            } else {
                pageParams.singerQuery.jianpin = searchText;
                pageParams.singerQuery.singer_name = "";
            }

            //update keyboard data
            pageParams.keyboard.searchText = searchText;
            // Stored so a later searchPageData, for example after returning to this page, reposts
            // the same texts to the keyboard.
            pageParams.keyboard.pinyinText = pinyinText;
            pageParams.keyboard.quanpinText = quanpinText;
            pageParams.keyboard.hwText = hwText;
            pageParams.keyboard.zhuyinText = zhuyinText;

            // New input always restarts from the first page.
            searchPageData(true);
        }
    };

    /**
     * 获取当前页数据
     */
    public List<SingerInfo> getPageData(int nCurPage, int processLeftOrRight) {
        // An empty new list is returned when nothing is held or when begin falls past the end.
        List<SingerInfo> list = new ArrayList<>();
        synchronized (dataLock) {
            if (dataList == null || dataList.size() == 0) {
                return list;
            }

            //获取新的下标
            int begin = 0;
            // begin selects a block of eight within dataList. If processLeftOrRight > 0, begin is
            // 16, or 8 when nCurPage is 1. If it is 0, begin is 8 when nCurPage is not 0 and more
            // than 8 rows are held, otherwise 0. A negative value always gives 0. Example:
            // nCurPage 3, value 0, 24 rows gives begin 8.
            if (processLeftOrRight > 0) {
                begin = (nCurPage != 1) ? 16 : 8;
            } else if (processLeftOrRight >= 0) {
                if (nCurPage != 0 && dataList.size() > 8) {
                    begin = 8;
                }
            }
            if (begin >= dataList.size()) {
                return list;
            }

            // The end is clamped to the list size. Example: 20 rows with begin 16 gives end 20, so
            // the page has four singers.
            int end = begin + 8;
            if (end > dataList.size()) {
                end = dataList.size();
            }
            KLog.e("getPageData: begin = " + begin + ", end = " + end);
            // subList returns a view backed by dataList, not a copy, so it reflects later changes
            // to dataList.
            list = dataList.subList(begin, end);
        }
        return list;
    }

    /**
     * 显示空页面
     */
    public void showPageEmpty() {
        synchronized (dataLock) {
            // Clearing under the lock keeps getPageData from slicing rows that are being removed.
            dataList.clear();
            listStartPage = 0;
        }
        ltNoResult.setVisibility(View.VISIBLE);
        // The network error text appears only when IS_NETWORK_OK is false; otherwise just the
        // no-result layout shows.
        tvNetworkError.setVisibility(AppConstants.System.IS_NETWORK_OK ? View.GONE : View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        tvPageNumber.setText("1 / 1");
    }

    /**
     * 显示当前页数据
     *
     * @param isClearList 重置数据
     */
    public void showPageData(boolean isClearList) {
        // Ceiling division by eight per page. Example: 17 singers give (17 + 7) / 8 = 3 pages, and
        // 16 give 2.
        pageParams.nTotalPage = (pageParams.nTotalSong + 8 - 1) / 8;
        ltNoResult.setVisibility(View.GONE);
        listAdapter.setPageCount(pageParams.nTotalPage);
        // isClearList is passed through so the pager knows whether this is a fresh result set.
        viewPager.refreshPage(isClearList);
        updatePageNumberView();
    }

    @SuppressLint("SetTextI18n")
    private void updatePageNumberView() {
        // nCurPage is zero-based, so it is shown plus one. Example: nCurPage 2 of 5 pages shows "3
        // / 5".
        tvPageNumber.setText((pageParams.nCurPage + 1) + " / " + pageParams.nTotalPage);
        listAdapter.setFocusable();
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Repeated fast clicks are dropped, so one press moves at most one page.
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            if (pageParams == null) {
                return;
            }
            // Remembering the clicked view lets showPageView restore focus to it. It also stops
            // the pager listener from pulling focus into the list after a button was used.
            pageParams.focusView = view;

            int id = view.getId();
            if (id == R.id.page_prev_btn) {        //上一页
                // nCurPage is changed before scrolling and is bounded to 0..nTotalPage-1, so the
                // label never leaves that range.
                if (pageParams.nCurPage > 0) {
                    pageParams.nCurPage--;
                    viewPager.scrollToPrevPage(true);
                }
            } else if (id == R.id.page_next_btn) {     //下一页
                if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                    pageParams.nCurPage++;
                    viewPager.scrollToNextPage(true);
                }
            } else if (id == R.id.btn_back) {     //返回上一页
                // Posts PAGE_BACK with no params.
                EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_BACK, null));
            } else if (id == R.id.lt_video) {
                // The floating video window may not exist; the click does nothing then.
                FloatVideoWindow window = FloatVideoWindow.get();
                if (window != null) {
                    window.setVideoScale(FloatVideoWindow.SCREEN_FULL, true);
                }
            }
        }
    };

    private final LtViewPager.OnPageChangeListener onPageChangeListener = new LtViewPager.OnPageChangeListener() {

        @Override
        public void onCurrentPageNumberChange(LtViewPager adapterView, int nCurPage) {
            if (pageParams == null) {
                return;
            }
            // The page reported by the pager replaces the stored one.
            pageParams.nCurPage = nCurPage;
            updatePageNumberView();
        }

        @Override
        public void onTotalPageNumberChange(LtViewPager adapterView, int nCurPage, int nTotalPage) {
            if (pageParams == null) {
                return;
            }
            pageParams.nCurPage = nCurPage;
            pageParams.nTotalPage = nTotalPage;
            updatePageNumberView();

            //设置焦点
            if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                // Focus moves into the list only when no view was remembered or the remembered
                // view belongs to the list. focusFlag % 4 keeps the index in 0..3; for example, a
                // flag of 6 gives 2.
                listAdapter.requestFocus(pageParams.focusFlag % 4);
            }
        }

        @Override
        public void onScrollComplete(LtViewPager adapterView, int nCurPage) {
            // set focus
            // request focus flag
            if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                // The same focus rule is applied when a scroll finishes.
                listAdapter.requestFocus(pageParams.focusFlag % 4);
            }
        }

        @Override
        public void onPageDirectionChange(boolean isArrowPrev, boolean isArrowNext, boolean isPrevPage, boolean isNextPage) {

        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMsg msg) {
        // Key messages are ignored unless this fragment is the current one, because it stays
        // registered while hidden.
        if (!MyViewManager.getInstance().isCurrentFragment(this)) {
            return;
        }
        switch (msg.what) {
            // Message 1285 is received but has no effect here.
            case 1285:
                break;
            case 1286:
                // Message 1286 turns the page only when the list's last item has focus and a next
                // page exists.
                if (listAdapter.isLastItemFocused()) {     //最后一项已获得焦点
                    //是否可以翻页
                    if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                        pageParams.nCurPage++;
                        viewPager.scrollToNextPage(true);
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgVoiceCmd event) {
        PageKeyEnum curPageKey;
        switch (event.what) {
            //下一页
            case 1793:
                // Voice commands check the current page key instead of the current fragment.
                curPageKey = MyViewManager.getInstance().getCurPageKey();
                if (pageParams == null || curPageKey != PageKeyEnum.PAGE_SINGER_LIST) {
                    KLog.e("voice_cmd: 当前页面不是[歌星列表], 不响应该语音指令: what = 下一页");
                    return;
                }
                // The same bounds as the paging buttons apply.
                if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                    pageParams.nCurPage++;
                    viewPager.scrollToNextPage(true);
                }
                break;
            //上一页
            case 1794:
                curPageKey = MyViewManager.getInstance().getCurPageKey();
                if (pageParams == null || curPageKey != PageKeyEnum.PAGE_SINGER_LIST) {
                    KLog.e("voice_cmd: 当前页面不是[歌星列表], 不响应该语音指令: what = 上一页");
                    return;
                }
                if (pageParams.nCurPage > 0) {
                    pageParams.nCurPage--;
                    viewPager.scrollToPrevPage(true);
                }
                break;
            //选择歌星
            case 1804: { //根据歌星名称
                EventMsgVoiceCmd.VoiceCmd voiceCmd = (EventMsgVoiceCmd.VoiceCmd) event.obj;
                // Only commands whose code is "name" are handled; anything else falls through to
                // the break.
                if (voiceCmd != null && TextUtils.equals(voiceCmd.getCode(), "name")) {
                    String singer_name = voiceCmd.getValue();
                    curPageKey = MyViewManager.getInstance().getCurPageKey();
                    if (pageParams == null || curPageKey != PageKeyEnum.PAGE_SINGER_LIST) {
                        KLog.e("voice_cmd: 当前页面不是[歌星列表], 不响应该语音指令: what = 选择歌星" + " page = " + curPageKey + " singer_name = " + singer_name);
                        return;
                    }

                    if (TextUtils.isEmpty(singer_name)) {
                        return;
                    }

                    // Only the current page's slice is searched, and the first exact name match
                    // wins.
                    List<SingerInfo> datas = getPageData(pageParams.nCurPage, 0);
                    for (SingerInfo item : datas) {
                        if (TextUtils.equals(item.getSingerName(), singer_name)) {
                            // Opens the singer's song list with a new query filtered by
                            // singer_id1.
                            PageParams params = new PageParams();
                            params.pageName = item.getSingerName();
                            params.ltType = 1;
                            params.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
                            params.songQuery.singer_id1 = item.getSingerId();
                            EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_SINGER_SONG_LIST, params));
                            KLog.i("voice_cmd: 选择歌星. singer_id = " + item.getSingerId() + " singer_name = " + item.getSingerName());
                            return;
                        }
                    }
                    KLog.e("voice_cmd: 当前页面未找到该歌星, 不响应该语音指令: what = 选择歌星 singer_name = " + singer_name + " list_size = " + datas.size());
                }
            }

            break;
            //选择歌星
            case 1796: {   //根据歌星序号
                curPageKey = MyViewManager.getInstance().getCurPageKey();
                if (pageParams == null || curPageKey != PageKeyEnum.PAGE_SINGER_LIST) {
                    KLog.e("voice_cmd: 当前页面不是[歌星列表], 不响应该语音指令: what = 选择歌星 page = " + curPageKey);
                    return;
                }
                // obj is a zero-based index into the current page's slice. For example, 2 picks
                // the third singer, and any value outside 0..size-1 is logged and ignored.
                int index = (Integer) event.obj;
                List<SingerInfo> datas = getPageData(pageParams.nCurPage, 0);
                if (index >= 0 && index < datas.size()) {
                    SingerInfo item = datas.get(index);
                    PageParams params = new PageParams();
                    params.pageName = item.getSingerName();
                    params.ltType = 1;
                    params.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
                    params.songQuery.singer_id1 = item.getSingerId();
                    EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_SINGER_SONG_LIST, params));
                    KLog.i("voice_cmd: 选择歌星. singer_id = " + item.getSingerId() + " singer_name = " + item.getSingerName());
                } else {
                    KLog.e("voice_cmd: 当前页面未找到该歌星, 不响应该语音指令: what = 选择歌星 index = " + index + " list_size = " + datas.size());
                }
            }
            break;
        }
    }
}
