/*
 * Drives a floating song-picker panel made of a search keyboard and a paged list of five songs per
 * page. The list is shown through a view pager with three children. Searches go through
 * FloatSongListAdapter.realSearchData, whose callbacks fill dataList and then call showPageData or
 * showPageEmpty here. dataList is a cache of up to 15 songs (three pages) starting at page
 * listStartPage. initView must run first, then setPageParams supplies the query and starts the
 * first search. pageParams holds the shared page counters and the last focused view, which the
 * pager callbacks use to restore focus after paging.
 */
package com.torvania.vod.view.fragment.floatsreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvania.vod.R;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.constants.KeyboardEnum;
import com.torvania.vod.data.eventbusmsg.EventMsgSong;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.AnimationUtil;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.custom.viewpager.MyLtViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatSongList{
    private View mView = null;//界面根view
    private MyLtViewPager viewPager = null;//点歌列表viewpager
    private FloatSongListAdapter listAdapter = null;//点歌列表适配器
    private PageParams pageParams = null;//传入传出的数据，包含键盘的搜索结果，歌曲查询参数...
    private FloatKeyboard floatKeyboard = null;
    private View ltNoResult = null;//搜索无结果
    private TextView tvPageNumber = null;//翻页控制-显示当前页号
    private TextView tvNetworkError = null;
    private Button btnClose = null;//关闭点歌列表按钮
    /**
     * Cache of up to three pages of five songs; the adapter prepends, appends or replaces it
     * inside dataLock, and getPageData slices it for the pager's children.
     */
    public List<SongInfo> dataList = new ArrayList<>();//viewpager 3个子view公用的数据源
    /**
     * Guards dataList and listStartPage, which are written from the adapter's network callbacks
     * and read when pages are filled.
     */
    public final Object dataLock = new Object();
    /**
     * Page index of the first cached page; pages listStartPage to listStartPage+2 are served from
     * dataList without a new request.
     */
    public int listStartPage = 0;//当前viewpager 3个子view数据源头对应的值

    /**
     * With a null view nothing is set up, so every other view field stays null and later calls
     * such as setPageParams return early. Registering on the event bus lets getEventBus receive
     * song events while the panel is shown.
     */
    public void initView(Context context, View mView, Handler mHandler) {
        if (mView == null) return;
        this.mView = mView;

        EventBusManager.register(this);

        floatKeyboard = new FloatKeyboard();
        floatKeyboard.initView(context, this.mView);
        floatKeyboard.setOnKeyboardListener(onKeyboardListener);

        ltNoResult = this.mView.findViewById(R.id.layout_no_result);
        tvNetworkError = this.mView.findViewById(R.id.tv_network);

        btnClose = this.mView.findViewById(R.id.btn_close);
        tvPageNumber = this.mView.findViewById(R.id.page_number_tv);
        Button btnPrev = this.mView.findViewById(R.id.page_prev_btn);
        Button btnNext = this.mView.findViewById(R.id.page_next_btn);

        btnClose.setOnClickListener(onClickListener);
        btnPrev.setOnClickListener(onClickListener);
        btnNext.setOnClickListener(onClickListener);

        RelativeLayout ltListContainer = this.mView.findViewById(R.id.list_container);
        viewPager = new MyLtViewPager(context, ltListContainer);
        listAdapter = new FloatSongListAdapter(context, viewPager, this);
        viewPager.setAdapter(listAdapter);
        viewPager.setOnPageChangeListener(onPageChangeListener);
    }

    /**
     * viewpager 翻页监听，当前页号监听
     */
    private final LtViewPager.OnPageChangeListener onPageChangeListener = new LtViewPager.OnPageChangeListener() {
        // Copies the pager's page counts into pageParams and redraws the label. It then focuses
        // item 0 of the current page, but only when nothing was focused yet or the last focused
        // view belongs to a list page, so focus left on a button is not moved.
        @Override
        public void onTotalPageNumberChange(LtViewPager ltHPager, int nCurPage, int nTotalPage) {
            if (pageParams != null) {
                pageParams.nCurPage = nCurPage;
                pageParams.nTotalPage = nTotalPage;
                updatePageNumberView();
                //重新设置播放条目焦点
                if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                    listAdapter.requestFocus(0, pageParams.focusFlag);
                }
            }
        }

        @Override
        public void onPageDirectionChange(boolean bPrevEnable, boolean bNextEnable, boolean bUpEnable, boolean bDownEnable) {

        }

        // Repeats the focus restore once a scroll ends; unlike the other callbacks it reads
        // pageParams without a null check, so setPageParams is expected to have run.
        @Override
        public void onScrollComplete(LtViewPager ltHPager, int curPatchPage) {
            //重新设置播放条目焦点
            if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                listAdapter.requestFocus(0, pageParams.focusFlag);
            }
        }

        // Only the current page changes here, so the stored total is kept and just the label is
        // redrawn.
        @Override
        public void onCurrentPageNumberChange(LtViewPager ltHPager, int nCurPage) {
            if (pageParams != null) {
                pageParams.nCurPage = nCurPage;
                updatePageNumberView();
            }
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores a second click that OnclickUtil judges to come too quickly after the first.
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            if (pageParams == null) return;
            // Records the clicked button so a later setPageParams with these params can give focus
            // back to it.
            pageParams.focusView = v;
            int id = v.getId();
            if (id == R.id.btn_close) {
                // Hiding is left to FloatVideoLayout through its handler rather than done by
                // hideView here.
                FloatVideoLayout.handler.sendEmptyMessage(FloatVideoLayout.HIDE_SONGLIST);
            } else if (id == R.id.page_prev_btn) {
                // nCurPage is moved before the scroll and kept within 0 to nTotalPage-1; with 3
                // pages, Next on page index 2 does nothing.
                if (pageParams.nCurPage > 0) {
                    pageParams.nCurPage--;
                    viewPager.scrollToPrevPage(true);
                }
            } else if (id == R.id.page_next_btn) {
                if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                    pageParams.nCurPage++;
                    viewPager.scrollToNextPage(true);
                }
            }
        }
    };

    private final FloatKeyboard.OnKeyboardListener onKeyboardListener = new FloatKeyboard.OnKeyboardListener() {
        @Override
        public void onClick(String searchText, String pinyinText, String hwText, String zhuyinText, String quanpinText) {
            // Only song lists (ltType 1) that have a query react to keyboard input; a new search
            // always starts again from page 1.
            if (pageParams.ltType == 1 && pageParams.songQuery != null) {
                // Handwriting and full-pinyin input yield the song name itself, so it goes into
                // song_name; the other keyboards fill jianpin. The unused field is emptied so only
                // one term is sent.
                if (pageParams.keyboard.type.equals(KeyboardEnum.HANDWRITE) || pageParams.keyboard.type.equals(KeyboardEnum.QUANPIN)) {
                    pageParams.songQuery.jianpin = "";
                    pageParams.songQuery.song_name = searchText;
                } else {
                    pageParams.songQuery.jianpin = searchText;
                    pageParams.songQuery.song_name = "";
                }
                pageParams.keyboard.searchText = searchText;
                pageParams.keyboard.pinyinText = pinyinText;
                pageParams.keyboard.quanpinText = quanpinText;
                pageParams.keyboard.hwText = hwText;
                pageParams.keyboard.zhuyinText = zhuyinText;
                floatKeyboard.setShowText();

                //搜索
                searchPageData(true);
            }
        }
    };

    public boolean isShow() {
        if (mView == null) return false;
        return mView.getVisibility() == View.VISIBLE;
    }

    public void showView(boolean isAnim) {
        if (mView != null) {
            if (isAnim) {
                AnimationUtil.setViewVisible(mView, true, 0);
            } else {
                mView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideView(boolean isAnim) {
        if (mView != null) {
            if (isAnim) {
                AnimationUtil.setViewVisible(mView, false, 0);
            } else {
                mView.setVisibility(View.GONE);
            }
        }
    }

    public void ShowOrHideView(boolean isAnim) {
        if (mView == null) return;
        if (mView.getVisibility() == View.VISIBLE) {
            hideView(isAnim);
        } else {
            showView(isAnim);
        }
    }

    /**
     * Creates an empty PageParams on first use, so callers such as the adapter's onFocused always
     * get an object.
     */
    public PageParams getPageParams() {
        if (pageParams == null) pageParams = new PageParams();
        return pageParams;
    }

    /**
     * Needs initView to have run, and a null argument is replaced by a new PageParams. When
     * isPageBack is set, the search keeps nCurPage and reloads the pages around it instead of
     * starting at page 1. Focus then goes to the saved focusView, or to the close button if none
     * was saved.
     */
    public void setPageParams(PageParams pageParams) {
        if (mView == null) return;
        if (pageParams == null) pageParams = new PageParams();
        this.pageParams = pageParams;

        // The label reads 1 / 1 until a response arrives and showPageData writes the real count.
        tvPageNumber.setText("1 / 1");

        floatKeyboard.setKeyboardByParam(pageParams);
        searchPageData(!pageParams.isPageBack);

        if (pageParams.focusView == null) {
            ResManager.getInstance().requestFocus(btnClose);
        } else {
            ResManager.getInstance().requestFocus(pageParams.focusView);
        }
    }

    /**
     * Loads a 15-song window (three pages) and hands it to realSearchData with oper 0. The
     * response replaces dataList and sets listStartPage to the pageNumber passed here.
     */
    private synchronized void searchPageData(boolean isResetPageNumber) {
        int pageNumber = 0;
        if (isResetPageNumber) {
            pageParams.songQuery.offset = 0;
            pageParams.songQuery.limit = 15;
        } else {
            pageNumber = pageParams.nCurPage;
            // Page 0 has no previous page, so the window starts at the first song.
            if (pageNumber == 0) {
                pageParams.songQuery.offset = 0;
                pageParams.songQuery.limit = 15;
            } else {
                //从前一页开始缓存3页数据
                pageNumber--;
                // Starts one page early so the previous, current and next pages are cached. For
                // example, nCurPage 4 gives pageNumber 3, offset 15 and limit 15, covering songs
                // 15 to 29, which are pages 3 to 5.
                pageParams.songQuery.offset = pageNumber * 5;
                pageParams.songQuery.limit = 15;
            }
        }
        KLog.d("searchSongData: offset = " + pageParams.songQuery.offset + ", limit = " + pageParams.songQuery.limit);
        listAdapter.realSearchData(isResetPageNumber, pageNumber, 0, null);
    }

    /**
     * Cuts five songs out of the cache, choosing the start from page and pageOper. With pageOper
     * above 0, page 1 starts at 5 and any other page at 10. With pageOper 0, page 0 starts at 0
     * and any other page at 5 if more than five songs are cached. A negative pageOper starts at 0.
     * An empty cache or a start past its end gives an empty list, and the end is cut short, so 12
     * cached songs with start 10 give songs 10 and 11.
     */
    public List<SongInfo> getPageData(int page, int pageOper) {
        List<SongInfo> pageList = new ArrayList<>();
        synchronized (dataLock) {
            if (dataList == null || dataList.size() == 0) return pageList;
            int position = 0;
            if (pageOper > 0) {
                if (page == 1) {
                    position = 5;
                } else {
                    position = 10;
                }
            } else if (pageOper >= 0) {
                if (page == 0) {
                    position = 0;
                } else {
                    if (dataList.size() > 5) {
                        position = 5;
                    }
                }
            }

            if (position >= dataList.size()) return pageList;
            int end = position + 5;
            if (end > dataList.size()) end = dataList.size();
            KLog.d("getPageData: begin = " + position + ", end = " + end);
            // subList returns a view backed by dataList rather than a separate list.
            pageList = dataList.subList(position, end);
        }

        return pageList;
    }

    /**
     * Empties the cache and shows the no-result layout in place of the pager; the network-error
     * text appears only while AppConstants.System.IS_NETWORK_OK is false.
     */
    public void showPageEmpty() {
        synchronized (dataLock) {
            dataList.clear();
            listStartPage = 0;
        }
        ltNoResult.setVisibility(View.VISIBLE);
        tvNetworkError.setVisibility(AppConstants.System.IS_NETWORK_OK ? View.GONE : View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        tvPageNumber.setText("1 / 1");
    }

    public void showPageData(boolean isResetPageNumber) {
        // Rounds up to whole pages of five: 12 songs give (12 + 4) / 5 = 3 pages.
        pageParams.nTotalPage = (pageParams.nTotalSong + 5 - 1) / 5;
        ltNoResult.setVisibility(View.GONE);
        listAdapter.setPageCount(pageParams.nTotalPage);
        viewPager.refreshPage(isResetPageNumber);
        updatePageNumberView();
    }

    @SuppressLint("SetTextI18n")
    private void updatePageNumberView() {
        // Shows a 1-based page number, e.g. nCurPage 0 of 3 pages reads 1 / 3; afterwards only the
        // current child stays focusable.
        tvPageNumber.setText((pageParams.nCurPage + 1) + " / " + pageParams.nTotalPage);
        listAdapter.setFocusable();
    }

    /**
     * Clears the keyboard texts of a song list. With isClearData it also empties both query terms
     * and searches again from page 1, provided a query exists.
     */
    private void clearKeyboard(boolean isClearData) {
        if (pageParams == null) return;
        if (pageParams.ltType == 1) {
            //歌曲键盘，清除搜索数据
            pageParams.keyboard.searchText = "";
            pageParams.keyboard.pinyinText = "";
            pageParams.keyboard.quanpinText = "";
            pageParams.keyboard.hwText = "";
            pageParams.keyboard.zhuyinText = "";
            floatKeyboard.setShowText();
            if (isClearData) {
                if (pageParams.songQuery == null) return;
                pageParams.songQuery.jianpin = "";
                pageParams.songQuery.song_name = "";
                searchPageData(true);
            }
        }
    }

    /**
     * Delivered on the main thread and ignored while the panel is hidden. For 769, event.obj must
     * be a Boolean, which becomes isClearData. For 770 and 771 it must be a song id string: "0"
     * redraws every cached child, and any other id redraws only the matching items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgSong event) {
        if (mView.getVisibility() != View.VISIBLE) {
            return;
        }
        switch (event.what) {
            case 769: //接收清空键盘指令
                clearKeyboard((Boolean) event.obj);
                break;

            case 770: //接收歌曲操作结果
            case 771:
                String songId = (String) event.obj;
                if (TextUtils.equals(songId, "0")) {
                    //收藏全部，刷新3个子view的收藏标志
                    listAdapter.refreshPageView();
                } else {
                    listAdapter.refreshItemView(songId);
                }
                break;
        }
    }

    /**
     * Only DPAD_DOWN acts: when the last item of the current page has focus and a later page
     * exists, it turns to the next page. mView must be set, as it is read without a null check.
     */
    public void setKeyEvent(int keyCode) {
        if (mView.getVisibility() != View.VISIBLE) {
            return;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (listAdapter.isLastItemFocused() && pageParams.nCurPage < pageParams.nTotalPage - 1) {
                    pageParams.nCurPage++;
                    viewPager.scrollToNextPage(true);
                }
                break;
        }
    }
}
