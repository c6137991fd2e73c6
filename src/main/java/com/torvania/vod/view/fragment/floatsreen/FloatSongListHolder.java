/*
 * Binds up to five song rows of a floating song-list page to SongInfo data and routes their clicks
 * and focus changes. The constructor finds each row's views by fixed ids, tags the row and its
 * three buttons with the row index, and attaches one shared click listener and one shared focus
 * listener. updatePageData assigns songs to rows and then refreshPageView draws them. Clicks read
 * the tag back to find the row's song and add, play or collect it. Focus changes repaint every
 * row's border, store the focused button code in that row's focusIndex (read by
 * getFocusedItemIndex) and report the code to the OnFocusedListener.
 */
package com.torvania.vod.view.fragment.floatsreen;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvania.vod.R;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.eventbusmsg.EventMsgSong;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.CollectSongManager;
import com.torvania.vod.manager.DiskSongManager;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.SongStorageManager;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.viewpager.ViewHolder;
import com.torvania.vod.view.fragment.OnFocusedListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FloatSongListHolder extends ViewHolder {

    /**
     * One ViewHold per row, where list position equals row index 0 to 4; several methods loop a
     * fixed 5 times and so rely on all five entries existing.
     */
    private final List<ViewHold> itemList = new ArrayList<>();

    private final OnFocusedListener onFocusedListener;

    public FloatSongListHolder(View rootView, OnFocusedListener onFocusedListener) {
        this.onFocusedListener = onFocusedListener;

        List<Integer> viewids = new ArrayList<>();
        viewids.add(R.id.songlist_item0);
        viewids.add(R.id.songlist_item1);
        viewids.add(R.id.songlist_item2);
        viewids.add(R.id.songlist_item3);
        viewids.add(R.id.songlist_item4);

        // The list starts empty and is filled only here, so every pass appends a fresh holder; a
        // row whose layout is not found is still appended, but its view fields stay null.
        for (int i = 0; i < 5; i++) {
            ViewHold vh;
            if (itemList.size() < 5) {
                vh = new ViewHold();
                itemList.add(vh);
            } else {
                vh = itemList.get(i);
            }
            RelativeLayout llroot = rootView.findViewById(viewids.get(i));
            if (llroot == null) {
                KLog.e("songlist_item null ===" + i);
                continue;
            }

            vh.root = llroot;
            vh.ivBorder = llroot.findViewById(R.id.iv_focus);
            vh.tvSongName = llroot.findViewById(R.id.tv_song_name);
            vh.tvSingerName = llroot.findViewById(R.id.tv_singer_name);
            vh.layoutTag = llroot.findViewById(R.id.layout_tag);
            vh.tvLanguage = llroot.findViewById(R.id.tv_language);
            vh.tvVersion = llroot.findViewById(R.id.tv_version);
            vh.tvScore = llroot.findViewById(R.id.tv_score);
            vh.tvReserve = llroot.findViewById(R.id.tv_reserve);
            vh.ivPlayingGif = llroot.findViewById(R.id.iv_playing);
            vh.ivDownsongStatus = llroot.findViewById(R.id.iv_downsong_status);
            vh.btnPlay = llroot.findViewById(R.id.btn_play);
            vh.btnSelect = llroot.findViewById(R.id.btn_select);
            vh.btnCollect = llroot.findViewById(R.id.btn_collect);

            // The tag is the row index as an Integer; the click listener casts it back to find the
            // row, and the focus listener ignores views without a tag.
            vh.root.setTag(i);
            vh.btnSelect.setTag(i);
            vh.btnPlay.setTag(i);
            vh.btnCollect.setTag(i);

            // Buttons start non-focusable; setPageFocusable switches all fifteen on or off
            // together.
            vh.btnPlay.setFocusable(false);
            vh.btnSelect.setFocusable(false);
            vh.btnCollect.setFocusable(false);

            vh.root.setOnClickListener(onClickListener);
            vh.btnSelect.setOnClickListener(onClickListener);
            vh.btnPlay.setOnClickListener(onClickListener);
            vh.btnCollect.setOnClickListener(onClickListener);

            vh.btnSelect.setOnFocusChangeListener(onFocusChangeListener);
            vh.btnPlay.setOnFocusChangeListener(onFocusChangeListener);
            vh.btnCollect.setOnFocusChangeListener(onFocusChangeListener);
            vh.tvReserve.setVisibility(View.GONE);
            vh.ivPlayingGif.setVisibility(View.GONE);
        }
    }

    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getTag() == null) {
                return;
            }
            updatePageFocus(v, hasFocus);
        }
    };

    /**
     * Handles clicks on a row root and on its buttons: rapid repeat clicks, untagged views,
     * indexes outside 0 to 4 and rows with no song are ignored.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            if (v.getTag() == null) {
                return;
            }
            int index = (int) v.getTag();
            if (index < 0 || index >= 5) {
                return;
            }

            ViewHold vh = itemList.get(index);
            SongInfo songInfo = vh.info;
            if (songInfo == null) {
                KLog.e("该条目未设置歌曲数据. index = " + index);
                return;
            }

            // Clicking the row itself behaves like its select button; the song is added only if
            // SelectSongList allows that song id, and event 769 is posted before the add.
            if (v.equals(vh.btnSelect) || v.equals(vh.root)) {
                if (!SelectSongList.getInstance().isAllowAddSong(songInfo.getSongId())) {
                    return;
                }
                EventBusManager.post(new EventMsgSong(769, false));
                SelectSongList.getInstance().addSong(songInfo);

            } else if (v.getId() == R.id.btn_collect) {
                CollectSongManager.getInstance().collectSong(songInfo.getSongId());
            } else if (v.getId() == R.id.btn_play) {
                EventBusManager.post(new EventMsgSong(769, false));
                SelectSongList.getInstance().playSong(songInfo);
            }
        }
    };

    /**
     * 按钮焦点更新
     */
    private void updatePageFocus(View v, boolean hasFocus) {
        // Stays 0 when focus is lost or v is not the focused child of any row; otherwise 1 for
        // play, 2 for select, 3 for collect. Example: row 2's select button gains focus, so row 2
        // gets the selected border and focusIndex 2, the other rows reset to 0, and the listener
        // receives (v, true, 2).
        int btnindex = 0;
        for (int i = 0; i < itemList.size(); i++) {
            ViewHold vh = itemList.get(i);
            // Matches only when v is the direct child of the row root that currently holds focus.
            if (hasFocus && v.equals(vh.root.getFocusedChild())) {
                vh.ivBorder.setBackgroundResource(R.drawable.songlist_item_mv_bg_selected);
                if (v.equals(vh.btnPlay)) {
                    btnindex = 1;
                    vh.focusIndex = btnindex;
                } else if (v.equals(vh.btnSelect)) {
                    btnindex = 2;
                    vh.focusIndex = btnindex;
                } else if (v.equals(vh.btnCollect)) {
                    btnindex = 3;
                    vh.focusIndex = btnindex;
                }
            } else {
                vh.ivBorder.setBackgroundResource(R.drawable.songlist_item_mv_bg_shape);
                vh.focusIndex = 0;
            }
        }

        if (onFocusedListener != null) {
            onFocusedListener.onFocused(v, hasFocus, btnindex);
        }
    }

    /**
     * Row 4 is the fifth and last row of the page.
     */
    public boolean isLastItemFocused() {
        return getFocusedItemIndex() == 4;
    }

    /**
     * 查找当前获取焦点的条目索引
     */
    public int getFocusedItemIndex() {
        // Returns the first row whose focusIndex is non-zero, or -1 when no row button has focus.
        for (int i = 0; i < itemList.size(); i++) {
            ViewHold vh = itemList.get(i);
            if (vh.focusIndex != 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 查找是否包含此button
     */
    public boolean containsView(View root) {
        // Only the three buttons count; a row root passed in returns false.
        for (int i = 0; i < itemList.size(); i++) {
            ViewHold vh = itemList.get(i);
            if (root.equals(vh.btnPlay)) {
                return true;
            } else if (root.equals(vh.btnSelect)) {
                return true;
            } else if (root.equals(vh.btnCollect)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param index 条目索引
     * @param btn   焦点按钮 2:已点按钮 3:收藏按钮 其他:切歌按钮
     */
    public void requestFocus(int index, int btn) {
        // The btn codes line up with the ones updatePageFocus reports, so a code received in
        // onFocused can be passed back here to restore focus.
        if (index < 0 || index >= itemList.size()) {
            return;
        }
        ViewHold vh = itemList.get(index);
        if (btn == 2) {
            vh.btnSelect.requestFocus();
        } else if (btn == 3) {
            vh.btnCollect.requestFocus();
        } else {
            vh.btnPlay.requestFocus();
        }
    }

    public void setPageFocusable(boolean isfocuse) {
        for (int i = 0; i < 5; i++) {
            itemList.get(i).btnSelect.setFocusable(isfocuse);
            itemList.get(i).btnPlay.setFocusable(isfocuse);
            itemList.get(i).btnCollect.setFocusable(isfocuse);
        }
    }

    /**
     * Null hides all five rows, clears their songs and returns without redrawing. Otherwise the
     * first five songs fill rows in order and any extra songs are ignored. Example: three songs
     * make rows 0 to 2 visible and rows 3 and 4 gone with no song.
     */
    public void updatePageData(List<SongInfo> pageData) {
        if (pageData == null) {
            for (int i = 0; i < 5; i++) {
                itemList.get(i).info = null;
                itemList.get(i).root.setVisibility(View.GONE);
            }
            return;
        }

        int count = pageData.size();
        for (int i = 0; i < 5; i++) {
            if (i < count) {
                itemList.get(i).info = pageData.get(i);
                itemList.get(i).root.setVisibility(View.VISIBLE);
            } else {
                itemList.get(i).info = null;
                itemList.get(i).root.setVisibility(View.GONE);
            }
        }

        refreshPageView();
    }

    /**
     * Rows without a song are skipped, so hidden rows keep whatever text they last showed.
     */
    public void refreshPageView() {
        for (int i = 0; i < 5; i++) {
            ViewHold vh = itemList.get(i);
            if (vh == null) {
                continue;
            }
            SongInfo info = vh.info;
            if (info == null) {
                continue;
            }
            refreshItemView(vh, info, i);
        }
    }

    /**
     * Redraws only the rows whose song id equals songNo; TextUtils.equals also treats two nulls as
     * equal.
     */
    public void refreshItemView(String songNo) {
        for (int i = 0; i < 5; i++) {
            ViewHold vh = itemList.get(i);
            if (vh == null) {
                continue;
            }
            SongInfo info = vh.info;
            if (info == null) {
                continue;
            }

            if (TextUtils.equals(info.getSongId(), songNo)) {
                refreshItemView(vh, info, i);
            }
        }
    }

    /**
     * The title is prefixed with its 1-based position, so row 0 shows "1 " plus the song name.
     */
    private void refreshItemView(@NotNull ViewHold vh, @NotNull SongInfo info, int posiiton) {
        vh.tvSongName.setText((posiiton + 1) + " " + info.getSongName());
        vh.tvSingerName.setText(info.getSingerName());

        int visibility = View.GONE;
        // The download-status icon is shown only when song storage exists and the disk does not
        // yet hold this song id.
        if (SongStorageManager.getInstance().isExists() && !DiskSongManager.getInstance().containsSong(info.getSongId())) {
            visibility = View.VISIBLE;
        }
        vh.ivDownsongStatus.setVisibility(visibility);

        refreshStatus(vh.tvReserve, vh.ivPlayingGif, info.getSongId());
        ResManager.getInstance().setTextViewVersion(vh.tvVersion, info.getVersion());
        ResManager.getInstance().setTextViewLanguage(vh.tvLanguage, info.getLanguage());

        // The score marker needs both recording support in the build constants and a scorable
        // song.
        if (AppConstants.System.SUPPORT_RECORD && info.isScore()) {
            vh.tvScore.setVisibility(View.VISIBLE);
        } else {
            vh.tvScore.setVisibility(View.GONE);
        }
    }

    /**
     * Holds one row's views, plus its song, where null means the row is empty and hidden.
     */
    static class ViewHold {
        public ViewGroup root = null;
        public ViewGroup layoutTag = null;

        public TextView tvLanguage = null;
        public TextView tvVersion = null;
        public TextView tvScore = null;

        public TextView tvReserve = null;
        public ImageView ivPlayingGif = null;

        public TextView tvSongName = null;
        public TextView tvSingerName = null;

        public ImageView ivBorder = null;

        public ImageView ivDownsongStatus = null;

        public Button btnSelect = null;
        public Button btnPlay = null;
        public Button btnCollect = null;

        public SongInfo info = null;

        /**
         * 0 means no button of this row has focus; 1, 2 and 3 are play, select and collect as set
         * by updatePageFocus.
         */
        public int focusIndex = 0;//焦点按钮

    }

}
