/*
 * Shows voice song-search results in two places: a dialog, and a five-row panel added to the
 * presentation screen. init must run first. It creates the dialog, inflates the panel, binds one
 * holder per row and registers a listener with SpeechCmdManager. When that listener's show
 * receives songs, it replaces the shared result list and shows both views. Paging, play and select
 * commands go to the dialog while it is showing; otherwise some are posted as EventMsgVoiceCmd
 * events. The panel rows are filled from fixed-size pages of copies taken from the shared list.
 */
package com.torvania.vod.speech;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.eventbusmsg.EventMsgSong;
import com.torvania.vod.data.eventbusmsg.EventMsgVoiceCmd;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.PresentationManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.speech.dialog.SpeechSongListDialog;
import com.torvania.vod.speech.inf.TvSongListiListener;
import com.torvania.vod.utils.log.KLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpeechSongManager {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SpeechSongManager mInstance;
    private View tvVoiceView;
    private RelativeLayout tvVoiceViewGroup;
    private SpeechSongListDialog dialog;
    /**
     * Full result list of the last search. The listener's show replaces it, and paging and index
     * lookups read it.
     */
    private List<SongInfo> lisgSongInfo = new ArrayList<>();
    /**
     * One holder per panel row. Its size, five after one init, is also the page size used by
     * refreshTvVoiceList.
     */
    private List<ViewHolder> listBindingTv = new ArrayList<>();
    /**
     * Copies of the songs currently in the panel rows. refreshTvListState matches song ids against
     * it.
     */
    private List<SongInfo> dataList;

    public static SpeechSongManager getInstance() {
        if (mInstance == null) {
            synchronized (SpeechSongManager.class) {
                if (mInstance == null) {
                    mInstance = new SpeechSongManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * A null context makes this a no-op and leaves dialog and tvVoiceView null, so init must
     * succeed before the panel methods run. Each call appends five more holders and registers the
     * listener again.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        dialog = new SpeechSongListDialog(context);
        // Inflated with the application context and no parent; showTvView creates the container it
        // is placed in.
        tvVoiceView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.layout_tv_speech_song, null);
        initData();
        SpeechCmdManager.getInstance().addTvSongListListener(listener);
    }

    private void initData() {
        listBindingTv.add(new ViewHolder(tvVoiceView.findViewById(R.id.item0)));
        listBindingTv.add(new ViewHolder(tvVoiceView.findViewById(R.id.item1)));
        listBindingTv.add(new ViewHolder(tvVoiceView.findViewById(R.id.item2)));
        listBindingTv.add(new ViewHolder(tvVoiceView.findViewById(R.id.item3)));
        listBindingTv.add(new ViewHolder(tvVoiceView.findViewById(R.id.item4)));
        // Rows are numbered from 1, and the same number is shown and stored as the row's tag. For
        // example, item2 shows "3" and gets tag 3.
        int number = 1;
        for (ViewHolder holder : listBindingTv) {
            holder.tvIndex.setText(number + "");
            holder.rlParent.setTag(number);
            number++;
        }
    }

    /**
     * Does not dismiss anything here. It routes a page_close command through
     * SpeechCmdManager.receive instead.
     */
    public void hide(){
        KLog.i("close speech dialog ~~~");
        //通知speech关闭dialog
        SpeechCmdManager.getInstance().receive("{\"cmd\":\"page_close\"}");
    }

    private void showTvView() {
        // The container is built once: full screen, with the panel at the top centre and padded 50
        // left and 80 top, then added to PresentationManager. Later calls only make it visible
        // again and raise it above its siblings.
        if (tvVoiceViewGroup == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            tvVoiceViewGroup = new RelativeLayout(tvVoiceView.getContext());
            tvVoiceViewGroup.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            tvVoiceViewGroup.setPadding(50, 80, 0, 0);
            tvVoiceViewGroup.addView(tvVoiceView);
            tvVoiceViewGroup.setLayoutParams(params);
            PresentationManager.getInstance().addView(tvVoiceViewGroup);
        }
        tvVoiceViewGroup.setVisibility(View.VISIBLE);
        tvVoiceViewGroup.bringToFront();
    }

    /**
     * Only hides the container, which stays attached and is reused by showTvView. Does nothing if
     * the panel was never shown.
     */
    public void hideTvView(){
        if (tvVoiceViewGroup == null) {
            return;
        }
        tvVoiceViewGroup.setVisibility(View.GONE);
    }


    public void setHint(String str){
        TextView dialog_search_result_tv = tvVoiceView.findViewById(R.id.dialog_search_result_tv);
        dialog_search_result_tv.setText(str);
    }

    /**
     * Sets the page label text first, then reloads the rows for that page.
     */
    public void refreshTvVoice(int currentPage, String pageNumberStr) {
        TextView songPageNumberTv = (TextView) tvVoiceView.findViewById(R.id.song_pagenumber_tv);
        songPageNumberTv.setText(pageNumberStr);
        refreshTvVoiceList(currentPage);
    }

    public void refreshTvVoiceList(int currentPage) {
        int listViewRecordsNumber = listBindingTv.size();
        // With 12 results and 5 rows, page 2 gives offsets 10 and 11. Rows 1 and 2 are filled, and
        // rows 3 to 5 are set to GONE.
        dataList = getSongListByPage(currentPage, listViewRecordsNumber);
        int totalCount = 0;
        ViewHolder holder;
        SongInfo info;

        if (dataList != null) {
            totalCount = dataList.size();
            for (int i = 0; i < listViewRecordsNumber; i++) {
                holder = listBindingTv.get(i);
                if (i < totalCount) {
                    info = dataList.get(i);

                    holder.tvSongName.setText(info.getSongName());
                    holder.tvSingerName.setText(info.getSingerName());

                    holder.refreshStatus(info);
                    // A language value starting with a digit is passed to ResManager to set the
                    // label; any other text is shown as is. An empty value hides the label.
                    if (!TextUtils.isEmpty(info.getLanguage())) {
                        if (Character.isDigit(info.getLanguage().charAt(0))) {
                            ResManager.getInstance().setTextViewLanguage(holder.tvSongLanguage, info.getLanguage());
                        } else {
                            holder.tvSongLanguage.setText(info.getLanguage());
                        }
                        holder.tvSongLanguage.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvSongLanguage.setVisibility(View.GONE);
                    }
                    // Version follows the same rule as language: a leading digit goes through
                    // ResManager, other text is shown directly, and empty hides the label.
                    if (!TextUtils.isEmpty(info.getVersion())) {
                        if (Character.isDigit(info.getVersion().charAt(0))) {
                            ResManager.getInstance().setTextViewVersion(holder.tvSongVersion, info.getVersion());
                        } else {
                            holder.tvSongVersion.setText(info.getVersion());
                        }
                        holder.tvSongVersion.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvSongVersion.setVisibility(View.GONE);
                    }

                    // The score tag needs both the build-wide SUPPORT_RECORD flag and a scoring
                    // song.
                    if (AppConstants.System.SUPPORT_RECORD && info.isScore()) {
                        holder.tvSongScore.setText(ResManager.getInstance().getString(R.string.screen_control_btn_score));
                        holder.tvSongScore.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvSongScore.setVisibility(View.GONE);
                    }

                    holder.rlParent.setVisibility(View.VISIBLE);

                } else {
                    holder.rlParent.setVisibility(View.GONE);
                }

            }
        }

        // getSongListByPage never returns null, so totalCount is the page size. An empty page,
        // including a page past the end, shows the no_result view.
        tvVoiceView.findViewById(R.id.no_result).setVisibility(totalCount == 0 ? View.VISIBLE : View.GONE);
        tvVoiceView.requestLayout();
    }

    /**
     * Restyles only the first row whose song id matches. Does nothing before the first
     * refreshTvVoiceList call.
     */
    public void refreshTvListState(String mSingId) {
        if (dataList == null) {
            return;
        }
        int listViewRecordsNumber = listBindingTv.size();
        for (int i = 0; i < listViewRecordsNumber; i++) {
            if (i < dataList.size() && TextUtils.equals(dataList.get(i).getSongId(), mSingId)) {
                listBindingTv.get(i).refreshStatus(mSingId);
                break;
            }
        }
    }

    /**
     * Returns clones, so row updates never touch the shared list, and an empty list rather than
     * null. A negative page is treated as 0. The offset < 0 check stops the loop if page *
     * pageSize overflows int.
     */
    public List<SongInfo> getSongListByPage(int page, int pageSize) {
        synchronized (this) {
            if (page < 0) page = 0;
            int pageTotal = lisgSongInfo.size();
            List<SongInfo> songList = new ArrayList<>();
            if (pageTotal > 0) {
                for (int i = 0; i < pageSize; i++) {
                    int offset = page * pageSize + i;
                    if (offset >= pageTotal || offset < 0) {
                        break;
                    }
                    // add(i, ...) appends, because i always equals songList's current size here.
                    songList.add(i, lisgSongInfo.get(offset).clone());
                }
            }
            return songList;
        }
    }

    public int getSongCount() {
        return lisgSongInfo.size();
    }

    //获取生成结果后歌曲的详细信息
    public SongInfo getSongInfoByIndex(int index) {
        // A negative index is clamped to 0, and an index past the end returns a new blank SongInfo
        // instead of null. For example, with 4 songs, -3 gives song 0 and 4 gives a blank one.
        // In-range results are the shared objects, not copies.
        SongInfo info = new SongInfo();
        if (index < 0) index = 0;
        if (index >= lisgSongInfo.size()) {
            return info;
        }
        return lisgSongInfo.get(index);
    }

    //根据点歌结果展示歌曲列表
    private TvSongListiListener listener = new TvSongListiListener() {
        // The list is replaced only when the dialog exists. Elements are copied into lisgSongInfo,
        // so later adds or removes on songlist do not affect it. Always returns true after showing
        // the TV panel.
        @Override
        public boolean show(List<SongInfo> songlist) {
            //展示歌曲列表的同时展示TV端搜索结果
            if (dialog != null) {
                lisgSongInfo.clear();
                lisgSongInfo.addAll(songlist);
                dialog.show();
            } else {
                dialog.show();
            }
            showTvView();//TV端展示搜素结果，
            return true;
        }

        @Override
        public void hide() {
            KLog.i("speech dialog hide~~~");
            if (dialog != null) {
                dialog.dismiss();
            }
            hideTvView();
        }

        @Override
        public void nextPage() {
            // When the dialog is not showing, nextPage, prevPage, playSong and selectSong post an
            // EventMsgVoiceCmd (1793 to 1796, with the index as payload for play and select).
            // gotoPage and addSong just return.
            if (!isShowSongListDialog()) {
                //通知
                EventBusManager.post(new EventMsgVoiceCmd(1793, null));
                return;
            }

            if (dialog != null) {
                dialog.setNextPage();
            }
        }

        @Override
        public void prevPage() {
            if (!isShowSongListDialog()) {
                //通知
                EventBusManager.post(new EventMsgVoiceCmd(1794, null));
                return;
            }

            if (dialog != null) {
                dialog.setPrevPage();
            }
        }

        @Override
        public void gotoPage(int page) {
            if (!isShowSongListDialog()) {
                return;
            }

            if (dialog != null) {
                dialog.setPageNum(page);
            }
        }

        @Override
        public void addSong(SongInfo info) {
            if (!isShowSongListDialog()) {
                return;
            }
            // Passes the song to SelectSongList.prioritySong only while the dialog is showing.
            SelectSongList.getInstance().prioritySong(info);
        }

        @Override
        public void playSong(int index) {
            if (!isShowSongListDialog()) {
                //通知
                EventBusManager.post(new EventMsgVoiceCmd(1795, index));
                return;
            }
            if (dialog != null) {
                dialog.playSong(index);
            }
        }

        @Override
        public void selectSong(int index) {
            if (!isShowSongListDialog()) {
                //通知
                EventBusManager.post(new EventMsgVoiceCmd(1796, index));
                return;
            }
            if (dialog != null) {
                dialog.selectSong(index);
            }
        }
    };

    /**
     * False before a successful init, because the dialog is still null.
     */
    private boolean isShowSongListDialog() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * greenrobot EventBus delivers this on the main thread, and only to an instance registered
     * with the bus. Code 525 re-shows the TV panel, but only while the dialog is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgSong event) {
        switch (event.what) {
            case 525:
                if (dialog != null && dialog.isShowing()) {
                    KLog.i("刷新 TV 端语音列表");
                    showTvView();
                }
                break;
        }
    }

    /**
     * Holds the views of one panel row; the row's root view must be a RelativeLayout.
     */
    public class ViewHolder {
        RelativeLayout rlParent;
        TextView tvSongName;
        TextView tvSingerName;
        TextView tvIndex;
        TextView tvSongLanguage;
        TextView tvSongVersion;
        TextView tvSongScore;
        TextView btnTagStatus;
        ImageView playGifIv = null;
        /**
         * Kept so a running play animation can be stopped before the background is replaced.
         */
        protected AnimationDrawable animationDrawable;

        public ViewHolder(View view) {
            rlParent = (RelativeLayout) view;
            tvSongName = (TextView) view.findViewById(R.id.tv_song_name);
            tvSingerName = (TextView) view.findViewById(R.id.tv_singer_name);
            tvIndex = (TextView) view.findViewById(R.id.tv_index);
            tvSongLanguage = (TextView) view.findViewById(R.id.tv_language);
            tvSongVersion = (TextView) view.findViewById(R.id.tv_version);
            tvSongScore = (TextView) view.findViewById(R.id.tv_score);
            btnTagStatus = (TextView) view.findViewById(R.id.tv_reserve);
            playGifIv = (ImageView) view.findViewById(R.id.iv_playing);
        }

        @SuppressLint("SetTextI18n")
        protected void refreshStatus(String songId) {
            SongInfo playSong = ControlCenter.getPlayingSong();
            if (playSong != null && !TextUtils.isEmpty(playSong.getSongId()) && TextUtils.equals(playSong.getSongId(), songId)) {
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
                // Loads the animation from MyApplication.sActivity's resources, so that activity
                // must be set when a playing song is refreshed.
                playGifIv.setBackground(MyApplication.sActivity.getResources().getDrawable(R.drawable.song_play_animation));
                this.animationDrawable = (AnimationDrawable) playGifIv.getBackground();
                this.animationDrawable.start();
                playGifIv.setVisibility(View.VISIBLE);
                btnTagStatus.setVisibility(View.GONE);
                return;
            }

            playGifIv.setVisibility(View.GONE);
            int indexInSelect = SelectSongList.getInstance().getIndexById(songId);
            if (indexInSelect != -1) {

                btnTagStatus.setVisibility(View.VISIBLE);
                btnTagStatus.setText(ResManager.getInstance().getString(R.string.item_text_appointment) + (indexInSelect + 1));

            } else {
                btnTagStatus.setVisibility(View.GONE);
            }

        }

        @SuppressLint("SetTextI18n")
        protected void refreshStatus(SongInfo songInfo) {
            if (songInfo == null) {
                return;
            }
            refreshStatus(songInfo.getSongId());
        }

    }
}
