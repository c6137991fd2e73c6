/*
 * Shows a paged grid of variety entries: the entries are fetched from the server once into
 * dataList and then cut into pages of twelve for a MyLtViewPager driven by VarietyListAdapter. All
 * page state (current page, page count, entry count, last focused view) lives in the inherited
 * pageParams. That state is changed by the back, previous and next buttons, by the pager's
 * callbacks, and by event-bus key and voice messages. The fragment registers on the event bus in
 * initView and unregisters in onDestroy. Content is loaded and shown each time the fragment
 * becomes visible through onHiddenChanged.
 */
package com.torvania.vod.view.fragment.varietylist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvania.vod.R;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.data.eventbusmsg.EventMsgPage;
import com.torvania.vod.data.eventbusmsg.EventMsgVoiceCmd;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.SongQuery;
import com.torvania.vod.db.trendlist.VarietyInfo;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.utils.JsonDataParser;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.http.SStarSystemUtils;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseBottomFragment;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.custom.viewpager.MyLtViewPager;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VarietyListFragment extends BaseBottomFragment {

    /**
     * Set in onAttach, which Android runs before onCreateView, so initView can build the pager and
     * adapter with it.
     */
    private Context mContext = null;
    private View mView = null;
    private LinearLayout ltPageTitle;
    private Button btnBack;
    private View ltNoResult;
    private TextView tvNetworkError;

    private VarietyListAdapter listAdapter;
    private MyLtViewPager viewPager = null;

    private TextView tvPageNumber;
    /**
     * Cache of every loaded entry. Nothing in this class clears it, so after the first non-empty
     * response every later showing reuses it and sends no request.
     */
    private final List<VarietyInfo> dataList = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_varietylist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        initView();
        return mView;
    }

    private void initView() {
        // Without an inflated view nothing is bound and the fragment is not registered on the
        // event bus.
        if (mView == null) return;

        // Registration stays active while the fragment is hidden, which is why the subscribers
        // below check whether this page is current.
        EventBusManager.register(this);

        ltPageTitle = mView.findViewById(R.id.layout_page_title);
        btnBack = mView.findViewById(R.id.btn_back);

        ltNoResult = mView.findViewById(R.id.layout_no_result);
        tvNetworkError = mView.findViewById(R.id.tv_network);
        tvPageNumber = mView.findViewById(R.id.page_number_tv);

        Button btnPrev = mView.findViewById(R.id.page_prev_btn);
        Button btnNext = mView.findViewById(R.id.page_next_btn);

        btnBack.setOnClickListener(onClickListener);
        btnPrev.setOnClickListener(onClickListener);
        btnNext.setOnClickListener(onClickListener);

        RelativeLayout containerView = mView.findViewById(R.id.list_container);
        // The pager builds its pages inside list_container; the adapter gets this fragment and the
        // pager.
        viewPager = new MyLtViewPager(mContext, containerView);

        listAdapter = new VarietyListAdapter(mContext, viewPager, this);
        viewPager.setAdapter(listAdapter);
        viewPager.setOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the change to visible reloads the page; hiding does nothing.
        if (!hidden) {
            showPageView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
    }

    /*
     *==============================================================================================
     * 页面操作
     *==============================================================================================
     * */

    private void showPageView() {
        // Nothing is shown until the inherited pageParams exists.
        if (pageParams == null) return;

        resetPageView();
        ResManager.getInstance().showPageTitle(ltPageTitle, pageParams);

        // A fresh visit passes true, so the pager resets its page number. A return through back
        // (isPageBack) passes false, so the pager keeps its page number.
        searchPageData(!pageParams.isPageBack);

        // On a fresh visit the back button gets focus; otherwise focus goes back to the view
        // recorded in pageParams.focusView.
        if (pageParams.focusView == null) {
            ResManager.getInstance().requestFocus(btnBack);
        } else {
            ResManager.getInstance().requestFocus(pageParams.focusView);
        }
    }

    private void resetPageView() {
        // The list stays hidden until searchPageData picks either showPageData or showPageEmpty.
        // The counter goes back to "1 / 1" meanwhile.
        ltPageTitle.setVisibility(View.INVISIBLE);
        viewPager.setVisibility(View.INVISIBLE);

        ltNoResult.setVisibility(View.GONE);
        tvPageNumber.setText("1 / 1");
    }

    private synchronized void searchPageData(final boolean isResetPageNumber) {
        // Cache hit: the count comes from the cached list and the network is skipped.
        if (dataList.size() > 0) {
            pageParams.nTotalSong = dataList.size();
            showPageData(isResetPageNumber);
        } else {
            ServerManager.getInstance().requestVarietyList("0", "100", new StringCallback() {
                @Override
                public void onError(Call call, Exception e, long id) {
                    KLog.e("onError: " + e.getMessage());
                    // An error shows the empty view only when no entry count was recorded before;
                    // a positive nTotalSong from an earlier load leaves the view as it is.
                    if (pageParams.nTotalSong <= 0) {
                        showPageEmpty();
                    }
                }

                @Override
                public void onResponse(String response, long id) {
                    KLog.d("onResponse: " + response);

                    JsonData jsonData = new JsonData(response);
                    int code = jsonData.getValueInt("code");
                    // Only code 0 counts as success. Any other code, and a success that yields no
                    // entries, both end in the empty view.
                    if (code == 0) {
                        // The parser fills dataList in place, so the cache and later getPageData
                        // calls see the entries.
                        JsonDataParser.getVarietyInfoList(jsonData, dataList);
                        if (dataList.size() > 0) {
                            pageParams.nTotalSong = dataList.size();
                            showPageData(isResetPageNumber);
                        } else {
                            showPageEmpty();
                        }
                    } else {
                        showPageEmpty();
                    }
                }
            }, 3);
        }
    }

    /**
     * Returns the twelve-entry slice for a zero-based page, or null when there is no data or the
     * page starts past the end. Example: with 30 entries, page 2 gives start 24 and end 36,
     * clamped to 30, so six entries. Within this file it also backs the voice lookup by code.
     */
    public List<VarietyInfo> getPageData(int nCurPage) {
        if (dataList.size() == 0) return null;

        int start = nCurPage * 12;
        if (start >= dataList.size()) {
            return null;
        }
        int end = start + 12;
        if (end > dataList.size()) {
            end = dataList.size();
        }

        // subList is a view backed by dataList, not a copy.
        return dataList.subList(start, end);
    }

    private void showPageEmpty() {
        tvPageNumber.setText("1 / 1");
        ltNoResult.setVisibility(View.VISIBLE);
        // The network-error text is shown only when the global network flag reports no connection.
        tvNetworkError.setVisibility(AppConstants.System.IS_NETWORK_OK ? View.GONE : View.VISIBLE);
        viewPager.setVisibility(View.GONE);
    }

    private void showPageData(boolean isResetPageNumber) {
        // Ceiling division into pages of twelve: 30 entries give (30 + 11) / 12 = 3 pages, and 24
        // entries give exactly 2.
        pageParams.nTotalPage = (pageParams.nTotalSong + 12 - 1) / 12;

        ltNoResult.setVisibility(View.GONE);
        listAdapter.setPageCount(pageParams.nTotalPage);
        viewPager.refreshPage(isResetPageNumber);

        updatePageNumberView();
    }

    @SuppressLint("SetTextI18n")
    private void updatePageNumberView() {
        // nCurPage is zero-based, so the first of three pages reads "1 / 3".
        tvPageNumber.setText((pageParams.nCurPage + 1) + " / " + pageParams.nTotalPage);

        // Each counter refresh also updates focusability through the adapter.
        listAdapter.setFocusable();
    }

    /*
     *==============================================================================================
     * OnPageChangeListener
     *==============================================================================================
     * */

    private final LtViewPager.OnPageChangeListener onPageChangeListener = new LtViewPager.OnPageChangeListener() {
        @Override
        public void onTotalPageNumberChange(LtViewPager ltViewPager, int nCurPage, int nTotalPage) {
            if (pageParams == null) return;

            // The pager's numbers overwrite the stored page state, so button and voice changes
            // stay consistent with what the pager shows.
            pageParams.nCurPage = nCurPage;
            pageParams.nTotalPage = nTotalPage;
            updatePageNumberView();
            // Focus moves into the grid only when nothing was recorded or the recorded view is one
            // of the grid's slots. After a click on the previous or next button, focus stays on
            // that button.
            if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                listAdapter.requestFocus(pageParams.focusFlag % 6);
            }
        }

        @Override
        public void onCurrentPageNumberChange(LtViewPager ltViewPager, int nCurPage) {
            if (pageParams == null) return;

            pageParams.nCurPage = nCurPage;
            updatePageNumberView();
        }

        @Override
        public void onScrollComplete(LtViewPager ltViewPager, int nCurPage) {
            // The same focus rule is applied again once the scroll animation has finished.
            if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                listAdapter.requestFocus(pageParams.focusFlag % 6);
            }
        }

        @Override
        public void onPageDirectionChange(boolean leftEnabled, boolean rightEnabled, boolean topEnabled, boolean centerEnabled) {

        }
    };

    /*
     *==============================================================================================
     * OnClickListener
     *==============================================================================================
     * */

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (OnclickUtil.isFastDoubleClick()) return;
            if (pageParams == null) return;

            // Records the clicked view; the pager callbacks compare it with the grid slots to
            // decide where focus goes.
            pageParams.focusView = v;

            int id = v.getId();
            if (id == R.id.page_prev_btn) {
                // The page number changes before the scroll. Together with the bound at the next
                // button, this keeps nCurPage within 0 to nTotalPage - 1.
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
                // Back is posted as a page event with no parameters.
                EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_BACK, null));
            }
        }
    };

    /*
     *==============================================================================================
     * EventBusMsg
     *==============================================================================================
     * */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMsg eventBus) {
        // Key messages arrive even while the fragment is hidden, so only the current fragment
        // reacts.
        if (!MyViewManager.getInstance().isCurrentFragment(this)) {
            return;
        }

        switch (eventBus.what) {
            // Received but ignored.
            case 1285: {
                break;
            }
            case 1286: {
                // Turns the page only when the adapter reports its last item focused and a later
                // page exists.
                if (listAdapter.isLastItemFocused()) {
                    if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                        pageParams.nCurPage++;
                        viewPager.scrollToNextPage(true);
                    }
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgVoiceCmd voiceCmd) {
        EventMsgVoiceCmd.VoiceCmd cmdParams;

        switch (voiceCmd.what) {
            case 1793: {
                // Voice commands check the current page key instead of the current fragment; if
                // pageParams is missing the command is dropped too.
                if (pageParams == null || MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_VARIETY_LIST) {
                    KLog.e("voice_cmd: 当前页面不是[综艺节目列表], 不响应该语音指令: what = 下一页");
                    return;
                }

                // Same upper bound as the next button: no move from the last page.
                if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                    pageParams.nCurPage++;
                    viewPager.scrollToNextPage(true);
                }
                break;
            }
            case 1794: {
                if (pageParams == null || MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_VARIETY_LIST) {
                    KLog.e("voice_cmd: 当前页面不是[综艺节目列表], 不响应该语音指令: what = 上一页");
                    return;
                }

                if (pageParams.nCurPage > 0) {
                    pageParams.nCurPage--;
                    viewPager.scrollToPrevPage(true);
                }
                break;
            }
            // Looks up the spoken code only among the current page's twelve entries, so an entry
            // on another page is not found. On a match it opens that entry's song list with the
            // same parameters as a click on a grid slot.
            case 1806: { // 综艺
                cmdParams = (EventMsgVoiceCmd.VoiceCmd) voiceCmd.obj;
                if (cmdParams != null) {
                    String code = cmdParams.getCode();

                    if (pageParams == null || MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_VARIETY_LIST) {
                        KLog.e("voice_cmd: 当前页面不是[综艺节目], 不响应该语音指令: code = " + code);
                        return;
                    }

                    // A null slice, for example when no data has been loaded yet, leaves the
                    // command silently unanswered.
                    List<VarietyInfo> list = getPageData(pageParams.nCurPage);
                    if (list != null) {
                        VarietyInfo resultInfo = null;
                        for (VarietyInfo info : list) {
                            if (TextUtils.equals(info.getCode(), code)) {
                                resultInfo = info;
                                break;
                            }
                        }

                        if (resultInfo != null) {
                            PageParams params = new PageParams();
                            params.pageName = resultInfo.getName();
                            params.ltType = 1;
                            params.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
                            params.songQuery.variety = resultInfo.getCode();
                            EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_VARIETY_SONG_LIST, params));
                        } else {
                            KLog.e("voice_cmd: 当前页面未找到该综艺节目, 不响应该语音指令: code = " + code + " cur_page = " + pageParams.nCurPage);
                        }
                    }
                }
                break;
            }
        }
    }
}
