/*
 * Paged song-list dialog pinned near the top of the screen, whose search text is the recognized
 * singer and song name from SpeechCmdManager. Song data, the song count and a TV-side echo of the
 * list come from SpeechSongManager. Voice commands drive it through setNextPage, setPrevPage,
 * setPageNum, playSong and selectSong; the last two turn a row number on the current page into an
 * absolute song index. It ignores the full-screen video event and instead redraws its rows when
 * song-list events arrive while the shared isShow flag is set.
 */
package com.torvania.vod.speech.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.torvania.vod.R;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.eventbusmsg.EventMsgSong;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.speech.SpeechCmdManager;
import com.torvania.vod.speech.SpeechSongManager;
import com.torvania.vod.speech.adapter.BasePageAdapter;
import com.torvania.vod.speech.adapter.SpeechSongListAdapter;
import com.torvania.vod.view.custom.viewpager.LtViewPager;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpeechSongListDialog extends BasePageListDialog<SongInfo> {

    private TextView tvPageNumber, tvSearchResult;
    private SpeechSongListAdapter listAdapter;
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_close) {
                dismiss();
                // Besides closing the dialog, this tells the manager to hide; dismiss() on its own
                // only hides the TV view.
                SpeechSongManager.getInstance().hide();
            } else if (id == R.id.btn_prev) {
                prePage();
            } else if (id == R.id.btn_next) {
                nextPage();
            }
        }
    };
    private View ltNoResult;

    public SpeechSongListDialog(Context context) {
        // true makes the base class ignore the full-screen video event.
        super(context, true);
        // Set before setView so getPagerAdapter builds the adapter with it; setView then takes the
        // adapter's own page size.
        pageSize = 5;
        setView(LayoutInflater.from(context).inflate(R.layout.dialog_speech_song, null, false));
        setBackgroundAlpha(0.4f);
    }

    @Override
    public void initView() {
        if (mView == null) {
            return;
        }
        tvPageNumber = mView.findViewById(R.id.frag_song_name_pagenumber);
        tvSearchResult = mView.findViewById(R.id.dialog_search_result_tv);
        ltNoResult = mView.findViewById(R.id.no_result);
        // Gravity TOP with y = 40 places the window 40 pixels below the top edge instead of
        // centred.
        Objects.requireNonNull(getWindow()).setGravity(Gravity.TOP);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.y = 40;
        getWindow().setAttributes(params);
        initListener();
    }

    public void setNextPage() {
        if (mView == null || listAdapter == null) {
            return;
        }
        nextPage();
    }

    public void setPrevPage() {
        if (mView == null || listAdapter == null) {
            return;
        }
        prePage();
    }

    public void setPageNum(int num) {
        if (num < 0) {
            num = 0;
        }
        // Clamped to 0..6 and zero-based, so setPageNum(9) moves to index 6; the page count is not
        // queried again.
        if (num > 6) {
            num = 6;
        }
        setPageIndex(num);            //注意从0计数
        refreshPageData(false, false);
    }

    public void playSong(int n) {
        if (n >= pageSize) {
            return;
        }
        // Row n on the current page maps to absolute index pageIndex * pageSize + n, so page index
        // 2, size 5, row 3 gives song 13.
        SelectSongList.getInstance().playSong(SpeechSongManager.getInstance().getSongInfoByIndex(getPageIndex() * pageSize + n));
    }

    public void selectSong(int n) {
        if (n >= pageSize) {
            return;
        }
        SelectSongList.getInstance().addSong(SpeechSongManager.getInstance().getSongInfoByIndex(getPageIndex() * pageSize + n));
    }

    @Override
    public void show() {
        super.show();
        // The base show() has already run, so the window still opens when this early return skips
        // the text and data refresh.
        if (mView == null || listAdapter == null) {
            return;
        }
        setRecognitionResult();
        // The full refresh goes back to page 0 and queries the count again, deferred 200 ms on the
        // main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshPageData();
            }
        }, 200);
    }

    private void setRecognitionResult() {
        if (mView == null) {
            return;
        }
        String singer = SpeechCmdManager.getInstance().getRecognitionSingerName();
        if (!TextUtils.isEmpty(SpeechCmdManager.getInstance().getRecognitionSongName())) {
            if (!TextUtils.isEmpty(singer)) {
                // Builds singer-song when both are set, so "A" and "B" give "A-B"; with only a
                // song name the text is just that name.
                singer = singer + "-";
            }
            singer = singer + SpeechCmdManager.getInstance().getRecognitionSongName();
        }
        tvSearchResult.setText(singer);
        // The same text is handed to the manager as its hint.
        SpeechSongManager.getInstance().setHint(singer);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        SpeechSongManager.getInstance().hideTvView();
    }

    // =======================实现相关接口=======================================
    @Override
    protected BasePageAdapter getPagerAdapter() {
        if (listAdapter == null) {
            listAdapter = new SpeechSongListAdapter(getContext(), pageTotalCount, pageSize);
            // Needs ltViewPager, which BasePageListDialog.setView creates just before calling
            // this.
            listAdapter.setLtViewPager(ltViewPager);
        }
        return listAdapter;
    }

    @Override
    protected ViewGroup getContainerLtViewPagerViewGroup() {
        return mView.findViewById(R.id.layout_song_container);
    }

    @Override
    public List<SongInfo> queryPageData(int index) {
        return SpeechSongManager.getInstance().getSongListByPage(index, pageSize);
    }

    @Override
    public int queryPageCount() {
        dbTotalCount = SpeechSongManager.getInstance().getSongCount();
        int total = dbTotalCount / pageSize;
        // Ceiling division: 12 songs at 5 per page give 12 / 5 = 2 plus 1 for the remainder, so 3
        // pages; 0 songs give 0, raised to 1 page.
        if (dbTotalCount % pageSize != 0) {
            total += 1;
        }
        pageTotalCount = total <= 0 ? 1 : total;
        // Each count query also shows the no-result view when the count is zero and hides it
        // otherwise.
        ltNoResult.setVisibility(dbTotalCount == 0 ? View.VISIBLE : View.GONE);
        return pageTotalCount;
    }

    @Override
    public void onPageDirectionChange(boolean enablePre, boolean enableNext, boolean enableFirst, boolean enbleLast) {

    }

    @Override
    public void onScrollComplete(LtViewPager source, int page) {

    }

    @Override
    public void onCurrentPageNumberChange(LtViewPager source, int currentPage) {
        setPageIndex(currentPage);
        // The pager's page is zero-based and the label one-based, so page 0 of 3 shows "1/3".
        resetPageNumber(currentPage + 1, getPageTotalCount());
        updatePageFocus();
    }

    @Override
    public void onTotalPageNumberChange(LtViewPager source, int currentPage, int totalPage) {
        setPageTotalCount(totalPage);
        resetPageNumber(currentPage + 1, totalPage);
    }

    private void resetPageNumber(int current, int total) {
        tvPageNumber.setText(current + "/" + total);
        // The TV view gets the zero-based index together with the same label text.
        SpeechSongManager.getInstance().refreshTvVoice(getPageIndex(), current + "/" + total);
    }

    public void initListener() {
        setCanceledOnTouchOutside(false);
        //翻页控制的点击事件
        mView.findViewById(R.id.btn_prev).setOnClickListener(onClickListener);
        mView.findViewById(R.id.btn_next).setOnClickListener(onClickListener);
        mView.findViewById(R.id.btn_close).setOnClickListener(onClickListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgSong msg) {
        // isShow is static and shared by all BaseDialog instances, so this tests the last show or
        // dismiss of any dialog, not this one alone.
        if (!SpeechSongListDialog.isShow) {
            return;
        }
        switch (msg.what) {
            case 770:
            case 771:
                // For either of these two codes, redraws the rows and pushes the current page to
                // the TV view.
                listAdapter.updateViewChange();
                SpeechSongManager.getInstance().refreshTvVoiceList(getPageIndex());
                break;
            default:
                break;
        }
    }
}
