/*
 * Binds a fixed page of eight recorded-song rows to views found by id, fills them from a SongInfo
 * list and keeps their focus and upload state in step. The constructor builds one ViewHold per row
 * and tags the row and its play, delete and upload controls with the row index, which the shared
 * click and focus listeners read back to find the row. updatePageData must run before clicks act,
 * since a row with no SongInfo only logs. refreshPageView redraws from the held SongInfo objects,
 * and the three updateUpload methods change both those objects' status and the matching row's
 * views. Focus changes repaint every row's border and report a flag to the OnFocusedListener: 1
 * for play, 2 for delete, 3 for upload.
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
import com.torvania.vod.dao.RecordSongList;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.entity.WechatUser;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.WechatLoginManager;
import com.torvania.vod.record.RecordMp3Manager;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.viewpager.ViewHolder;
import com.torvania.vod.view.fragment.OnFocusedListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OpusListHolder extends ViewHolder {
    /**
     * Holds eight entries after construction, one per row, at the same index stored in each
     * control's tag; most methods index it 0 to 7 directly.
     */
    private final List<ViewHold> itemList = new ArrayList<>();
    /**
     * May be null; updatePageFocus checks before calling it.
     */
    private final OnFocusedListener onFocusedListener;

    public OpusListHolder(View view, OnFocusedListener onFocusedListener) {
        this.onFocusedListener = onFocusedListener;

        // Position in this list is the row index, so list_item0 becomes row 0 and list_item7
        // becomes row 7.
        List<Integer> ids = new ArrayList<>();
        ids.add(R.id.list_item0);
        ids.add(R.id.list_item1);
        ids.add(R.id.list_item2);
        ids.add(R.id.list_item3);
        ids.add(R.id.list_item4);
        ids.add(R.id.list_item5);
        ids.add(R.id.list_item6);
        ids.add(R.id.list_item7);

        for (int i = 0; i < 8; i++) {
            ViewHold itemHold;
            if (itemList.size() < 8) {
                itemHold = new ViewHold();
                itemList.add(itemHold);
            } else {
                itemHold = itemList.get(i);
            }
            RelativeLayout layout = view.findViewById(ids.get(i));
            // A missing layout still leaves its ViewHold in the list with null views, so later
            // rows keep their indices in line with the ids.
            if (layout == null) {
                KLog.e("list_item null ===" + i);
                continue;
            }
            itemHold.root = layout;
            itemHold.ivBorder = layout.findViewById(R.id.iv_focus);
            itemHold.tvSongName = layout.findViewById(R.id.tv_song_name);
            itemHold.tvSingerName = layout.findViewById(R.id.tv_singer_name);

            itemHold.btnPlay = layout.findViewById(R.id.btn_play);
            itemHold.btnDelete = layout.findViewById(R.id.btn_delete);
            itemHold.btnUpload = layout.findViewById(R.id.btn_upload);
            itemHold.ivUpload = layout.findViewById(R.id.iv_upload);

            itemHold.tvUploadProgress = layout.findViewById(R.id.tv_upload_progress);
            itemHold.tvLanguage = layout.findViewById(R.id.tv_language);
            itemHold.tvVersion = layout.findViewById(R.id.tv_version);
            itemHold.tvScore = layout.findViewById(R.id.tv_score);

            // Tags carry the row index as an Integer; the click listener casts it back, and the
            // focus listener ignores views without a tag.
            itemHold.root.setTag(i);
            itemHold.btnPlay.setTag(i);
            itemHold.btnDelete.setTag(i);
            itemHold.btnUpload.setTag(i);

            // Buttons start non-focusable; they take key focus only after setPageFocusable(true).
            itemHold.btnPlay.setFocusable(false);
            itemHold.btnDelete.setFocusable(false);
            itemHold.btnUpload.setFocusable(false);

            itemHold.root.setOnClickListener(onClickListener);
            itemHold.btnPlay.setOnClickListener(onClickListener);
            itemHold.btnDelete.setOnClickListener(onClickListener);
            itemHold.btnUpload.setOnClickListener(onClickListener);

            itemHold.btnPlay.setOnFocusChangeListener(onFocusChangeListener);
            itemHold.btnDelete.setOnFocusChangeListener(onFocusChangeListener);
            itemHold.btnUpload.setOnFocusChangeListener(onFocusChangeListener);

            // Each row starts with the idle upload look until refreshItemView sets it from the
            // song's status.
            itemHold.tvUploadProgress.setVisibility(View.GONE);
            itemHold.ivUpload.setImageResource(R.drawable.songlist_btn_upload);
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
     * Every row is repainted on each focus change. Only the row whose focused child is v gets the
     * selected border, and every other row has focusIndex reset to 0. On focus loss, every row is
     * cleared and focusFlag stays 0.
     */
    private void updatePageFocus(View v, boolean hasFocus) {
        int focusFlag = 0;
        for (int i = 0; i < itemList.size(); i++) {
            ViewHold itemHold = itemList.get(i);
            // getFocusedChild returns the row's direct child that has or contains focus, so a row
            // counts as focused only when v is that direct child.
            if (hasFocus && v.equals(itemHold.root.getFocusedChild())) {
                //设置背景带焦点效果
                itemHold.ivBorder.setBackgroundResource(R.drawable.songlist_item_bg_selected);
                //标记第几个子项 3个子按钮（播放/删除/上传）获得焦点
                if (v.equals(itemHold.btnPlay)) {
                    focusFlag = 1;
                    itemHold.focusIndex = 1;
                } else if (v.equals(itemHold.btnDelete)) {
                    focusFlag = 2;
                    itemHold.focusIndex = 2;
                } else if (v.equals(itemHold.btnUpload)) {
                    focusFlag = 3;
                    itemHold.focusIndex = 3;
                }
            } else {
                //取消背景带焦点效果
                itemHold.ivBorder.setBackgroundResource(R.drawable.songlist_item_bg_shape);
                itemHold.focusIndex = 0;
            }
        }
        //回调通知上一级UI
        if (onFocusedListener != null) {
            onFocusedListener.onFocused(v, hasFocus, focusFlag);
        }
    }

    /**
     * True only when row 7, the last of the eight, has a focused button; -1 from
     * getFocusedItemIndex gives false.
     */
    public boolean isLastItemFocused() {
        if (getFocusedItemIndex() == 8 - 1) {
            return true;
        }
        return false;
    }

    /**
     * Scans rows in order and returns the first with a nonzero focusIndex, or -1 when every row is
     * 0. Example: focus on row 3's delete button sets row 3 to 2 and clears the others, so this
     * returns 3.
     */
    public int getFocusedItemIndex() {
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).focusIndex != 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 设置全部项子按钮是否可获得焦点
     */
    public void setPageFocusable(boolean focusable) {
        // requestFocus cannot move focus onto these buttons until this has made them focusable,
        // since Android gives no focus to a non-focusable view.
        for (int i = 0; i < 8; i++) {
            ViewHold itemHold = itemList.get(i);
            itemHold.btnPlay.setFocusable(focusable);
            itemHold.btnDelete.setFocusable(focusable);
            itemHold.btnUpload.setFocusable(focusable);
        }
    }

    /**
     * 判断View是否为本页条目的子按钮
     */
    public boolean containsView(View v) {
        // Only the three buttons of each row count; the row root itself does not.
        for (int i = 0; i < itemList.size(); i++) {
            ViewHold itemHold = itemList.get(i);
            if (v.equals(itemHold.btnPlay)) {
                return true;
            } else if (v.equals(itemHold.btnDelete)) {
                return true;
            } else if (v.equals(itemHold.btnUpload)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param itemIndex 条目序号
     * @param focusFlag 2删除按钮获得焦点 3上传按钮获得焦点 其他播放按钮获得焦点
     */
    public void requestFocus(int itemIndex, int focusFlag) {
        // Out-of-range indices, including -1 from getFocusedItemIndex, are ignored.
        if (itemIndex < 0 || itemIndex >= itemList.size()) {
            return;
        }
        ViewHold itemHold = itemList.get(itemIndex);
        // Flag values match those reported by updatePageFocus, so a saved flag restores focus to
        // the same button; 0, 1 or any other value picks play.
        if (focusFlag == 2) {
            itemHold.btnDelete.requestFocus();
        } else if (focusFlag == 3) {
            itemHold.btnUpload.requestFocus();
        } else {
            itemHold.btnPlay.requestFocus();
        }
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rapid repeated clicks are dropped before the tag or song is checked.
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            if (v.getTag() == null) {
                return;
            }
            int pos = (int) v.getTag();
            if (pos < 0 || pos >= 8) {
                return;
            }
            ViewHold itemHold = itemList.get(pos);
            SongInfo songInfo = itemHold.info;
            if (songInfo == null) {
                KLog.e("该条目未设置歌曲数据. index = " + pos);
                return;
            }
            // Clicking the row itself acts like play: the row's SongInfo is handed to
            // RecordSongList.
            if (v.equals(itemHold.btnPlay) || v.equals(itemHold.root)) {
                RecordSongList.getInstance().setSongInfo(songInfo);
            } else if (v.equals(itemHold.btnDelete)) {
                // The record list is keyed by user id, so with no current user the delete click
                // does nothing.
                WechatUser user = WechatLoginManager.getInstance().getCurUser();
                if (user != null) {
                    RecordMp3Manager.getInstance().removeSongFormRecordList(user.userid, songInfo.getRecordPath());
                }
            } else if (v.equals(itemHold.btnUpload)) {
                // Re-upload is only started for status "-1", which a failed upload sets (the listed
                // copy keeps it). Rows that are uploading or finished ignore the click.
                if (TextUtils.equals(songInfo.getLoadStatus(), "-1")) {
                    RecordMp3Manager.getInstance().uploadRecordAgain(songInfo.getRecordPath());
                }
            }
        }
    };

    /**
     * Rows are matched by record id, so progress for a song not on this page changes nothing.
     * Setting status "1" on the held SongInfo lets a later refreshPageView keep showing the
     * progress. Example: a progress of "40" shows as "40%".
     */
    public void updateUploadProgress(SongInfo loadInfo) {
        for (int i = 0; i < 8; i++) {
            if (itemList.get(i).info != null) {
                SongInfo songInfo = itemList.get(i).info;
                if (TextUtils.equals(loadInfo.getRecordId(), songInfo.getRecordId())) {
                    songInfo.setLoadStatus("1");
                    songInfo.setLoadProgress(loadInfo.getLoadProgress());
                    itemList.get(i).tvUploadProgress.setText(loadInfo.getLoadProgress() + "%");
                    itemList.get(i).tvUploadProgress.setVisibility(View.VISIBLE);
                    itemList.get(i).ivUpload.setImageResource(R.drawable.btn_songlist_upload_progress);
                }
            }
        }
    }

    /**
     * Status "-1" is what lets a later upload click start uploadRecordAgain; the idle icon comes
     * back and the progress text is hidden.
     */
    public void updateUploadFailure(String recordId) {

        for (int i = 0; i < 8; i++) {
            if (itemList.get(i).info != null) {
                SongInfo songInfo = itemList.get(i).info;
                if (TextUtils.equals(recordId, songInfo.getRecordId())) {
                    songInfo.setLoadStatus("-1");
                    songInfo.setLoadProgress("0%");
                    itemList.get(i).ivUpload.setImageResource(R.drawable.songlist_btn_upload);
                    itemList.get(i).tvUploadProgress.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Status "2" makes refreshItemView keep the success icon, and the upload click ignores rows in
     * this state.
     */
    public void updateUploadFinish(String recordId) {
        for (int i = 0; i < 8; i++) {
            if (itemList.get(i).info != null) {
                SongInfo songInfo = itemList.get(i).info;
                if (TextUtils.equals(recordId, songInfo.getRecordId())) {
                    songInfo.setLoadStatus("2");
                    songInfo.setLoadProgress("100%");
                    itemList.get(i).ivUpload.setImageResource(R.drawable.btn_songlist_upload_success);
                    itemList.get(i).tvUploadProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * null hides all eight rows and clears their songs. Otherwise the first eight songs fill rows
     * 0 to 7 in order and any beyond eight are not shown. Example: five songs show rows 0 to 4 and
     * hide rows 5 to 7.
     */
    public void updatePageData(List<SongInfo> infoList) {
        if (infoList == null) {
            for (int i = 0; i < 8; i++) {
                itemList.get(i).info = null;
                itemList.get(i).root.setVisibility(View.GONE);
            }
            return;
        }
        int songCount = infoList.size();
        for (int i = 0; i < 8; i++) {
            if (i < songCount) {
                itemList.get(i).info = infoList.get(i);
                // This sets the major type to SONG_MAJOR_PLAYBACK on the caller's SongInfo objects
                // themselves, not on copies.
                itemList.get(i).info.setMajorType(SongInfo.SONG_MAJOR_PLAYBACK);
                itemList.get(i).root.setVisibility(View.VISIBLE);
            } else {
                itemList.get(i).info = null;
                itemList.get(i).root.setVisibility(View.GONE);
            }
        }
        // Only rows that got a song are redrawn; hidden rows keep their old text.
        refreshPageView();
    }


    /**
     * Redraws from the held SongInfo objects, so status changes made on them by the updateUpload
     * methods show here too.
     */
    public void refreshPageView() {
        for (int i = 0; i < 8; i++) {
            ViewHold viewHold = itemList.get(i);
            if (viewHold == null) {
                continue;
            }
            SongInfo songInfo = viewHold.info;
            if (songInfo == null) {
                continue;
            }
            refreshItemView(viewHold, songInfo, i);
        }
    }

    private void refreshItemView(@NotNull ViewHold viewHold, @NotNull SongInfo songInfo, int indexOfPage) {
        // Songs are numbered from 1 within the page: row 0 shows "1 " followed by the song name.
        String songName = (indexOfPage + 1) + " " + songInfo.getSongName();
        viewHold.tvSongName.setText(songName);
        viewHold.tvSingerName.setText(songInfo.getSingerName());
        ResManager.getInstance().setTextViewVersion(viewHold.tvVersion, songInfo.getVersion());
        ResManager.getInstance().setTextViewLanguage(viewHold.tvLanguage, songInfo.getLanguage());
        // The score label needs both record support in the system constants and a scored song.
        if (AppConstants.System.SUPPORT_RECORD && songInfo.isScore()) {
            viewHold.tvScore.setVisibility(View.VISIBLE);
        } else {
            viewHold.tvScore.setVisibility(View.GONE);
        }
        // "-1" follows a failed upload, "1" an upload in progress and "2" a finished one; any
        // other value, null included, gets the same idle look as "-1".
        if (TextUtils.equals(songInfo.getLoadStatus(), "-1")) {
            viewHold.ivUpload.setImageResource(R.drawable.songlist_btn_upload);
            viewHold.tvUploadProgress.setVisibility(View.GONE);
        } else if (TextUtils.equals(songInfo.getLoadStatus(), "1")) {
            viewHold.tvUploadProgress.setText(songInfo.getLoadProgress() + "%");
            viewHold.tvUploadProgress.setVisibility(View.VISIBLE);
            viewHold.ivUpload.setImageResource(R.drawable.btn_songlist_upload_progress);
        } else if (TextUtils.equals(songInfo.getLoadStatus(), "2")) {
            viewHold.ivUpload.setImageResource(R.drawable.btn_songlist_upload_success);
            viewHold.tvUploadProgress.setVisibility(View.GONE);
        } else {
            viewHold.ivUpload.setImageResource(R.drawable.songlist_btn_upload);
            viewHold.tvUploadProgress.setVisibility(View.GONE);
        }
    }

    static class ViewHold {
        public ViewGroup root = null;
        public ImageView ivBorder = null;
        public ImageView ivUpload = null;
        public TextView tvUploadProgress = null;
        public TextView tvSongName = null;
        public TextView tvSingerName = null;
        public TextView tvLanguage = null;
        public TextView tvVersion = null;
        public TextView tvScore = null;
        public Button btnPlay = null;
        public Button btnDelete = null;
        /**
         * The upload control is a RelativeLayout, not a Button, yet it is tagged and given the
         * same listeners as the two buttons.
         */
        public RelativeLayout btnUpload = null;
        public SongInfo info = null;
        //0-该条目没有子按钮获得焦点 1-播放按钮获得焦点 2-删除按钮获得焦点 3-上传按钮获得焦点
        public int focusIndex = 0;
    }
}
