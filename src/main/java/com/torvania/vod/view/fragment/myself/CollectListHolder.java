/*
 * Binds one page of up to eight song rows (list_item0 to list_item7) and routes each row's clicks
 * and focus changes through two shared listeners, which find the row from the integer tag on the
 * view. updatePageData assigns songs to rows and hides the unused ones, then refreshPageView fills
 * the visible rows from each row's SongInfo. Focus on a play, select or delete button is recorded
 * per row as focusIndex (1, 2 or 3) and reported to the OnFocusedListener. requestFocus takes the
 * same codes to move focus back onto a row.
 */
package com.torvania.vod.view.fragment.myself;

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
import com.torvania.vod.data.eventbusmsg.EventMsgWechat;
import com.torvania.vod.db.song.SongInfo;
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

public class CollectListHolder extends ViewHolder {
    /**
     * Views of one row, plus the song bound to it and focusIndex: 0 when the row has no focused
     * button, otherwise 1 for play, 2 for select and 3 for delete, as set in updatePageFocus.
     */
    static class ViewHold {

        public ViewGroup root = null; //Layout 当前行

        public ViewGroup layoutTag = null; //LinearLayout 标签
        public TextView tvLanguage = null; //TextView 语言
        public TextView tvVersion = null; //TextView 版本
        public TextView tvScore = null; // TextView 得分
        public TextView tvReserve = null; // TextView 预约
        public ImageView ivPlayingGif = null; // 播放动图
        public TextView tvSingerName = null; //TextView 歌手名
        public TextView tvSongName = null; //TextView 歌名
        public TextView tvMovieName = null; //TextView 影片
        public ImageView ivBorder = null; //ImageView 边框

        public ImageView ivDownsongStatus = null; // 下载标志

        public Button btnPlay = null; //Button 试听
        public Button btnSelect = null; //Button 点歌
        public Button btnDelete = null; //Button 删除
        public Button btnPriority = null; //Button 置顶

        public SongInfo info = null;
        public int focusIndex = 0;
    }

    /**
     * The constructor fills this with exactly eight entries, one per row id, so position i always
     * matches the tag i put on that row's views.
     */
    private final List<ViewHold> itemList = new ArrayList<>();
    private final OnFocusedListener onFocusedListener;

