/*
 * Shows theme categories as a paged grid of 12 items per page and lets the user open one. Each
 * time the fragment is shown, showPageView resets the views and loads the list, either from the
 * cached dataList or from the server. It then sets the page count on the adapter, refreshes the
 * pager and restores focus. Paging comes from the prev/next buttons, from an event-bus message
 * when the last item is focused, and from voice commands. The page-change listener keeps
 * pageParams.nCurPage and the "n / m" label in step with the pager. A voice command can also open
 * a theme's song list by posting a page event with a SongQuery built from the theme.
 */
package com.torvania.vod.view.fragment.themelist;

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
import com.torvania.vod.db.trendlist.ThemeInfo;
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

/**
 * @describe 主题分类列表
 */
public class ThemeListFragment extends BaseBottomFragment {

    private Context mContext = null;
    /**
     * ltNoResult is the empty-state layout, shown in place of the pager when there is nothing to
     * list.
     */
    private View mView= null, ltNoResult;
    private MyLtViewPager viewPager = null;
    private Button btnBack;
    private TextView tvNetworkError, tvPageNumber;
    private ThemeListAdapter listAdapter;
    /**
     * Filled once from the server and reused on later shows. getPageData hands out subList views
     * of this list.
     */
    private final List<ThemeInfo> dataList = new ArrayList<>();
    private LinearLayout ltPageTitle;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_themelist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        initView();
        return mView;
    }

    private void initView() {
        // Returns before registering with the event bus or building the pager, so no event
        // handlers run if the base class gave no view.
        if(mView == null) return;
        // Registered here and unregistered in onDestroy; both getEventBus subscribers depend on
        // it.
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
        RelativeLayout listContainer = mView.findViewById(R.id.list_container);
        // The pager is created first because the adapter reads its layout params and page views.
        viewPager = new MyLtViewPager(mContext, listContainer);
        listAdapter = new ThemeListAdapter(mContext, viewPager, this);
        viewPager.setAdapter(listAdapter);
        viewPager.setOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Data loading and focus restore run on every hidden-to-shown change, not in onCreateView.
        if(!hidden){
            showPageView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
    }

    /**
     * 显示页面 新入
     */
    private void showPageView() {
        // pageParams comes from the base class; without it nothing is loaded or shown.
        if(pageParams == null) return;
        resetPageView();
        ResManager.getInstance().showPageTitle(ltPageTitle, pageParams);
        // A reset of the page number is requested only when the page is not being reached by going
        // back.
        searchPageData(!pageParams.isPageBack);
        // The view saved by a click or by the adapter's onFocused gets focus back; otherwise the
        // back button does.
        if(pageParams.focusView == null){
            ResManager.getInstance().requestFocus(btnBack);
        }else {
            ResManager.getInstance().requestFocus(pageParams.focusView);
        }
    }

    /**
     * 重置页面视图  初始
     */
    private void resetPageView() {
        ltPageTitle.setVisibility(View.INVISIBLE);
        viewPager.setVisibility(View.INVISIBLE);
        ltNoResult.setVisibility(View.GONE);
        // Placeholder label until showPageData or showPageEmpty runs.
        tvPageNumber.setText("1 / 1");
    }

    private void searchPageData(boolean isResetPageNumber) {
        synchronized (this) {
            // 如果数据集数量不为0，直接显示
            if(dataList.size() > 0){
                pageParams.nTotalSong = dataList.size();
                this.showPageData(isResetPageNumber);
            }else{
                // 请求数据列表
                ServerManager.getInstance().requestThemeList("0", "100", new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, long id) {
                        KLog.e("onError: " + e.getMessage());
                        // An error shows the empty page only if no item count had already been
                        // recorded in pageParams.
                        if(pageParams.nTotalSong <= 0){
                            showPageEmpty();
                        }
                    }
                    @Override
                    public void onResponse(String response, long id) {
                        KLog.d("onResponse: " + response);
                        JsonData result = new JsonData(response);
                        // A non-zero code, or a code of 0 that parses to no items, both end in the
                        // empty page.
                        if(result.getValueInt("code") == 0){
                            JsonDataParser.getThemeInfoList(result, dataList);
                            if(dataList.size() > 0){
                                pageParams.nTotalSong = dataList.size();
                                showPageData(isResetPageNumber);
                            }else{
                                showPageEmpty();
                            }
                        }else{
                            showPageEmpty();
                        }
                    }
                }, 3);
            }
        }
    }

    /**
     * @describe 获取页面数据，每页12项
     */
    public List<ThemeInfo> getPageData(int nPage){
        // Worked example with 30 items: page 2 gives start 24 and end 36, clamped to 30, so it
        // returns 6 items. Page 3 gives start 36 ≥ 30, so it returns null.
        if(dataList.size() == 0) return null;
        int startIndex = nPage * 12;
        if(startIndex >= dataList.size()) return null;
        int endIndex = startIndex + 12;
        if(endIndex > dataList.size()){
            endIndex = dataList.size();
        }
        return dataList.subList(startIndex, endIndex);
    }

    /**
     * 显示搜索为空页面
     */
    private void showPageEmpty(){
        tvPageNumber.setText("1 / 1");
        ltNoResult.setVisibility(View.VISIBLE);
        // The network-error text is shown only when AppConstants.System.IS_NETWORK_OK is false.
        tvNetworkError.setVisibility(AppConstants.System.IS_NETWORK_OK? View.GONE : View.VISIBLE);
        viewPager.setVisibility(View.GONE);
    }

    private void showPageData(boolean isRestPageNumer){
        // 计算总页数
        pageParams.nTotalPage = (pageParams.nTotalSong + 12 - 1) / 12;
        ltNoResult.setVisibility(View.GONE);
        // The count is set before refreshPage so that the pager builds pages against the new
        // total.
        listAdapter.setPageCount(pageParams.nTotalPage);
        viewPager.refreshPage(isRestPageNumer);
        updatePageNumberView();
    }

    /**
     * 更新页码显示
     */
    @SuppressLint("SetTextI18n")
    private void updatePageNumberView(){
        // nCurPage is zero-based but the label is one-based, so nCurPage 2 of 5 shows "3 / 5".
        // Each label update also reapplies focusability to the current page.
        tvPageNumber.setText((pageParams.nCurPage + 1) + " / " + pageParams.nTotalPage);
        listAdapter.setFocusable();
    }

    /**
     * Viewpager 滚动监听
     */
    private final LtViewPager.OnPageChangeListener onPageChangeListener = new LtViewPager.OnPageChangeListener() {
        @Override
        public void onPageDirectionChange(boolean enablePrev, boolean enableNext, boolean isFirst, boolean isLast) {}

        @Override
        public void onCurrentPageNumberChange(LtViewPager ltviewpager, int nCurPage) {
            if(pageParams != null) {
                pageParams.nCurPage = nCurPage;
                updatePageNumberView();
            }
        }

        @Override
        public void onTotalPageNumberChange(LtViewPager ltviewpager, int nCurPage, int nTotalPage) {
            if(pageParams != null) {
                pageParams.nCurPage = nCurPage;
                pageParams.nTotalPage = nTotalPage;
                updatePageNumberView();
                // Focus moves into the grid only if nothing is saved or the saved view belongs to
                // a page. This leaves focus on the back and paging buttons after they are clicked.
                // The index wraps: a focusFlag of 13 requests item 1.
                if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                    listAdapter.requestFocus(pageParams.focusFlag % 6);
                }
            }
        }

        @Override
        public void onScrollComplete(LtViewPager ltviewpager, int direction) {
            // After a scroll, the same rule applies: a button keeps focus, otherwise the item at
            // focusFlag % 6 on the new page is focused.
            if(pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)){
                listAdapter.requestFocus(pageParams.focusFlag % 6);
            }
        }
    };

    /**
     * 点击事件处理
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fast repeated clicks are dropped. The clicked view is saved as focusView, so it gets
            // focus back on the next show and scroll completion does not pull focus into the grid.
            if (OnclickUtil.isFastDoubleClick()) return;
            if(pageParams == null) return;
            pageParams.focusView = v;
            switch (v.getId()) {
                case R.id.page_prev_btn: // 上一页
                    // Previous works only above page 0 and next only below the last page. nCurPage
                    // is changed before the scroll is started.
                    if(pageParams.nCurPage > 0){
                        pageParams.nCurPage--;
                        viewPager.scrollToPrevPage(true);
                    }
                    break;
                case R.id.page_next_btn: // 下一页
                    if(pageParams.nCurPage < pageParams.nTotalPage - 1){
                        pageParams.nCurPage++;
                        viewPager.scrollToNextPage(true);
                    }
                    break;
                case R.id.btn_back: // 返回
                    // Going back posts PAGE_BACK with no params.
                    EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_BACK, null));
                    break;
            }
        }
    };


    /**
     * 消息事件总线通知
     * @param msg 事件消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMsg msg) {
        // Messages are ignored unless this fragment is the current one.
        if(MyViewManager.getInstance().isCurrentFragment(this)) {
            switch (msg.what) {
                case 1285:
                    break;

                case 1286: // 最后一项获得焦点时翻到下一页
                    // Advances a page only when the current page's last item has focus and a later
                    // page exists.
                    if(listAdapter.isLastItemFocused()) {
                        if(pageParams.nCurPage < pageParams.nTotalPage - 1){
                            pageParams.nCurPage++;
                            viewPager.scrollToNextPage(true);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * voice_cmd 消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgVoiceCmd msg){
        switch (msg.what){
            case 1793: // 下一页
                // Each voice command is checked against the current page key and logged and
                // ignored if another page is showing.
                if(pageParams == null || MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_THEME_LIST){
                    KLog.e("voice_cmd: 当前页面不是[主题分类列表], 不响应该语音指令: what = 下一页");
                    return;
                }
                if(pageParams.nCurPage < pageParams.nTotalPage - 1){
                    pageParams.nCurPage++;
                    viewPager.scrollToNextPage(true);
                }
                break;
            case 1794: // 上一页
                if(pageParams == null || MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_THEME_LIST){
                    KLog.e("voice_cmd: 当前页面不是[主题分类列表], 不响应该语音指令: what = 上一页");
                    return;
                }
                if(pageParams.nCurPage > 0){
                    pageParams.nCurPage--;
                    viewPager.scrollToPrevPage(true);
                }
                break;
            case 1805: // 打开指定主题
                // A missing command object makes this case do nothing.
                EventMsgVoiceCmd.VoiceCmd cmd = (EventMsgVoiceCmd.VoiceCmd)msg.obj;
                if(cmd != null){
                    String code = cmd.getCode();
                    if(pageParams == null || MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_THEME_LIST){
                        KLog.e("voice_cmd: 当前页面不是[主题分类], 不响应该语音指令: code = " + code);
                        return;
                    }
                    // Matches the code only against the current page's slice, not the whole list.
                    List<ThemeInfo> list = getPageData(pageParams.nCurPage);
                    if(list != null){
                        ThemeInfo temp = null;
                        for (ThemeInfo t : list) {
                            if(TextUtils.equals(t.getCode(), code)){
                                temp = t;
                                break;
                            }
                        }
                        if(temp != null){
                            // Builds the song-list query for the matched theme. Its fieldname
                            // decides where the code goes: "language" sets language, "ballad" sets
                            // ballad, and any other value sets theme.
                            PageParams params = new PageParams();
                            params.pageName = temp.getName();
                            params.ltType = 1;
                            params.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
                            if(TextUtils.equals(temp.getFieldname(), "language")){
                                params.songQuery.language = temp.getCode();
                            }else if(TextUtils.equals(temp.getFieldname(), "ballad")){
                                params.songQuery.ballad = temp.getCode();
                            }else{
                                params.songQuery.theme = temp.getCode();
                            }
                            // Opens the theme song list page with the params built above.
                            EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_THEME_SONG_LIST, params));
                        }else {
                            KLog.e("voice_cmd: 当前页面未找到该主题, 不响应该语音指令: code = " + code + " cur_page = " + pageParams.nCurPage);
                        }
                    }
                }
                break;
        }
    }

}
