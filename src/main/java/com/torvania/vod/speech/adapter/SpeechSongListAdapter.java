/*
 * Pages song lists for the pager on top of BasePageAdapter. Each page is an OnBindListOnePage
 * holding five row ViewHolders taken from the inflated layout. Every binder is kept in pageList,
 * so the adapter can refresh all pages when playback or reservation state changes. A row shows the
 * song name, singer, a download mark, language, version and a score tag. It also shows either a
 * playing animation, for the song ControlCenter reports as playing, or a reservation number from
 * SelectSongList. Clicking a row adds its song to SelectSongList, and every rebind asks the
 * adapter to refresh page focus.
 */
package com.torvania.vod.speech.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.DiskSongManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.SongStorageManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SpeechSongListAdapter extends BasePageAdapter<SongInfo> {

    /**
     * Gets one entry for each page built through getOnePageView. Nothing shown here removes
     * entries.
     */
    private final List<OnBindListOnePage> pageList = new ArrayList<>();


    public SpeechSongListAdapter(Context context, int pageCount, int pageSize) {
        super(context, pageCount, pageSize);
    }

    @Override
    protected OnBindOnePage getOnePageView() {
        // mView is the layout createPage has just inflated for this page.
        OnBindListOnePage onBindOnePage = new OnBindListOnePage(mView);
        pageList.add(onBindOnePage);
        return onBindOnePage;
    }

  /**
   * Rebinds every tracked page with the list it already holds, calling updateData once per item.
   * Finding a null item stops the whole refresh, so later pages keep their old display.
   */
  public void updateViewChange() {
        for (int i = 0; i < pageList.size(); i++) {
            for (int j = 0; j < pageList.get(i).dataList.size(); j++) {
                if (pageList.get(i).dataList.get(j) == null) return;
                pageList.get(i).updateData(pageList.get(i).dataList);
            }
        }
    }

    /**
     * Each page checks only its own rows, so only a page that shows this song changes.
     */
    public void refreshSingleSongState(String songId) {
        for (int i = 0; i < pageList.size(); i++) {
            pageList.get(i).updateSingleSongData(songId);
        }
    }



    @Override
    public int getCount() {
        // Comes from the constructor or from setPageCount, not from the PageListener.
        return mPageCount;
    }

    @Override
    protected int onBindlayout() {
        return R.layout.layout_songlist_speech_page;
    }

    class OnBindListOnePage extends BasePageAdapter<SongInfo>.OnBindOnePage {

        /**
         * Used to call updatePageFocus after each rebind.
         */
        WeakReference<SpeechSongListAdapter> adapterWeakReference = new WeakReference<>(SpeechSongListAdapter.this);
        /**
         * Replaced by the exact list passed to updateData, so it mirrors the listener's latest
         * result for this page.
         */
        List<SongInfo> dataList = new ArrayList<>();
        List<ViewHolder> bindingList = new ArrayList<>();

        public OnBindListOnePage(View mView) {
            super(mView);
            // The order item0 to item4 makes holder i match dataList index i and the click tag i.
            bindingList.add(new ViewHolder((mView.findViewById(R.id.item0))));
            bindingList.add(new ViewHolder((mView.findViewById(R.id.item1))));
            bindingList.add(new ViewHolder((mView.findViewById(R.id.item2))));
            bindingList.add(new ViewHolder((mView.findViewById(R.id.item3))));
            bindingList.add(new ViewHolder((mView.findViewById(R.id.item4))));

            // Labels rows 1-based and tags each row with its 0-based index for the click listener.
            // The page size must not exceed the five holders, or bindingList.get fails.
            for (int i = 0; i < parent.get().getPageSize(); i++) {
                bindingList.get(i).tvIndex.setText((i + 1) + "");
                bindingList.get(i).rlParent.setTag(i);
                bindingList.get(i).rlParent.setOnClickListener(onClickListener);
            }
        }

        @Override
        public void updateData(List<SongInfo> songList) {
            dataList = songList;
            // Example: with pageSize 5 and 3 songs, rows 0 to 2 are filled and rows 3 and 4 become
            // INVISIBLE, so the layout keeps its spacing.
            for (int i = 0; i < pageSize; i++) {
                if (i < songList.size()) {
                    refeshViewData(dataList.get(i), bindingList.get(i));
                } else {
                    bindingList.get(i).rlParent.setVisibility(View.INVISIBLE);
                }
            }
            // After new data is shown, focus is reassigned so that only the current page is
            // focusable.
            adapterWeakReference.get().updatePageFocus();
        }

        public void updateSingleSongData(String songId) {
            if (dataList == null) return;
            for (int i = 0; i < pageSize; i++) {
                // Only the first row whose song id matches is refreshed. TextUtils.equals also
                // treats two null ids as equal.
                if (i < dataList.size() && TextUtils.equals(dataList.get(i).getSongId(), songId)) {
                    bindingList.get(i).refreshStatus(songId);
                    break;

                }
            }



        }

        @Override
        protected void setPageFocusable(boolean isFocusable) {

            // Covers all five rows, including hidden ones.
            for (int i = 0; i < bindingList.size(); i++) {
                bindingList.get(i).rlParent.setFocusable(isFocusable);
            }
        }

        class ViewHolder {
            RelativeLayout rlParent;
            TextView tvSongName;
            TextView tvSingerName;
            ImageView ivDownsongStatus;
            TextView tvIndex;
            TextView tvSongLanguage;
            TextView tvSongVersion;
            TextView tvSongScore;
            TextView btnTagStatus;
            ImageView playGifIv;
            protected AnimationDrawable animationDrawable;

            public ViewHolder(View mView) {
                rlParent = (RelativeLayout) mView;
                tvSongName = mView.findViewById(R.id.tv_song_name);
                tvSingerName = mView.findViewById(R.id.tv_singer_name);
                ivDownsongStatus = mView.findViewById(R.id.iv_downsong_status);
                tvIndex = mView.findViewById(R.id.tv_index);
                tvSongLanguage = mView.findViewById(R.id.tv_language);
                tvSongVersion = mView.findViewById(R.id.tv_version);
                tvSongScore = mView.findViewById(R.id.tv_score);
                btnTagStatus = mView.findViewById(R.id.tv_reserve);
                playGifIv = mView.findViewById(R.id.iv_playing);

            }

            @SuppressLint("SetTextI18n")
            protected void refreshStatus(SongInfo song) {
                if (song == null) return;
                refreshStatus(song.getSongId());
            }

            @SuppressLint("SetTextI18n")
            protected void refreshStatus(String songId) {
                SongInfo playingSongInfo = ControlCenter.getPlayingSong();
                // A row counts as playing only when the playing song has a non-empty id equal to
                // this one.
                if (playingSongInfo != null && !TextUtils.isEmpty(playingSongInfo.getSongId()) && TextUtils.equals(playingSongInfo.getSongId(), songId)) {
                    if (animationDrawable != null) {
                        // Stops the old animation before the background is replaced, so the
                        // previous drawable is left stopped.
                        animationDrawable.stop();
                    }
                    // A new animation drawable is loaded from the current activity's resources
                    // each time, then read back from the background to be started.
                    playGifIv.setBackground(MyApplication.sActivity.getResources().getDrawable(R.drawable.song_play_animation));
                    animationDrawable = (AnimationDrawable) playGifIv.getBackground();
                    animationDrawable.start();
                    playGifIv.setVisibility(View.VISIBLE);
                    btnTagStatus.setVisibility(View.GONE);
                } else {
                    playGifIv.setVisibility(View.GONE);
                    // -1 means the song is not reserved. Otherwise the label shows the 1-based
                    // position, so index 0 shows the label text followed by 1.
                    int index = SelectSongList.getInstance().getIndexById(songId);
                    if (index != -1) {
                        btnTagStatus.setVisibility(View.VISIBLE);
                        btnTagStatus.setText(ResManager.getInstance().getString(R.string.item_text_appointment) + (index + 1));
                    } else {
                        btnTagStatus.setVisibility(View.GONE);
                    }
                }
            }

        }

        public void refeshViewData(SongInfo song, ViewHolder binding) {
            binding.tvSongName.setText(song.getSongName());
            binding.tvSingerName.setText(song.getSingerName());

            // The download mark appears only when song storage exists and the song is not already
            // on disk.
            binding.ivDownsongStatus.setVisibility(SongStorageManager.getInstance().isExists() && !DiskSongManager.getInstance().containsSong(song.getSongId()) ? View.VISIBLE : View.GONE);
            binding.refreshStatus(song);

            if (!TextUtils.isEmpty(song.getLanguage())) {
                // Values that start with a digit are passed to ResManager to turn into text. Other
                // values are shown as they are.
                if (Character.isDigit(song.getLanguage().charAt(0))) {
                    ResManager.getInstance().setTextViewLanguage(binding.tvSongLanguage, song.getLanguage());
                    binding.tvSongLanguage.setVisibility(View.VISIBLE);
                } else {
                    binding.tvSongLanguage.setText(song.getLanguage());
                }
            } else {
                binding.tvSongLanguage.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(song.getVersion())) {
                if (Character.isDigit(song.getVersion().charAt(0))) {
                    ResManager.getInstance().setTextViewVersion(binding.tvSongVersion, song.getVersion());
                    binding.tvSongVersion.setVisibility(View.VISIBLE);
                } else {
                    binding.tvSongVersion.setText(song.getVersion());
                }
            } else {
                binding.tvSongVersion.setVisibility(View.GONE);
            }

            // The score tag needs both record support and a scorable song. In every other case it
            // is hidden.
            if (AppConstants.System.SUPPORT_RECORD) {
                if (song.isScore()) {
                    binding.tvSongScore.setText(ResManager.getInstance().getString(R.string.screen_control_btn_score));
                    binding.tvSongScore.setVisibility(View.VISIBLE);
                } else {
                    binding.tvSongScore.setVisibility(View.GONE);
                }
            } else {
                binding.tvSongScore.setVisibility(View.GONE);
            }
            // Made visible last, which undoes an INVISIBLE state set by an earlier updateData that
            // had fewer songs.
            binding.rlParent.setVisibility(View.VISIBLE);
        }


        /**
         * One listener is shared by all rows of the page, and each row is identified by its index
         * tag.
         */
        private final View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int index = (int) (v.getTag());
                // Ignores clicks on rows that have no current song, such as after a shorter list
                // was bound.
                if (dataList == null || dataList.size() <= index)
                    return;
                if (dataList.get(index) == null) {
                    return;
                }
                if (v.getId() == bindingList.get(index).rlParent.getId()) {
                    SongInfo songInfo = dataList.get(index);
                    SelectSongList.getInstance().addSong(songInfo);
                }
            }
        };


    }
}
