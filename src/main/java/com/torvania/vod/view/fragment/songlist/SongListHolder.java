/*
 * Binds an eight-row song list page to its item views and turns clicks and D-pad focus into song
 * actions. The constructor looks up each row layout, tags every clickable view with its row index
 * and attaches one click listener and one focus listener to all of them. updatePageData fills the
 * rows from a list and calls refreshPageView, which redraws each filled row through the private
 * refreshItemView. Focus state lives in each row's focusIndex, which updatePageFocus writes and
 * getFocusedItemIndex, isLastItemFocused and the page's OnFocusedListener read. Whether a row
 * offers delete or collect depends on the current page key when the holder is built or focus is
 * requested.
 */
package com.torvania.vod.view.fragment.songlist;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvania.vod.R;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.dao.FreeSongList;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.eventbusmsg.EventMsgSong;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.CollectSongManager;
import com.torvania.vod.manager.DiskSongManager;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.SongStorageManager;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.viewpager.ViewHolder;
import com.torvania.vod.view.dialog.GeneralDialog;
import com.torvania.vod.view.dialog.GeneralDialogManager;
import com.torvania.vod.view.dialog.MyToast;
import com.torvania.vod.view.fragment.OnFocusedListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps one ViewHold per visible row, so a row's list position, its view tags and its index in
 * itemList are always the same number from 0 to 7.
 */
public class SongListHolder extends ViewHolder {

