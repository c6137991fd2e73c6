/*
 * Runs a floating panel that lists the selected songs five to a page, with previous, next and
 * close buttons and a no-result layout. initView must run first: it registers the object on the
 * event bus, wires the buttons and builds the pager and its adapter. Both setPageParams and the
 * event-bus song messages lead to searchPageData, which reads the song count from SelectSongList,
 * shows either the pages or the empty layout, and then restores focus. The PageParams object is
 * shared: the adapter writes the focused view and button type into it, and the page-change
 * listener and the button clicks write the current and total page.
 */
package com.torvania.vod.view.fragment.floatsreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvania.vod.R;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.eventbusmsg.EventMsgSong;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.AnimationUtil;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.custom.viewpager.MyLtViewPager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatSelectedList {
    /**
     * Root view of the panel. It stays null until initView gets a non-null root, and the methods
     * that test it do nothing while it is null.
     */
    private View mView = null;
    private MyLtViewPager viewPager = null;
    private FloatSelectedListAdapter listAdapter = null;
    /**
     * Created lazily by getPageParams or replaced by setPageParams. It holds the zero-based
     * current page, the page and song totals, and the view and button type to give focus back to.
     */
    private PageParams pageParams = null;
    private View ltNoResult = null;
    private TextView tvPageNumber = null;
    private Button btnClose = null;

    public void initView(Context mContext, View rootView, Handler mHandler) {
        if (null == rootView) {
            return;
        }
        mView = rootView;
        EventBusManager.register(this);
        ltNoResult = mView.findViewById(R.id.layout_no_result);
        btnClose = mView.findViewById(R.id.btn_close);
        tvPageNumber = mView.findViewById(R.id.page_number_tv);
        Button btnPagePrev = mView.findViewById(R.id.page_prev_btn);
        Button btnPageNext = mView.findViewById(R.id.page_next_btn);
        btnClose.setOnClickListener(onClickListener);
        btnPagePrev.setOnClickListener(onClickListener);
        btnPageNext.setOnClickListener(onClickListener);
        RelativeLayout mListContainer = mView.findViewById(R.id.list_container);
        viewPager = new MyLtViewPager(mContext, mListContainer);
        listAdapter = new FloatSelectedListAdapter(mContext, viewPager, this);
        viewPager.setAdapter(listAdapter);
        viewPager.setOnPageChangeListener(onPageChangeListener);
    }

    /***
     * 控件是否显示;
     */
    public boolean isShow() {
        if (null == mView) {
            return false;
        }
        return mView.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示已选歌曲列表;
     *
     * @param berAnim 动画标志;
     */
    public void showView(boolean berAnim) {
        if (null != mView) {
            if (berAnim) {
                AnimationUtil.setViewVisible(mView, true, 0);
            } else {
                mView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 隐藏已选歌曲列表;
     *
     * @param berAnim 动画标志;
     */
    public void hideView(boolean berAnim) {
        if (null != mView) {
            if (berAnim) {
                AnimationUtil.setViewVisible(mView, false, 0);
            } else {
                mView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示隐藏已选歌曲列表;
     *
     * @param berAnim 动画标志;
     */
    public void ShowOrHideView(boolean berAnim) {
        if (null == mView) {
            return;
        }
        if (mView.getVisibility() == View.VISIBLE) {
            hideView(berAnim);
        } else {
            showView(berAnim);
        }
    }

    /**
     * Never returns null, because the first call creates an empty PageParams; the adapter depends
     * on this when it records focus.
     */
    public PageParams getPageParams() {
        if (null == pageParams) {
            pageParams = new PageParams();
        }
        return pageParams;
    }

    /***
     * 设置页面参数; 当前页面为返回上一页面时，不需要显示页面动画;
     *
     * @param params
     */
    public void setPageParams(PageParams params) {
        // Before initView has set a root view, the call is ignored and the given params are not
        // stored.
        if (null == mView) {
            return;
        }
        // A null argument is replaced with fresh PageParams. Going back to an earlier page
        // (isPageBack) keeps the page number.
        pageParams = params == null ? new PageParams() : params;
        searchPageData(!pageParams.isPageBack);
    }


    /**
     * 搜索页面数据; 同时更新页面显示数据
     */
    private synchronized void searchPageData(boolean isResetPageNumber) {
        if (null == pageParams) {
            return;
        }
        pageParams.nTotalSong = SelectSongList.getInstance().getCount();
        if (pageParams.nTotalSong > 0) {
            this.showPageData(isResetPageNumber);
        } else {
            this.showPageEmpty();
        }
        // With no saved view, focus goes to the close button. If the saved view is one of the
        // list's buttons, item 0 of the current page first gets the saved button type, and then
        // the saved view itself is asked to take focus.
        if (null == pageParams.focusView) {
            ResManager.getInstance().requestFocus(btnClose);
        } else {
            if (listAdapter.containsView(pageParams.focusView)) {
                listAdapter.requestFocus(0, pageParams.focusFlag);
            }
            ResManager.getInstance().requestFocus(pageParams.focusView);
        }
    }

    /**
     * 更新页面无数据页面显示;
     */
    private void showPageEmpty() {
        tvPageNumber.setText("1 / 1");
        ltNoResult.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        // Clearing the saved view makes the next refresh focus the close button, since the empty
        // list has no buttons to return to.
        pageParams.focusView = null;
    }

    /**
     * 更新页面显示数据;
     */
    private void showPageData(@SuppressWarnings("SameParameterValue") boolean isResetPageNumber) {
        int pageSize = 5;
        // This is ceiling division by the page size: 12 songs give (12 + 4) / 5 = 3 pages, and 5
        // songs give 1 page.
        pageParams.nTotalPage = (pageParams.nTotalSong + pageSize - 1) / pageSize;
        ltNoResult.setVisibility(View.GONE);
        listAdapter.setPageCount(pageParams.nTotalPage);
        // The flag decides whether the pager goes back to the first page; refreshes from the event
        // bus pass false and keep the current page.
        viewPager.refreshPage(isResetPageNumber);
        updatePageNumberView();
    }

    /**
     * 更新页码显示;
     */
    @SuppressLint("SetTextI18n")
    private void updatePageNumberView() {
        // nCurPage is zero-based, so page index 1 of 3 shows as "2 / 3". The call after it makes
        // only the shown page's buttons focusable.
        tvPageNumber.setText((pageParams.nCurPage + 1) + " / " + pageParams.nTotalPage);
        listAdapter.setFocusable();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgSong event) {
        if (mView.getVisibility() != View.VISIBLE) {
            return;
        }
        int messageId = event.what;
        // 已选歌曲列表变化时刷新页面
        if (770 == messageId || 771 == messageId) {
            searchPageData(false);
        }
    }

    public void setKeyEvent(int keyCode) {
        if (mView.getVisibility() != View.VISIBLE) {
            return;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Down on the fifth item of a page moves to the next page only when one exists.
                // With 3 pages, page index 1 advances to 2; on index 2 the test 2 < 2 fails and
                // nothing happens.
                if (listAdapter.isLastItemFocused() && (pageParams.nCurPage < pageParams.nTotalPage - 1)) {
                    ++pageParams.nCurPage;
                    viewPager.scrollToNextPage(true);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                break;
            default:
                break;
        }
    }

    /**
     * 页码切换事件监听器;
     */
    private final LtViewPager.OnPageChangeListener onPageChangeListener =
            new LtViewPager.OnPageChangeListener() {

                @Override
                public void onPageDirectionChange(boolean isScrollHead, boolean isScrollTail, boolean isScrollLeft, boolean isScrollRight) {

                }

                @Override
                public void onScrollComplete(LtViewPager page, int nCurrent) {
                    // After a scroll settles, focus returns to item 0 of the new page with the
                    // saved button type (2 priority, 3 delete, otherwise play). This is skipped
                    // when focus was last on a view outside the list.
                    if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                        listAdapter.requestFocus(0, pageParams.focusFlag);
                    }
                }

                @Override
                public void onTotalPageNumberChange(LtViewPager page, int nCurrent, int nTotal) {
                    // Values reported by the pager overwrite the page numbers kept in pageParams,
                    // so the label follows the pager even when the pager changed pages by itself.
                    if (null != pageParams) {
                        pageParams.nCurPage = nCurrent;
                        pageParams.nTotalPage = nTotal;
                        updatePageNumberView();
                        if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                            listAdapter.requestFocus(0, pageParams.focusFlag);
                        }
                    }
                }

                @Override
                public void onCurrentPageNumberChange(LtViewPager page, int nCurrent) {
                    if (null != pageParams) {
                        pageParams.nCurPage = nCurrent;
                        updatePageNumberView();
                    }
                }
            };

    /**
     * 按钮点击监听器;
     */
    private final View.OnClickListener onClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (OnclickUtil.isFastDoubleClick()) {
                        return;
                    }
                    if (null == pageParams) {
                        return;
                    }
                    // The clicked button is saved as the focus target, so a later refresh gives
                    // focus back to it instead of to the close button.
                    pageParams.focusView = view;
                    int resId = view.getId();
                    if (resId == R.id.page_prev_btn) {
                        // The paging buttons are bounded: previous does nothing on page index 0,
                        // and next does nothing on the last page.
                        if (pageParams.nCurPage > 0) {
                            --pageParams.nCurPage;
                            viewPager.scrollToPrevPage(true);
                        }
                    } else if (resId == R.id.page_next_btn) {
                        if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                            ++pageParams.nCurPage;
                            viewPager.scrollToNextPage(true);
                        }
                    } else if (resId == R.id.btn_close) {
                        // The panel is hidden through a HIDE_SELECTEDLIST message to
                        // FloatVideoLayout's handler, not by calling hideView here.
                        FloatVideoLayout.handler.sendEmptyMessage(FloatVideoLayout.HIDE_SELECTEDLIST);
                    }
                }
            };
}