    public CollectListHolder(View layout, OnFocusedListener onFocusedListener) {
        this.onFocusedListener = onFocusedListener;

        List<Integer> list = new ArrayList<>();
        list.add(R.id.list_item0);
        list.add(R.id.list_item1);
        list.add(R.id.list_item2);
        list.add(R.id.list_item3);
        list.add(R.id.list_item4);
        list.add(R.id.list_item5);
        list.add(R.id.list_item6);
        list.add(R.id.list_item7);

        // The holder is added before the layout lookup, so a row missing from the layout still
        // keeps its slot and later indexes stay aligned.
        for (int i = 0; i < 8; i++) {
            ViewHold item;
            if (itemList.size() < 8) {
                item = new ViewHold();
                itemList.add(item);
            } else {
                item = itemList.get(i);
            }

            RelativeLayout listItem = layout.findViewById(list.get(i));
            if (listItem == null) {
                KLog.e("list_item null ===" + i);
                continue;
            }

            item.root = listItem;
            item.ivBorder = listItem.findViewById(R.id.iv_focus);
            item.tvSongName = listItem.findViewById(R.id.tv_song_name);
            item.tvSingerName = listItem.findViewById(R.id.tv_singer_name);
            item.tvMovieName = listItem.findViewById(R.id.tv_movie_name);

            item.layoutTag = listItem.findViewById(R.id.layout_tag);
            item.tvLanguage = listItem.findViewById(R.id.tv_language);
            item.tvVersion = listItem.findViewById(R.id.tv_version);
            item.tvScore = listItem.findViewById(R.id.tv_score);
            item.tvReserve = listItem.findViewById(R.id.tv_reserve);
            item.ivPlayingGif = listItem.findViewById(R.id.iv_playing); // 播放动图

            item.ivDownsongStatus = listItem.findViewById(R.id.iv_downsong_status);

            item.btnPlay = listItem.findViewById(R.id.btn_play);
            item.btnSelect = listItem.findViewById(R.id.btn_select);
            item.btnDelete = listItem.findViewById(R.id.btn_delete);
            item.btnPriority = listItem.findViewById(R.id.btn_priority);

            // The tag is the row position; onClick unboxes it to find the row, and the focus
            // listener ignores any view without a tag.
            item.root.setTag(i);
            item.btnSelect.setTag(i);
            item.btnPlay.setTag(i);
            item.btnDelete.setTag(i);
            item.btnPriority.setTag(i);

            // Buttons start unfocusable; setPageFocusable turns them on for the page the adapter
            // treats as current.
            item.btnPlay.setFocusable(false);
            item.btnSelect.setFocusable(false);
            item.btnDelete.setFocusable(false);
            item.btnPriority.setFocusable(false);

            // All five views share one click listener, but only play, select and delete get the
            // focus listener, so focus on the priority button never changes focusIndex.
            item.root.setOnClickListener(onClickListener);
            item.btnSelect.setOnClickListener(onClickListener);
            item.btnPlay.setOnClickListener(onClickListener);
            item.btnDelete.setOnClickListener(onClickListener);
            item.btnPriority.setOnClickListener(onClickListener);

            item.btnSelect.setOnFocusChangeListener(onFocusChangeListener);
            item.btnPlay.setOnFocusChangeListener(onFocusChangeListener);
            item.btnDelete.setOnFocusChangeListener(onFocusChangeListener);

            item.btnSelect.setVisibility(View.VISIBLE);
            item.btnPriority.setVisibility(View.GONE);
        }
    }

    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (view.getTag() == null) {
                return;
            }
            updatePageFocus(view, hasFocus);
        }
    };

    /**
     * Walks every row: the row whose root reports focusView as its focused child gets the selected
     * background and a focus code, and every other row, or every row when focus is lost, gets the
     * plain background and code 0. Because getFocusedChild returns the root's direct child, a
     * button only matches when it sits directly under the row root. Example: focus entering row
     * 3's delete button sets row 3 to 3, clears the rest and reports 3.
     */
    private void updatePageFocus(View focusView, boolean hasFocus) {
        int index = 0;
        int focusFlag = 0;
        for (index = 0; index < itemList.size(); index++) {
            ViewHold item = itemList.get(index);
            if (hasFocus && focusView.equals(item.root.getFocusedChild())) {
                item.ivBorder.setBackgroundResource(R.drawable.songlist_item_bg_selected);
                if (focusView.equals(item.btnPlay)) {
                    item.focusIndex = 1;
                    focusFlag = 1;
                } else if (focusView.equals(item.btnSelect)) {
                    item.focusIndex = 2;
                    focusFlag = 2;
                } else if (focusView.equals(item.btnDelete)) {
                    item.focusIndex = 3;
                    focusFlag = 3;
                }
            } else {
                item.ivBorder.setBackgroundResource(R.drawable.songlist_item_bg_shape);
                item.focusIndex = 0;
            }
        }

        // The listener is called on loss of focus as well, with flag 0.
        if (onFocusedListener != null) {
            onFocusedListener.onFocused(focusView, hasFocus, focusFlag);
        }
    }

    /**
     * True only when the eighth row (index 7) holds the focused button.
     */
    public boolean isLastItemFocused() {
        return getFocusedItemIndex() == 7;
    }

    /**
     * updatePageFocus leaves at most one row with a non-zero code, so the first match is the
     * focused row; -1 means no button on this page has focus.
     */
    public int getFocusedItemIndex() {
        for (int i = 0; i < itemList.size(); i++) {
            ViewHold item = itemList.get(i);
            if (item.focusIndex != 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike the focus listener, this also covers the priority button.
     */
    public void setPageFocusable(boolean isFocusable) {
        for (int i = 0; i < 8; i++) {
            itemList.get(i).btnPlay.setFocusable(isFocusable);
            itemList.get(i).btnSelect.setFocusable(isFocusable);
            itemList.get(i).btnDelete.setFocusable(isFocusable);
            itemList.get(i).btnPriority.setFocusable(isFocusable);
        }
    }

    /**
     * Only the play, select and delete buttons count; a row root or priority button returns false.
     */
    public boolean containsView(View focusView) {
        for (int i = 0; i < itemList.size(); i++) {
            ViewHold item = itemList.get(i);
            if (focusView.equals(item.btnPlay)) {
                return true;
            }
            if (focusView.equals(item.btnSelect)) {
                return true;
            }
            if (focusView.equals(item.btnDelete)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Code 2 selects, 3 deletes, and any other value, 0 and 1 included, falls back to the play
     * button; a row index outside the list does nothing.
     */
    public void requestFocus(int index, int focusIndex) {
        if (index >= 0 && index < itemList.size()) {
            ViewHold item = itemList.get(index);
            if (focusIndex == 2) {
                item.btnSelect.requestFocus();
            } else if (focusIndex == 3) {
                item.btnDelete.requestFocus();
            } else {
                item.btnPlay.requestFocus();
            }
        }
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Rapid repeat clicks are dropped before the row lookup.
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            if (view.getTag() == null) {
                return;
            }
            int index = (int) view.getTag();

            if (index >= 0 && index < 8) {
                ViewHold item = itemList.get(index);
                SongInfo info = item.info;

                // Rows hidden by updatePageData have no song, so a click on them is logged and
                // dropped.
                if (info == null) {
                    KLog.e("该条目未设置歌曲数据. index = " + index);
                    return;
                }

                // Clicking the row itself acts like the select button; the song is added only if
                // SelectSongList allows that song id.
                if (view.equals(item.btnSelect) || view.equals(item.root)) {
                    if (SelectSongList.getInstance().isAllowAddSong(info.getSongId())) {
                        SelectSongList.getInstance().addSong(info);
                    }
                } else if (view.equals(item.btnDelete)) {
                    // The delete is not done here; an EventMsgWechat carrying code 523 and the
                    // song id is posted for whoever handles it.
                    EventBusManager.post(new EventMsgWechat(523, info.getSongId(),""));
                } else if (view.getId() == R.id.btn_play) {
                    SelectSongList.getInstance().playSong(info);
                }

            }
        }
    };

    /**
     * Null clears and hides all eight rows and returns without a refresh. Otherwise only the first
     * eight songs are used. Example: 3 songs fill rows 0 to 2, and rows 3 to 7 become GONE with no
     * song.
     */
    public void updatePageData(List<SongInfo> songInfoList) {
        if (songInfoList == null) {
            for (int i = 0; i < 8; i++) {
                itemList.get(i).info = null;
                itemList.get(i).root.setVisibility(View.GONE);
            }
            return;
        }

        int dataCount = songInfoList.size();
        for (int i = 0; i < 8; i++) {
            if (i < dataCount) {
                itemList.get(i).info = songInfoList.get(i);
                itemList.get(i).root.setVisibility(View.VISIBLE);
            } else {
                itemList.get(i).info = null;
                itemList.get(i).root.setVisibility(View.GONE);
            }
        }
        refreshPageView();
    }

    /**
     * Rows without a song are skipped; they keep their old text but were hidden by updatePageData.
     */
    public void refreshPageView() {
        for (int i = 0; i < 8; i++) {
            ViewHold item = itemList.get(i);
            if (item != null && item.info != null) {
                refreshItemView(item, item.info, i);
            }
        }
    }

    /**
     * Redraws every row whose song id equals songid, compared with TextUtils.equals; the same id
     * in two rows refreshes both.
     */
    public void refreshItemView(String songid) {

        for (int i = 0; i < 8; i++) {
            ViewHold item = itemList.get(i);
            if (item != null && item.info != null) {
                SongInfo info = item.info;
                if (TextUtils.equals(info.getSongId(), songid)) {
                    refreshItemView(item, info, i);
                }
            }
        }
    }

    private void refreshItemView(final @NotNull ViewHold item, final @NotNull SongInfo info, int itemIndex) {
        // The number is the 1-based position on this page, not across pages: row 0 shows "1 "
        // before the song name.
        String songName = (itemIndex + 1) + " " + info.getSongName();
        item.tvSongName.setText(songName);
        item.tvSingerName.setText(info.getSingerName());
        item.tvMovieName.setText(info.getMovieName());

        // The download marker shows only when song storage exists and the disk index lacks this
        // song id; otherwise it stays hidden.
        int downVisibility = View.GONE;
        if (SongStorageManager.getInstance().isExists()) {
            if (!DiskSongManager.getInstance().containsSong(info.getSongId())) {
                downVisibility = View.VISIBLE;
            }
        }

        item.ivDownsongStatus.setVisibility(downVisibility);

        // The reserve label and playing animation for this song are set by refreshStatus.
        refreshStatus(item.tvReserve, item.ivPlayingGif, info);
        ResManager.getInstance().setTextViewVersion(item.tvVersion, info.getVersion());
        ResManager.getInstance().setTextViewLanguage(item.tvLanguage, info.getLanguage());
        // The score label needs both the recording support flag and a scored song.
        if (AppConstants.System.SUPPORT_RECORD && info.isScore()) {
            item.tvScore.setVisibility(View.VISIBLE);
        } else {
            item.tvScore.setVisibility(View.GONE);
        }
    }

}
