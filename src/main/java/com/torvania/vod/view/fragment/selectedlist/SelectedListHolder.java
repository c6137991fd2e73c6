/*
 * Binds a fixed page of eight song rows in a selected-songs list to the views under a root view,
 * and sends row button clicks to the play, priority and delete actions of SelectSongList. The
 * constructor finds each row's child views by id, tags every row view with its row index, and
 * attaches one shared click listener and one shared focus listener. updatePageData assigns up to
 * eight songs and hides unused rows, then refreshPageView fills in each shown row. Focus changes
 * repaint row borders and record in each row's focusIndex which button has focus (1 play, 2
 * priority, 3 delete); getFocusedItemIndex, isLastItemFocused and requestFocus read and use that
 * same numbering.
 */
package com.torvania.vod.view.fragment.selectedlist;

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
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.DiskSongManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.SongStorageManager;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.viewpager.ViewHolder;
import com.torvania.vod.view.fragment.OnFocusedListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SelectedListHolder extends ViewHolder {

    /**
     * After construction this holds one ViewHold per row, and list position i matches row i and
     * the tag set on that row's views.
     */
    private final List<ViewHold> itemList = new ArrayList<>();
    private final OnFocusedListener onFocusedListener;

    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Views without a row tag are ignored, so only the tagged row buttons reach
            // updatePageFocus.
            if (v.getTag() == null) {
                return;
            }
            updatePageFocus(v, hasFocus);
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fast-double-click check runs first, so a repeated press is dropped before any
            // song action.
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }

            if (v.getTag() == null) {
                return;
            }

            // The tag is the row index set in the constructor, and the 0 to 7 range check keeps
            // itemList.get inside the eight rows.
            int index = (int)v.getTag();
            if (index < 0 || index >= 8) {
                return;
            }

            ViewHold holder = itemList.get(index);
            SongInfo info = holder.info;
            // Rows hidden by updatePageData have info set to null, so a click that still reaches
            // such a row is logged and dropped.
            if (info == null) {
                KLog.e("该条目未设置歌曲数据. index = " + index);
                return;
            }

            // The root and btnSelect share this listener, but they match none of these three
            // branches, so their clicks end here with no action.
            if (v.equals(holder.btnPlay)) {
                SelectSongList.getInstance().playSong(info);
            }else if (v.equals(holder.btnPriority)) {
                SelectSongList.getInstance().prioritySong(info);
            }else if (v.equals(holder.btnDelete)) {
                // Delete passes only the song id, while play and priority pass the whole SongInfo.
                SelectSongList.getInstance().deleteSong(info.getSongId());
            }
        }
    };

    public SelectedListHolder(View rootView, OnFocusedListener listener) {
        super();
        this.onFocusedListener = listener;

        //Item条目处理
        List<Integer> subViewIdList = new ArrayList<>();
        subViewIdList.add(R.id.list_item0);
        subViewIdList.add(R.id.list_item1);
        subViewIdList.add(R.id.list_item2);
        subViewIdList.add(R.id.list_item3);
        subViewIdList.add(R.id.list_item4);
        subViewIdList.add(R.id.list_item5);
        subViewIdList.add(R.id.list_item6);
        subViewIdList.add(R.id.list_item7);

        // The list starts empty, so each pass appends a new holder and row i ends up at list index
        // i.
        for(int i = 0; i < 8; i++){
            ViewHold holder;
            if (itemList.size() < 8) {
                holder = new ViewHold();
                itemList.add(holder);
            }else  {
                holder = itemList.get(i);
            }

            RelativeLayout subView = rootView.findViewById(subViewIdList.get(i));
            // A missing row is logged and skipped, which leaves that holder's view fields null.
            if (subView == null) {
                KLog.e("list_item null ===" + i);
                continue;
            }

            holder.root = subView;
            //单条数据控件
            holder.ivBorder = subView.findViewById(R.id.iv_focus);
            holder.tvSongName = subView.findViewById(R.id.tv_song_name);
            holder.tvSingerName = subView.findViewById(R.id.tv_singer_name);
            holder.tvMovieName = subView.findViewById(R.id.tv_movie_name);
            holder.layoutTag = subView.findViewById(R.id.layout_tag);
            holder.tvLanguage = subView.findViewById(R.id.tv_language);
            holder.tvVersion = subView.findViewById(R.id.tv_version);
            holder.tvScore = subView.findViewById(R.id.tv_score);
            holder.ivDownsongStatus = subView.findViewById(R.id.iv_downsong_status);

            holder.btnPlay = subView.findViewById(R.id.btn_play);
            holder.btnSelect = subView.findViewById(R.id.btn_select);
            holder.btnPriority = subView.findViewById(R.id.btn_priority);
            holder.btnDelete = subView.findViewById(R.id.btn_delete);

            //单条按钮事件
            holder.root.setTag(i);
            // Each button gets the same row index as its root, and the click and focus listeners
            // read it back.
            holder.btnSelect.setTag(i);
            holder.btnPlay.setTag(i);
            holder.btnDelete.setTag(i);
            holder.btnPriority.setTag(i);

            // The buttons start unfocusable, and setPageFocusable(true) is what lets D-pad focus
            // reach them.
            holder.btnPlay.setFocusable(false);
            holder.btnSelect.setFocusable(false);
            holder.btnDelete.setFocusable(false);
            holder.btnPriority.setFocusable(false);

            holder.root.setOnClickListener(onClickListener);
            holder.btnSelect.setOnClickListener(onClickListener);
            holder.btnPlay.setOnClickListener(onClickListener);
            holder.btnDelete.setOnClickListener(onClickListener);
            holder.btnPriority.setOnClickListener(onClickListener);

            // Only the four buttons get the focus listener; the row root does not.
            holder.btnSelect.setOnFocusChangeListener(onFocusChangeListener);
            holder.btnPlay.setOnFocusChangeListener(onFocusChangeListener);
            holder.btnDelete.setOnFocusChangeListener(onFocusChangeListener);
            holder.btnPriority.setOnFocusChangeListener(onFocusChangeListener);
        }
    }

    /**
     * Walks every row on each focus event, so at most the row whose root holds focusView keeps the
     * selected border and all other rows reset to 0. For example, focus moving onto row 3's delete
     * button gives row 3 focusIndex 3 and passes (view, true, 3) to the listener. When focus is
     * lost, every row resets and the listener gets 0. A focused btnSelect gets the selected
     * border, but its row's focusIndex is left unchanged.
     */
    private void updatePageFocus(View focusView, boolean hasFocus) {
        int focusIndex = 0;
        for (int i = 0; i < itemList.size(); i++) {
            ViewHold holder = itemList.get(i);
            if (hasFocus && focusView.equals(holder.root.getFocusedChild())) {
                holder.ivBorder.setBackgroundResource(R.drawable.songlist_item_bg_selected);

                if (focusView.equals(holder.btnPlay)) {
                    focusIndex = 1;
                    holder.focusIndex = 1;
                }else if (focusView.equals(holder.btnPriority)) {
                    focusIndex = 2;
                    holder.focusIndex = 2;
                }else if (focusView.equals(holder.btnDelete)) {
                    focusIndex = 3;
                    holder.focusIndex = 3;
                }
            }else {
                holder.ivBorder.setBackgroundResource(R.drawable.songlist_item_bg_shape);
                holder.focusIndex = 0;
            }
        }

        //通知焦点变化
        if (onFocusedListener != null) {
            onFocusedListener.onFocused(focusView, hasFocus, focusIndex);
        }
    }

    /**
     * True only when the first row with a nonzero focusIndex is row 7, the eighth and last row of
     * the page.
     */
    public boolean isLastItemFocused() {
        int index = getFocusedItemIndex();
        return index == 7;
    }

    /**
     * Returns the first row whose focusIndex is not 0, or -1 when no row has focus, for example
     * right after a focus-loss event.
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
     * Applies to all four buttons in each of the eight rows, including btnSelect.
     */
    public void setPageFocusable(boolean focusable) {
        for (int i = 0; i < 8; i++) {
            itemList.get(i).btnSelect.setFocusable(focusable);
            itemList.get(i).btnPlay.setFocusable(focusable);
            itemList.get(i).btnDelete.setFocusable(focusable);
            itemList.get(i).btnPriority.setFocusable(focusable);
        }
    }

    /**
     * Matches only the play, priority and delete buttons; btnSelect and row roots give false.
     */
    public boolean containsView(View focusView) {
        for (int i = 0; i < itemList.size(); i++) {
            ViewHold holder = itemList.get(i);
            if (focusView.equals(holder.btnPlay)) {
                return true;
            }

            if (focusView.equals(holder.btnPriority)) {
                return true;
            }

            if (focusView.equals(holder.btnDelete)) {
                return true;
            }
        }

        return false;
    }

    /**
     * subIndex uses the focusIndex numbering. A value of 2 or 3 picks priority or delete, and any
     * other value, including 0 or 1, falls back to play. An out-of-range row index is ignored.
     */
    public void requestFocus(int index, int subIndex) {
        if (index < 0 || index >= itemList.size()) {
            return;
        }

        ViewHold holder = itemList.get(index);
        if (subIndex == 2) {
            holder.btnPriority.requestFocus();
        }else if (subIndex == 3) {
            holder.btnDelete.requestFocus();
        }else {
            holder.btnPlay.requestFocus();
        }
    }

    public void updatePageData(List<SongInfo> infoList) {
        // A null list clears and hides all eight rows and returns without refreshing their text.
        if (infoList == null) {
            for (int i = 0; i < 8; i++) {
                itemList.get(i).info = null;
                itemList.get(i).root.setVisibility(View.GONE);
            }

            return;
        }

        int dataSize = infoList.size();
        // Only the first eight songs are shown. For example, five songs fill rows 0 to 4, while
        // rows 5 to 7 get info null and are hidden.
        for (int i = 0; i < 8; i++) {
            if (i < dataSize) {
                itemList.get(i).info = infoList.get(i);
                itemList.get(i).root.setVisibility(View.VISIBLE);
            }else {
                itemList.get(i).info = null;
                itemList.get(i).root.setVisibility(View.GONE);
            }
        }

        // Hidden rows are skipped by the refresh because their info is null, so they keep their
        // old text while GONE.
        refreshPageView();
    }

    public void refreshPageView() {
        for (int i = 0; i < 8; i++) {
            ViewHold holder = itemList.get(i);
            if (holder == null) {
                continue;
            }

            SongInfo info = holder.info;
            if (info == null) {
                continue;
            }

            refreshItemView(holder, info, i);
        }
    }

    /**
     * Matches by song id with TextUtils.equals, which handles nulls; if the same id sits in
     * several rows, each of them is redrawn.
     */
    public void refreshItemView(String songId) {
        for (int i = 0; i < 8; i++) {
            ViewHold holder = itemList.get(i);
            if (holder == null) {
                continue;
            }

            SongInfo info = holder.info;
            if (info == null) {
                continue;
            }
            if (!TextUtils.equals(info.getSongId(), songId)) {
                continue;
            }

            refreshItemView(holder, info, i);
        }
    }

    private void refreshItemView(@NotNull ViewHold holder, @NotNull SongInfo info, int index) {
        //歌曲名称
        String songNameStr = Integer.toString(index + 1) + " " + info.getSongName();
        holder.tvSongName.setText(songNameStr);

        //歌手名称
        holder.tvSingerName.setText(info.getSingerName());

        //电影名称
        holder.tvMovieName.setText(info.getMovieName());

        //是否有下载标签
        int visibility;
        // The download mark is shown only when storage exists and DiskSongManager does not hold
        // the song; with no storage it is always hidden.
        if (!SongStorageManager.getInstance().isExists()) {
            visibility = View.GONE;
        }else {
            if (!DiskSongManager.getInstance().containsSong(info.getSongId())) {
                visibility = View.VISIBLE;
            }else {
                visibility = View.GONE;
            }
        }
        holder.ivDownsongStatus.setVisibility(visibility);

        //歌曲版本与语言
        ResManager.getInstance().setTextViewVersion(holder.tvVersion, info.getVersion());
        ResManager.getInstance().setTextViewLanguage(holder.tvLanguage, info.getLanguage());

        // The score tag needs both the build-wide record flag and the song's own score flag.
        if(AppConstants.System.SUPPORT_RECORD && info.isScore()){
            holder.tvScore.setVisibility(View.VISIBLE);
        }else{
            holder.tvScore.setVisibility(View.GONE);
        }
    }

    /**
     * Per-row view references plus the bound song and focus state; focusIndex is 0 for none, 1 for
     * play, 2 for priority and 3 for delete.
     */
    static class ViewHold {
        public ViewGroup root = null;
        public TextView tvSongName = null;
        public TextView tvSingerName = null;
        public TextView tvMovieName = null;
        public ViewGroup layoutTag = null;
        public TextView tvLanguage = null;
        public TextView tvVersion = null;
        public TextView tvScore = null;
        public ImageView ivBorder = null;
        public ImageView ivDownsongStatus = null;

        public Button btnPlay = null;
        public Button btnPriority = null;
        public Button btnDelete = null;
        public Button btnSelect = null;

        public SongInfo info = null;
        public int focusIndex = 0;
    }
}
