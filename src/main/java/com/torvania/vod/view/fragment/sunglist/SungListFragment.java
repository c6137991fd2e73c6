/*
 * Shows the songs already sung as a paged list of eight songs per page, with a page counter,
 * previous and next buttons, a back button and a tap target that enlarges the floating video. Each
 * time the fragment becomes visible, showPageView resets the views, draws the title from
 * pageParams and calls searchPageData, which reads the count from SungSongList and either sizes
 * the adapter and refreshes the pager or shows the empty notice, then restores focus. The current
 * page index, total pages and last focused view live in pageParams, which the click handlers, the
 * pager listener and the event bus handlers all share. Song-list events refresh one item or the
 * whole list, a key event flips to the next page from the last item, and voice commands page
 * through, play or queue a song by its index on the current page.
 */
package com.torvania.vod.view.fragment.sunglist;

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
import com.torvania.vod.R;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.dao.SungSongList;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.data.eventbusmsg.EventMsgPage;
import com.torvania.vod.data.eventbusmsg.EventMsgSong;
import com.torvania.vod.data.eventbusmsg.EventMsgVoiceCmd;
import com.torvania.vod.db.song.SongInfo;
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

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SungListFragment extends BaseBottomFragment {

    /**
     * Set in onAttach and used to build the pager, the adapter and the Glide request.
     */
    private Context mContext = null;
    private View mView = null;

    private View ltNoResult;
    private TextView tvPageNumber;
    private Button btnBack;

    // 标题栏
    private LinearLayout ltPageTitle;

    // 歌曲列表 ViewPager
    private MyLtViewPager viewPager = null;
    /**
     * Its page count is set from pageParams.nTotalPage before each pager refresh, and it reports
     * whether a given view or its last item holds focus.
     */
    private SungListAdapter listAdapter = null;

    // 标题栏
    private ImageView ivPageImage = null;
    private TextView tvPageName = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_sunglist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout returned by setLayout, and initView looks up child
        // views in it, so initView must run after this call.
        mView = super.onCreateView(inflater, container, savedInstanceState);
        initView();
        return mView;
    }

    private void initView() {
        // Without an inflated view nothing is bound, and event bus registration is skipped too.
        if (null == mView)
            return;

        // The matching unregister is in onDestroy, so the handlers keep receiving events while the
        // fragment is hidden and rely on isCurrentFragment or the page key checks to ignore them.
        EventBusManager.register(this);

        ltPageTitle = (LinearLayout) mView.findViewById(R.id.layout_page_title);
        btnBack = (Button) mView.findViewById(R.id.btn_back);
        ivPageImage = (ImageView) mView.findViewById(R.id.iv_page_image);
        tvPageName = (TextView) mView.findViewById(R.id.tv_page_name);

        ltNoResult = mView.findViewById(R.id.layout_no_result);
        ((TextView) mView.findViewById(R.id.noresult_tv)).setText(R.string.yichanggequ_text_no_result);

        tvPageNumber = (TextView) mView.findViewById(R.id.page_number_tv);
        final Button btnPrev = (Button) mView.findViewById(R.id.page_prev_btn);
        final Button btnNext = (Button) mView.findViewById(R.id.page_next_btn);
        View ltVideo = mView.findViewById(R.id.lt_video);
        QrcodeUtil.loadWechartQrcode((ImageView) mView.findViewById(R.id.wechat_qrcode_iv));

        btnBack.setOnClickListener(onClickListener);
        btnPrev.setOnClickListener(onClickListener);
        btnNext.setOnClickListener(onClickListener);
        ltVideo.setOnClickListener(onClickListener);

        RelativeLayout listContainer = (RelativeLayout) mView.findViewById(R.id.list_container);
        // Adapter and page listener are attached once here; later reloads only change the page
        // count and refresh the pager.
        viewPager = new MyLtViewPager(mContext, listContainer);
        listAdapter = new SungListAdapter(mContext, viewPager,this);
        viewPager.setAdapter(listAdapter);
        viewPager.setOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a show triggers a reload, so returning to this page rebuilds the list from the
        // current SungSongList count.
        if (!hidden) {
            showPageView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBusManager.unregister(this);
    }

    private void showPageView() {
        if (mView == null) {
            return;
        }
        if (pageParams == null) {
            return;
        }

        // Hides the title, pager and empty notice and resets the counter before the title and data
        // are drawn again.
        resetPageView();
        ResManager.getInstance().showPageTitle(ltPageTitle, pageParams);
        tvPageName.setText(pageParams.pageName);
        // skipMemoryCache(false) keeps Glide's memory cache in use for the page image.
        Glide.with(mContext).load(pageParams.imageResId).skipMemoryCache(false).into(ivPageImage);

        // isPageBack set means the page was returned to rather than opened; refreshPage then
        // receives false, otherwise true.
        boolean isPageFirstCreate = !pageParams.isPageBack;
        searchPageData(isPageFirstCreate);
    }

    private void resetPageView() {
        ltPageTitle.setVisibility(View.INVISIBLE);
        viewPager.setVisibility(View.INVISIBLE);
        ltNoResult.setVisibility(View.GONE);
        tvPageNumber.setText("1 / 1");
    }

    private synchronized void searchPageData(boolean isPageFirstCreate) {
        if (pageParams == null)
            return;

        // The count is reread on every call, so songs added or removed since the last visit change
        // the page total.
        pageParams.nTotalSong = SungSongList.getInstance().getCount();
        if (pageParams.nTotalSong > 0) {
            showPageData(isPageFirstCreate);
        } else {
            showPageEmpty();
        }

        // With no remembered view the back button gets focus; otherwise the adapter item at index
        // 0 is focused first when the remembered view belongs to the list, then the remembered
        // view itself is focused.
        if (pageParams.focusView == null) {
            ResManager.getInstance().requestFocus(btnBack);
        } else {
            if (listAdapter.containsView(pageParams.focusView)) {
                listAdapter.requestFocus(0, pageParams.focusFlag);
            }
            ResManager.getInstance().requestFocus(pageParams.focusView);
        }
    }

    private void showPageEmpty() {
        tvPageNumber.setText("1 / 1");
        ltNoResult.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
    }

    private void showPageData(boolean isPageFirstCreate) {
        // 每页 8 首歌曲
        pageParams.nTotalPage = (pageParams.nTotalSong + 8 - 1) / 8;
        ltNoResult.setVisibility(View.GONE);
        // setPageCount runs before refreshPage, so the refresh sees the new count.
        listAdapter.setPageCount(pageParams.nTotalPage);
        viewPager.refreshPage(isPageFirstCreate);
        updatePageNumberView();
    }

    @SuppressLint("SetTextI18n")
    private void updatePageNumberView() {
        // nCurPage is zero based, so page index 2 of 3 shows as 3 / 3.
        tvPageNumber.setText((pageParams.nCurPage + 1) + " / " + pageParams.nTotalPage);
        listAdapter.setFocusable();
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rapid repeated presses are dropped before any state changes.
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }

            if (pageParams == null) {
                return;
            }

            // Remembers the pressed view so the next searchPageData call, for example after a song
            // list event, returns focus to it.
            pageParams.focusView = v;
            switch (v.getId()) {
                case R.id.page_prev_btn:
                    // Presses on the first page do nothing; nCurPage is changed here as well as by
                    // the pager listener.
                    if (pageParams.nCurPage > 0) {
                        pageParams.nCurPage--;
                        viewPager.scrollToPrevPage(true);
                    }
                    break;

                case R.id.page_next_btn:
                    // With 3 pages, next works only while nCurPage is 0 or 1.
                    if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                        pageParams.nCurPage++;
                        viewPager.scrollToNextPage(true);
                    }
                    break;

                case R.id.btn_back:
                    // Back is requested through the event bus with PAGE_BACK and no payload; this
                    // fragment does not navigate by itself.
                    EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_BACK, null));
                    break;

                case R.id.lt_video:
                    FloatVideoWindow fvWindow = FloatVideoWindow.get();
                    if (fvWindow != null) {
                        // Asks the floating video window, if it exists, to switch to full screen.
                        fvWindow.setVideoScale(FloatVideoWindow.SCREEN_FULL, true);
                    }
                    break;
            }
        }
    };

    private final LtViewPager.OnPageChangeListener onPageChangeListener = new LtViewPager.OnPageChangeListener() {
        @Override
        public void onPageDirectionChange(boolean toLeft, boolean toRight, boolean toUp, boolean toDown) {
        }

        @Override
        public void onCurrentPageNumberChange(LtViewPager ltViewPager, int nCurPage) {
            if (pageParams == null) {
                return;
            }

            // 当前页页码变化
            pageParams.nCurPage = nCurPage;
            updatePageNumberView();
        }

        @Override
        public void onTotalPageNumberChange(LtViewPager ltViewPager, int nCurPage, int nTotalPage) {
            if (pageParams == null) {
                return;
            }

            // 总页数变化
            pageParams.nCurPage = nCurPage;
            pageParams.nTotalPage = nTotalPage;
            updatePageNumberView();

            // Focus moves into the list at index 0 when nothing is remembered or the remembered
            // view is one of the adapter's, so a press on prev or next keeps focus on that button.
            if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                listAdapter.requestFocus(0, pageParams.focusFlag);
            }
        }

        @Override
        public void onScrollComplete(LtViewPager ltViewPager, int nCurPage) {
            // Same focus rule once a scroll finishes: a remembered button keeps focus, while a
            // list item or no memory sends it to item 0.
            if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                listAdapter.requestFocus(0, pageParams.focusFlag);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgSong event) {
        // Song events are ignored unless MyViewManager reports this fragment as the current one.
        if (!MyViewManager.getInstance().isCurrentFragment(this)) {
            return;
        }

        switch (event.what) {
            case 770:
            case 771:
                String songId = (String) event.obj;
                // A song id of "0" reloads the whole list and page count; any other id refreshes
                // just that song's item view.
                if (TextUtils.equals(songId, "0")) {
                    searchPageData(false);
                } else {
                    listAdapter.refreshItemView(songId);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMsg event) {
        if (!MyViewManager.getInstance().isCurrentFragment(this)) {
            return;
        }

        switch (event.what) {
            case 1285:
                break;

            case 1286:
                // Event 1286 moves to the next page only when the adapter reports its last item is
                // focused and a later page exists; on the last page it does nothing.
                if (listAdapter.isLastItemFocused()) {
                    if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                        pageParams.nCurPage++;
                        viewPager.scrollToNextPage(true);
                    }
                }
                break;
        }
    }

    // 操作语音指令
    // 下一页
    // 上一页
    // 点播歌曲
    // 选择歌曲
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgVoiceCmd event) {
        // Cases 1793 and 1794 page forward and back with the same bounds as the buttons, but leave
        // focusView unchanged.
        switch (event.what) {
            case 1793:
            {
                // Voice commands check the current page key rather than isCurrentFragment; a null
                // pageParams or another page logs and ignores the command.
                if (pageParams == null || MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_SUNG_LIST) {
                    KLog.e("voice_cmd: 当前页面不是[已唱歌曲列表], 不响应该语音指令: what = 下一页");
                    return;
                }

                if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                    pageParams.nCurPage++;
                    viewPager.scrollToNextPage(true);
                }
            }
            break;

            case 1794:
            {
                if (pageParams == null || MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_SUNG_LIST) {
                    KLog.e("voice_cmd: 当前页面不是[已唱歌曲列表], 不响应该语音指令: what = 上一页");
                    return;
                }

                if (pageParams.nCurPage > 0) {
                    pageParams.nCurPage--;
                    viewPager.scrollToPrevPage(true);
                }
            }
            break;

            case 1795:
            {
                PageKeyEnum curPageKey = MyViewManager.getInstance().getCurPageKey();
                if (pageParams == null || MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_SUNG_LIST) {
                    KLog.e("voice_cmd: 当前页面不是[已唱歌曲列表], 不响应该语音指令: what = 点播歌曲 page = " + curPageKey);
                    return;
                }

                // The payload is an index within the current page, unboxed from an Integer, not an
                // index into the whole sung list.
                int selectIndex = (int) event.obj;
                // Loads the current page with page size 8, matching the paging used for
                // nTotalPage.
                List<SongInfo> songs = SungSongList.getInstance().getListByPage(pageParams.nCurPage, 8);
                // The index is checked against the size of the returned list rather than 8, so an
                // index past the songs actually returned is logged and ignored; a valid index
                // starts playback through SelectSongList.
                if (selectIndex >= 0 && selectIndex < songs.size()) {
                    SongInfo song = songs.get(selectIndex);
                    SelectSongList.getInstance().playSong(song);
                    KLog.i("voice_cmd: 点播歌曲. song_id = " + song.getSongId() + " song_name = " + song.getSongName());
                } else {
                    KLog.e("voice_cmd: 当前页面未找到该歌曲, 不响应该语音指令: what = 点播歌曲 index = " + selectIndex
                            + " list_size = "+songs.size());
                }
            }
            break;

            case 1796:
            {
                PageKeyEnum curPageKey = MyViewManager.getInstance().getCurPageKey();
                if (pageParams == null || MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_SUNG_LIST) {
                    KLog.e("voice_cmd: 当前页面不是[已唱歌曲列表], 不响应该语音指令: what = 选择歌曲 page = " + curPageKey);
                    return;
                }

                int selectIndex = (int) event.obj;
                // Same lookup and bounds check as the play command.
                List<SongInfo> songs = SungSongList.getInstance().getListByPage(pageParams.nCurPage, 8);
                if (selectIndex >= 0 && selectIndex < songs.size()) {
                    SongInfo song = songs.get(selectIndex);
                    // The chosen song is queued with addSong instead of being played.
                    SelectSongList.getInstance().addSong(song);
                    KLog.i("voice_cmd: 选择歌曲. song_id = " + song.getSongId() + " song_name = " + song.getSongName());
                } else {
                    KLog.e("voice_cmd: 当前页面未找到该歌曲, 不响应该语音指令: what = 选择歌曲 index = " + selectIndex
                            + " list_size = "+songs.size());
                }
            }
            break;
        }
    }
}
