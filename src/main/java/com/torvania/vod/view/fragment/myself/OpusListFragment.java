/*
 * Shows the logged-in WeChat user's recorded songs as pages of eight in a custom pager, with a
 * page-number label, previous/next buttons, an empty-state layout and a QR code image.
 * onCreateView builds the views, registers with the event bus and connects the adapter to the
 * pager. Each refresh reads the user's song count from RecordMp3Manager, derives the page total
 * and has the pager redraw. Paging state lives in the inherited pageParams (current page, total
 * pages, focus view and flag), which the buttons, the pager callbacks and the voice-command
 * methods all update. Event-bus messages trigger reloads and per-song upload updates, and playSong
 * and removeSong act on a song chosen by its index within the current page.
 */
package com.torvania.vod.view.fragment.myself;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvania.vod.R;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.entity.WechatUser;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.WechatLoginManager;
import com.torvania.vod.record.RecordMp3Manager;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.QrcodeUtil;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseBottomFragment;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.custom.viewpager.MyLtViewPager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpusListFragment extends BaseBottomFragment {
    /**
     * Used both for the page-count arithmetic and as the page size in the per-page queries of
     * playSong and removeSong.
     */
    static final int MY_OPUS_COUNT = 8;//我的作品每页显示歌曲的数量
    private Context mContext = null;
    private View mView = null;
    private View pgLoading, ltNoResult;
    private TextView tvPageNumber;
    private MyLtViewPager viewPager = null;
    private OpusListAdapter listAdapter = null;
    /**
     * Optional; when set, it is given the user id and song count after each full query, and when
     * null no one is told.
     */
    private MyselfFragment.SongCountListener opusSongListener;

    public void setOpusListener(MyselfFragment.SongCountListener opusSongListener) {
        this.opusSongListener = opusSongListener;
    }


    @Override
    public Object setLayout() {
        return R.layout.fragment_opuslist;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for initView, which needs a context to build the pager and adapter; onAttach runs
        // before onCreateView in the fragment lifecycle.
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout from setLayout; if that yields null, initView returns
        // at once and every view field stays null.
        mView = super.onCreateView(inflater, container ,savedInstanceState);
        initView();
        return mView;
    }

    private void initView() {
        if (mView == null) {return;}

        // Paired with the unregister in onDestroy; getEventBus only receives messages between the
        // two.
        EventBusManager.register(this);

        ltNoResult = mView.findViewById(R.id.layout_no_result);
        ((TextView) mView.findViewById(R.id.noresult_tv)).setText(R.string.record_text_no_result);

        this.tvPageNumber = (TextView) mView.findViewById(R.id.page_number_tv);
        Button btnPrevPage = (Button) mView.findViewById(R.id.page_prev_btn);
        Button btnNextPage = (Button) mView.findViewById(R.id.page_next_btn);
        ImageView imgQrcode = (ImageView) mView.findViewById(R.id.wechat_qrcode_iv);
        QrcodeUtil.loadWechartQrcode(imgQrcode);
        pgLoading = mView.findViewById(R.id.progress_loading);
        btnPrevPage.setOnClickListener(onClickListener);
        btnNextPage.setOnClickListener(onClickListener);

        RelativeLayout layoutListContainer = (RelativeLayout) mView.findViewById(R.id.list_container);
        viewPager = new MyLtViewPager(mContext, layoutListContainer);
        listAdapter = new OpusListAdapter(mContext, viewPager, this);
        viewPager.setAdapter(listAdapter);
        // Set after the adapter so that page callbacks from the pager keep pageParams and the
        // label in step.
        viewPager.setOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible matters: while hidden, refreshOpusList and getEventBus ignore
        // changes, so this reload catches up.
        if (!hidden) {
            //当Fragment再度显示出来时调用
            showPageView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
    }

    //*****************************************************************************//
    private void showPageView() {
        if (mView == null) {return;}
        if (this.pageParams == null) {return;}

        queryAllSongList();

        // Restores focus to the view last stored in pageParams.focusView, such as a page button
        // pressed before the fragment was hidden.
        ResManager.getInstance().requestFocus(this.pageParams.focusView);
    }

    /**
     * 刷新录制列表
     */
    public void refreshOpusList() {
        if (isHidden()) {
            return;
        }

        queryAllSongList();
    }

    private void queryAllSongList() {
        WechatUser curUser = WechatLoginManager.getInstance().getCurUser();
        // Without a logged-in user nothing changes and the listener is not called.
        if (curUser == null) {return;}
        String curUserId = curUser.userid;

        viewPager.setVisibility(View.VISIBLE);
        pgLoading.setVisibility(View.GONE);
        ltNoResult.setVisibility(View.GONE);
        // Visibility is reset first; updatePageData may then hide the pager again through
        // showPageEmpty when the count is zero.
        updatePageData(true);

        if (opusSongListener != null) {
            // Reads the count directly, so the listener still gets it even when pageParams is null
            // and updatePageData returned early.
            int songCount = RecordMp3Manager.getInstance().getSongCountByUserid(curUserId);
            opusSongListener.onFinish(curUserId, songCount);
        }
    }

    /**
     * 刷新录制列表
     *
     * @param showFirstPage 是否跳转到第一页
     */
    synchronized public void updatePageData(boolean showFirstPage) {
        if (this.pageParams == null) {return;}
        WechatUser curUser = WechatLoginManager.getInstance().getCurUser();
        if (curUser == null) {return;}

        this.pageParams.nTotalSong = RecordMp3Manager.getInstance().getSongCountByUserid(curUser.userid);
        if (this.pageParams.nTotalSong > 0) {
            showPageData(showFirstPage);
        }
        else {
            showPageEmpty();
        }
    }

    public void showPageEmpty() {
        // The empty state shows "1 / 1" rather than "1 / 0", and nCurPage and nTotalPage are left
        // as they were.
        this.tvPageNumber.setText("1 / 1");
        ltNoResult.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
    }

    public void showPageData(boolean showFirstPage) {
        // 计算总页数
        this.pageParams.nTotalPage = (this.pageParams.nTotalSong + MY_OPUS_COUNT - 1) / MY_OPUS_COUNT;

        // The pager is not made visible here; queryAllSongList does that before calling
        // updatePageData.
        ltNoResult.setVisibility(View.GONE);

        listAdapter.setPageCount(this.pageParams.nTotalPage);
        viewPager.refreshPage(showFirstPage);

        updatePageNumberView();
    }

    @SuppressLint("SetTextI18n")
    private void updatePageNumberView() {
        // nCurPage is zero-based and the label one-based, so page index 2 of 3 shows "3 / 3".
        this.tvPageNumber.setText((this.pageParams.nCurPage + 1) + " / " + this.pageParams.nTotalPage);
        listAdapter.setFocusable();
    }

    private final LtViewPager.OnPageChangeListener onPageChangeListener = new LtViewPager.OnPageChangeListener() {
        @Override
        public void onTotalPageNumberChange(LtViewPager viewPager, int curPageNo, int totalPageNo) {
            if (OpusListFragment.this.pageParams == null) {return;}
            OpusListFragment.this.pageParams.nCurPage = curPageNo;
            OpusListFragment.this.pageParams.nTotalPage = totalPageNo;

            OpusListFragment.this.updatePageNumberView();

            // Focus moves to the first item only when no view was recorded or the recorded view
            // belongs to the adapter; focus left on a page button stays there.
            if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                listAdapter.requestFocus(0, pageParams.focusFlag);
            }
        }

        @Override
        public void onScrollComplete(LtViewPager viewPager, int direction) {
            if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                listAdapter.requestFocus(0, pageParams.focusFlag);
            }
        }

        @Override
        public void onPageDirectionChange(boolean enablePrev, boolean enableNext, boolean isFirst, boolean isLast) {

        }

        @Override
        public void onCurrentPageNumberChange(LtViewPager viewPager, int curPageNo) {
            if (OpusListFragment.this.pageParams == null) {return;}
            OpusListFragment.this.pageParams.nCurPage = curPageNo;
            OpusListFragment.this.updatePageNumberView();
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops rapid repeated presses before any state changes.
            if (OnclickUtil.isFastDoubleClick()) {return;}
            if (pageParams == null) {return;}
            // Recorded so showPageView can restore it and so the pager callbacks leave focus on
            // this button instead of moving it to the list.
            pageParams.focusView = v;// 记录焦点

            int id = v.getId();
            if (id == R.id.page_prev_btn) {
                // nCurPage is changed before scrolling, and the bounds keep it within 0 to
                // nTotalPage - 1; on the first page a press does nothing.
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

    /**
     * MAIN mode delivers on the UI thread, so the view updates below are allowed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMsg msg) {
        // Messages arriving while hidden are dropped; onHiddenChanged reloads the list when the
        // fragment is shown again.
        if (isHidden()) {return;}
        switch (msg.what) {
            case 518:
            // Both codes hide the loading indicator and reload from the first page.
            case 522: {
                if (pgLoading != null) {
                    pgLoading.setVisibility(View.GONE);
                }
                updatePageData(true);
                break;
            }
            case 519: { // 更新上传录音进度
                // A message whose obj is not a SongInfo, including null, is ignored.
                if (msg.obj instanceof SongInfo) {
                    listAdapter.updateUploadProgress((SongInfo) msg.obj);
                }
                break;
            }
            case 520: { // 更新上传录音失败
                if (msg.obj instanceof SongInfo) {
                    listAdapter.updateUploadFailure(((SongInfo) msg.obj).getRecordId());
                }
                break;
            }
            case 521: { // 更新上传录音完成
                if (msg.obj instanceof SongInfo) {
                    listAdapter.updateUploadFinish(((SongInfo) msg.obj).getRecordId());
                }
                break;
            }
            default:
                break;
        }
    }



    //************************************* 接受语音指令 **************************************//
    public void onKeycodeDpad(EventBusMsg msg) {
        switch (msg.what) {
            case 1285: {
                break;
            }
            case 1286: { // focusing to last item and turn page
                // Returns early unless the last item of the page has focus; the page only turns
                // when a later page exists.
                if (!listAdapter.isLastItemFocused()) {return;}
                if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                    pageParams.nCurPage = pageParams.nCurPage + 1;
                    viewPager.scrollToNextPage(true);
                }
                break;
            }
        }
    }

    /**
     * Same bounds as the button handler, but without the double-click filter and without recording
     * a focus view.
     */
    public void prevPage() {
        if (pageParams == null) {return;}
        if (pageParams.nCurPage > 0) {
            pageParams.nCurPage--;
            viewPager.scrollToPrevPage(true);
        }
    }

    /**
     * Same bounds as the button handler; on the last page, or with no songs, nothing happens.
     */
    public void nextPage() {
        if (pageParams == null) {return;}
        if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
            pageParams.nCurPage++;
            viewPager.scrollToNextPage(true);
        }
    }

    public void playSong(int index) {
        if (pageParams == null) {return;}
        WechatUser curUser = WechatLoginManager.getInstance().getCurUser();
        if (curUser == null) {return;}
        String curUserId = curUser.userid;

        // Fetches only the current page's songs, so index is a position within that page; with 17
        // songs the third page holds one song, so index 1 there is rejected and logged.
        List<SongInfo> curPageSongList = RecordMp3Manager.getInstance().getSongByUserid(curUserId, pageParams.nCurPage, MY_OPUS_COUNT);
        if (index < 0 || index >= curPageSongList.size()){
            KLog.e("voice_cmd: 当前页面未找到该歌曲, 不响应该语音指令: " +
                    "what = 点播歌曲 index = " + index + " list_size = " + curPageSongList.size());
            return;
        }

        SongInfo details = curPageSongList.get(index);
        // Playback itself is handed to SelectSongList.
        SelectSongList.getInstance().playSong(details);
        KLog.i("voice_cmd: 点播歌曲. song_id = " + details.getSongId() + " song_name = " + details.getSongName());
    }

    /**
     * 移除歌曲
     * <p> 检查该歌曲是否在当前页(1-8首歌曲), 如果不在则不响应该语音指令</p>
     *
     * @param index 第几首歌曲 [0 - 7]
     */
    public void removeSong(int index) {
        if (pageParams == null) {return;}
        WechatUser curUser = WechatLoginManager.getInstance().getCurUser();
        if (curUser == null) {return;}
        String curUserId = curUser.userid;

        // Same page lookup and range check as playSong.
        List<SongInfo> curPageSongList = RecordMp3Manager.getInstance().getSongByUserid(curUserId, pageParams.nCurPage, MY_OPUS_COUNT);
        if (index < 0 || index >= curPageSongList.size()){
            KLog.e("voice_cmd: 当前页面未找到该歌曲, 不响应该语音指令: " +
                    "what = 移除收藏歌曲 index = " + index + " list_size = " + curPageSongList.size());
            return;
        }

        SongInfo details = curPageSongList.get(index);
        // Removal is keyed by the record path; this method does not redraw the list itself.
        RecordMp3Manager.getInstance().removeSongFormRecordList(curUserId, details.getRecordPath());
        KLog.i("voice_cmd: 移除收藏歌曲. song_id = " + details.getSongId() + " song_name = " + details.getSongName());
    }
}