    /**
     * Cached child views of one row plus the song it shows; info is null while the row is hidden
     * or empty.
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
        public TextView tvReserve = null;
        public ImageView ivBorder = null;
        public ImageView ivPlayingGif = null;
        public ImageView ivDownsongStatus = null;
        public Button btnPlay = null;
        public Button btnSelect = null;
        public Button btnDelete = null;
        public Button btnCollect = null;
        public SongInfo info = null;
        /**
         * 0 when none of this row's buttons has focus, otherwise the focused column: 1 play, 2
         * select, 3 collect or delete.
         */
        public int focusIndex = 0;
    }

    private final List<ViewHold> itemList;
    /**
     * HTML prefix that refreshItemView puts in place of each opening 《 so the title between the
     * brackets is drawn in the note color.
     */
    private final String colorSongNote;
    /**
     * Chooses between tag mode (language, version and score tags) and movie-name mode for every
     * row; refreshItemView reads it on each redraw.
     */
    private boolean isShowTag = true;
    /**
     * May be null, in which case focus changes only update the row borders.
     */
    private final OnFocusedListener onFocusedListener;

    /**
     * Expects pageView to contain eight row layouts with ids list_item0 to list_item7, each
     * holding the child ids looked up below.
     */
    public SongListHolder(View pageView, OnFocusedListener onFocusedListener) {
        this.itemList = new ArrayList<>();
        this.onFocusedListener = onFocusedListener;

        // strip the alpha channel from the ARGB hex value
        String strColor = String.format("%2x", ResManager.getInstance().getColor(R.color.colorSongListSongNote)).substring(2);
        // With a color such as 0xFFAA3300, the format gives "ffaa3300", the substring gives
        // "aa3300", and the prefix becomes 《<font color='#aa3300'>.
        colorSongNote = "《<font color='#" + strColor + "'>";

        List<Integer> listViewId = new ArrayList<>();
        listViewId.add( R.id.list_item0);
        listViewId.add( R.id.list_item1);
        listViewId.add(  R.id.list_item2);
        listViewId.add( R.id.list_item3);
        listViewId.add(  R.id.list_item4);
        listViewId.add( R.id.list_item5);
        listViewId.add(  R.id.list_item6);
        listViewId.add( R.id.list_item7);

        for(int i = 0; i < 8; i++) {
            ViewHold viewHold;
            if(itemList.size() < 8) {
                viewHold = new ViewHold();
                itemList.add(viewHold);
            }
            else {
                viewHold = itemList.get(i);
            }

            // A missing row is logged and skipped, but its empty ViewHold stays in itemList so
            // later indices still match row positions.
            RelativeLayout item = (RelativeLayout) pageView.findViewById(listViewId.get(i));
            if(item == null) {
                KLog.e("list_item null ===" + i);
                continue;
            }
            viewHold.root = item;
            viewHold.ivBorder = item.findViewById(R.id.iv_focus);
            viewHold.tvSongName = item.findViewById(R.id.tv_song_name);
            viewHold.tvSingerName = item.findViewById(R.id.tv_singer_name);
            viewHold.tvMovieName = item.findViewById(R.id.tv_movie_name);
            viewHold.layoutTag = item.findViewById(R.id.layout_tag);
            viewHold.tvLanguage = item.findViewById(R.id.tv_language);
            viewHold.tvVersion = item.findViewById(R.id.tv_version);
            viewHold.tvScore = item.findViewById(R.id.tv_score);
            viewHold.tvReserve = item.findViewById(R.id.tv_reserve);
            viewHold.ivPlayingGif = item.findViewById(R.id.iv_playing);
            viewHold.ivDownsongStatus = item.findViewById(R.id.iv_downsong_status);
            viewHold.btnPlay = item.findViewById(R.id.btn_play);
            viewHold.btnSelect = item.findViewById(R.id.btn_select);
            viewHold.btnDelete = item.findViewById(R.id.btn_delete);
            viewHold.btnCollect =item.findViewById( R.id.btn_collect);

            // The tag holds the row index. The click listener uses it to find the row, and the
            // focus listener ignores views that have no tag.
            viewHold.root.setTag(i);
            viewHold.btnSelect.setTag(i);
            viewHold.btnPlay.setTag(i);
            viewHold.btnDelete.setTag(i);
            viewHold.btnCollect.setTag(i);

            // Buttons begin unfocusable; setPageFocusable switches them on when the page may take
            // D-pad focus.
            viewHold.btnPlay.setFocusable(false);
            viewHold.btnSelect.setFocusable(false);
            viewHold.btnDelete.setFocusable(false);
            viewHold.btnCollect.setFocusable(false);

            viewHold.root.setOnClickListener(onClickListener);
            viewHold.btnSelect.setOnClickListener(onClickListener);
            viewHold.btnPlay.setOnClickListener(onClickListener);
            viewHold.btnDelete.setOnClickListener(onClickListener);
            viewHold.btnCollect.setOnClickListener(onClickListener);

            viewHold.btnSelect.setOnFocusChangeListener(onFocusChangeListener);
            viewHold.btnPlay.setOnFocusChangeListener(onFocusChangeListener);
            viewHold.btnDelete.setOnFocusChangeListener(onFocusChangeListener);
            viewHold.btnCollect.setOnFocusChangeListener(onFocusChangeListener);

            viewHold.tvReserve.setVisibility(View.GONE);
            viewHold.ivPlayingGif.setVisibility(View.GONE);

            // Only the local song list page shows delete; every other page shows collect in the
            // same third column.
            if(MyViewManager.getInstance().getCurPageKey() == PageKeyEnum.PAGE_LOCAL_SONG_LIST) {
                viewHold.btnDelete.setVisibility(View.VISIBLE);
                viewHold.btnCollect.setVisibility(View.GONE);
            }
            else {
                viewHold.btnDelete.setVisibility(View.GONE);
                viewHold.btnCollect.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches all eight rows at once between the tag strip and the movie name; rows that already
     * show data keep their old text until the next refresh.
     */
    public void setPageShowTag(boolean isTag) {
        this.isShowTag = isTag;
        for(int i = 0; i < 8; i++) {
            if(isTag) {
                itemList.get(i).layoutTag.setVisibility(View.VISIBLE);
                itemList.get(i).tvMovieName.setVisibility(View.GONE);
            }
            else {
                itemList.get(i).layoutTag.setVisibility(View.GONE);
                itemList.get(i).tvMovieName.setVisibility(View.VISIBLE);
            }
        }
    }

    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if(view.getTag() == null) {
                return;
            }
            updatePageFocus(view, hasFocus);
        }
    };

    /**
     * Runs for every row on each focus change. Only the row whose focused child is the given view
     * gets the selected border and a column; all other rows are reset to the plain border and
     * focusIndex 0. On focus loss no row matches, so every row is cleared and the listener gets
     * column 0.
     */
    private void updatePageFocus(View view, boolean hasFocus) {
        int column = 0;
        for(int i = 0; i < itemList.size(); i++) {
            ViewHold vh = itemList.get(i);
            ViewGroup viewGroup = vh.root;
            ImageView ivBorder = vh.ivBorder;
            if(hasFocus && view.equals(viewGroup.getFocusedChild())) {
                ivBorder.setBackgroundResource(R.drawable.songlist_item_bg_selected);
                if(view.equals(vh.btnPlay)) {
                    vh.focusIndex = 1;
                    column = 1;
                }
                else if(view.equals(vh.btnSelect)) {
                    column = 2;
                    vh.focusIndex = 2;
                }
                else if(view.equals(vh.btnCollect) || view.equals(vh.btnDelete)) {
                    column = 3;
                    vh.focusIndex = 3;
                }
            }
            else {
                ivBorder.setBackgroundResource(R.drawable.songlist_item_bg_shape);
                vh.focusIndex = 0;
            }
        }
        if(onFocusedListener != null) {
            onFocusedListener.onFocused(view, hasFocus, column);
        }
    }

    /**
     * Index 7 is the eighth and last row, so this tells the caller that focus sits on the bottom
     * row.
     */
    public boolean isLastItemFocused() {
        return (getFocusedItemIndex() == 7);
    }

    /**
     * Returns the first row with a nonzero focusIndex, or -1 when no button on the page holds
     * focus.
     */
    public int getFocusedItemIndex() {
        for(int i = 0; i < itemList.size(); i++) {
            if(itemList.get(i).focusIndex != 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only the four buttons count; a row's root layout is not matched, although it also carries a
     * tag and click listener.
     */
    public boolean containsView(View view) {
        for(int i = 0; i < itemList.size(); i++) {
            ViewHold vh = itemList.get(i);
            if(view.equals(vh.btnPlay)) {
                return true;
            }
            if(view.equals(vh.btnSelect)) {
                return true;
            }
            if(view.equals(vh.btnCollect) || view.equals(vh.btnDelete)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indices outside 0..size-1 are ignored. Column 2 focuses select, column 3 focuses delete or
     * collect depending on the page, and any other column, including 0 and 1, focuses play.
     */
    public void requestFocus(int index, int column) {
        if (index < 0 || index >= itemList.size()) {
            return;
        }
        ViewHold viewHold = itemList.get(index);
        if (column == 2) {
            viewHold.btnSelect.requestFocus();
        }
        else if (column == 3) {
            if (MyViewManager.getInstance().getCurPageKey() == PageKeyEnum.PAGE_LOCAL_SONG_LIST) {
                viewHold.btnDelete.requestFocus();
            }
            else {
                viewHold.btnCollect.requestFocus();
            }
        }
        else {
            viewHold.btnPlay.requestFocus();
        }
    }

    public void setPageFocusable(boolean focusable) {
        for(int i = 0; i < 8; i++) {
            itemList.get(i).btnSelect.setFocusable(focusable);
            itemList.get(i).btnPlay.setFocusable(focusable);
            itemList.get(i).btnDelete.setFocusable(focusable);
            itemList.get(i).btnCollect.setFocusable(focusable);
        }
    }

    /**
     * A null list hides all rows and clears their songs. Otherwise rows take songs by position, so
     * a list of three fills rows 0 to 2 and hides rows 3 to 7, and songs beyond the eighth are not
     * shown.
     */
    public void updatePageData(List<SongInfo> list) {
        if(list == null) {
            for(int i = 0; i < 8; i++) {
                itemList.get(i).info = null;
                itemList.get(i).root.setVisibility(View.GONE);
            }

            return;
        }
        int size = list.size();
        for(int i = 0; i < 8; i++) {
            if(i < size) {
                itemList.get(i).info = list.get(i);
                itemList.get(i).root.setVisibility(View.VISIBLE);
            }
            else {
                itemList.get(i).info = null;
                itemList.get(i).root.setVisibility(View.GONE);
            }
        }
        refreshPageView();
    }

    /**
     * Redraws only rows that hold a song; hidden rows are left untouched.
     */
    public void refreshPageView() {
        for(int i = 0; i < 8; i++) {
            ViewHold viewHold = itemList.get(i);
            if(viewHold == null || viewHold.info == null) {
                continue;
            }
            refreshItemView(viewHold, viewHold.info, i);
        }
    }

    /**
     * Redraws every row whose song id equals songId, so a song listed twice is refreshed in both
     * rows; an id not on the page changes nothing.
     */
    public void refreshItemView(String songId) {
        for(int i = 0; i < 8; i++) {
            ViewHold viewHold = itemList.get(i);
            if(viewHold == null || viewHold.info == null) {
                continue;
            }
            if(TextUtils.equals(viewHold.info.getSongId(), songId)) {
                refreshItemView(viewHold, viewHold.info, i);
            }
        }
    }

    /**
     * Shows the row number before the name, so row index 0 reads "1 " followed by the song name.
     */
    private void refreshItemView(@NotNull ViewHold viewHold, @NotNull SongInfo info, int index) {
        viewHold.tvSongName.setText((index + 1) + " " + info.getSongName());
        viewHold.tvSingerName.setText(info.getSingerName());
        viewHold.tvMovieName.setText(info.getMovieName());

        // The download icon shows when song storage exists but the disk does not hold this song.
        // With no storage the icon stays hidden.
        boolean isDownSong = SongStorageManager.getInstance().isExists() && !DiskSongManager.getInstance().containsSong(info.getSongId());
        viewHold.ivDownsongStatus.setVisibility(isDownSong ? View.VISIBLE : View.GONE);

        // Reserve and playing indicators are set by refreshStatus, inherited from the base holder.
        refreshStatus(viewHold.tvReserve, viewHold.ivPlayingGif, info);

        // Tag fields are filled only in tag mode, and the score tag also needs recording support
        // enabled and a score flag on the song.
        if(isShowTag) {
            ResManager.getInstance().setTextViewVersion(viewHold.tvVersion, info.getVersion());
            ResManager.getInstance().setTextViewLanguage(viewHold.tvLanguage, info.getLanguage());
            if(AppConstants.System.SUPPORT_RECORD && info.isScore()) {
                viewHold.tvScore.setVisibility(View.VISIBLE);
            }
            else {
                viewHold.tvScore.setVisibility(View.GONE);
            }
        }
        else if(!TextUtils.isEmpty(info.getMovieName())) {
            // Wraps the text between the brackets in a font tag, so "《Title》" becomes "《<font
            // color='#aa3300'>Title</font>》", replacing the plain movie name set above.
            String movieName = info.getMovieName().replace("《", colorSongNote).replace("》", "</font>》");
            Spanned span = Html.fromHtml(movieName);
            viewHold.tvMovieName.setText(span);
        }
    }

    /**
     * One listener serves the root and all four buttons of every row. Select and root are told
     * apart by object identity, the other buttons by view id.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Drops a click that arrives too soon after the previous one, so a double press does
            // not add or play a song twice.
            if(OnclickUtil.isFastDoubleClick()) {
                return;
            }
            if(view.getTag() == null) {
                return;
            }
            int position = (int)view.getTag();
            // The tag range check keeps a stray tag from indexing past the eight rows.
            if (position >= 0 && position < 8) {
                ViewHold vh = itemList.get(position);
                SongInfo songInfo = vh.info;
                if(songInfo == null) {
                    KLog.e("该条目未设置歌曲数据. index = " + position);
                    return;
                }
                if(view.equals(vh.btnSelect) || view.equals(vh.root)) {
                    // When SelectSongList refuses the song, no event is posted and nothing is
                    // added.
                    if(!SelectSongList.getInstance().isAllowAddSong(songInfo.getSongId())) {
                        return;
                    }
                    // The event is posted before the song is added or played, so its receivers run
                    // first.
                    EventBusManager.post(new EventMsgSong(769, false));
                    SelectSongList.getInstance().addSong(songInfo);
                }
                else if(view.getId() == R.id.btn_delete) {
                    // The currently playing song cannot be deleted; a toast explains why and no
                    // dialog opens.
                    SongInfo playingSong = ControlCenter.getPlayingSong();
                    if(playingSong != null && TextUtils.equals(songInfo.getSongId(), playingSong.getSongId())) {
                        MyToast.getInstance().show(ResManager.getInstance().getString(R.string.dialog_delete_playing_song));
                        return;
                    }
                    // Songs in the free song list get a different warning text, but confirming
                    // either dialog runs the same delete call.
                    if(FreeSongList.getInstance().contains(songInfo.getSongId())) {
                        GeneralDialogManager.getInstance().show(ResManager.getInstance().getString(R.string.dialog_delete_free_song), new GeneralDialog.Callback() {
                            @Override
                            public void onConfirm() {
                                DiskSongManager.getInstance().deleteSongComplete(songInfo.getSongId(), true);
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
                    }
                    else {
                        GeneralDialogManager.getInstance().show(ResManager.getInstance().getString(R.string.dialog_delete_song), new GeneralDialog.Callback() {
                            @Override
                            public void onConfirm() {
                                DiskSongManager.getInstance().deleteSongComplete(songInfo.getSongId(), true);
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
                    }

                }
                else if(view.getId() == R.id.btn_collect) {
                    // Collects the song by id only; the row is not redrawn here.
                    CollectSongManager.getInstance().collectSong(songInfo.getSongId());
                }
                else if(view.getId() == R.id.btn_play) {
                    // Plays the song through SelectSongList instead of adding it to the queue,
                    // after the same event as the select path.
                    EventBusManager.post(new EventMsgSong(769, false));
                    SelectSongList.getInstance().playSong(songInfo);
                }
            }
        }
    };
}
