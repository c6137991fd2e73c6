/*
 * Manages one page of the selected-song list: five item slots, each with song name, singer, tags
 * and play, priority and delete buttons. The constructor binds the slots to the songlist_item0..4
 * layouts, tags every slot view with its index, and attaches click and focus listeners.
 * updatePageData fills the slots from a song list and refreshItemView draws each one. Focus
 * changes mark the focused slot's border and button type and report them to the OnFocusedListener,
 * while clicks become play, priority or delete calls on SelectSongList.
 */
package com.torvania.vod.view.fragment.floatsreen;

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
import com.torvania.vod.view.fragment.OnFocusedListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/***
 * 已选歌曲列表页面管理类;
 */

public class FloatSelectedListHolder {
    /**
     * Holds one entry per item layout once the constructor has run; the index matches the item
     * layout and the tag of that slot's views.
     */
    private final List<ViewHold> itemList = new ArrayList<>();
    private final OnFocusedListener onFocusedListener;

    public FloatSelectedListHolder(View view, OnFocusedListener onFocusedListener) {
        this.onFocusedListener = onFocusedListener;
        List<Integer> items = new ArrayList<>();
        items.add(R.id.songlist_item0);
        items.add(R.id.songlist_item1);
        items.add(R.id.songlist_item2);
        items.add(R.id.songlist_item3);
        items.add(R.id.songlist_item4);
        for (int i = 0; i < 5; ++i) {
            ViewHold hold;
            if (itemList.size() < 5) {
                hold = new ViewHold();
                itemList.add(hold);
            } else {
                hold = itemList.get(i);
            }
            RelativeLayout mLayoutSlItem = view.findViewById(items.get(i));
            // A missing item layout is logged and skipped, which leaves that slot's views null.
            if (mLayoutSlItem == null) {
                KLog.e("songlist_item null ===" + i);
                continue;
            }
            hold.root = mLayoutSlItem;
            hold.ivBorder = mLayoutSlItem.findViewById(R.id.iv_focus);
            hold.tvSongName = mLayoutSlItem.findViewById(R.id.tv_song_name);
            hold.tvSingerName = mLayoutSlItem.findViewById(R.id.tv_singer_name);
            hold.layoutTag = mLayoutSlItem.findViewById(R.id.layout_tag);
            hold.tvLanguage = mLayoutSlItem.findViewById(R.id.tv_language);
            hold.tvVersion = mLayoutSlItem.findViewById(R.id.tv_version);
            hold.tvScore = mLayoutSlItem.findViewById(R.id.tv_score);
            hold.ivDownsongStatus = mLayoutSlItem.findViewById(R.id.iv_downsong_status);
            hold.btnPlay = mLayoutSlItem.findViewById(R.id.btn_play);
            hold.btnPriority = mLayoutSlItem.findViewById(R.id.btn_priority);
            hold.btnDelete = mLayoutSlItem.findViewById(R.id.btn_delete);
            // The click handler uses the slot index stored as the tag to find the slot.
            hold.root.setTag(i);
            hold.btnPlay.setTag(i);
            hold.btnDelete.setTag(i);
            hold.btnPriority.setTag(i);
            // Buttons start out unfocusable; the adapter's setFocusable turns them on only for the
            // current page.
            hold.btnPlay.setFocusable(false);
            hold.btnDelete.setFocusable(false);
            hold.btnPriority.setFocusable(false);
            hold.root.setOnClickListener(onClickListener);
            hold.btnPlay.setOnClickListener(onClickListener);
            hold.btnDelete.setOnClickListener(onClickListener);
            hold.btnPriority.setOnClickListener(onClickListener);
            hold.btnPlay.setOnFocusChangeListener(onFocusChangeListener);
            hold.btnDelete.setOnFocusChangeListener(onFocusChangeListener);
            hold.btnPriority.setOnFocusChangeListener(onFocusChangeListener);
        }
    }


    /**
     * 焦点监听器;
     */
    private View.OnFocusChangeListener onFocusChangeListener =
            new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (v.getTag() == null) {
                        return;
                    }
                    updatePageFocus(v, hasFocus);
                }
            };

    /**
     * 更新页面控件焦点边框、变量显示;
     */
    private void updatePageFocus(View v, boolean hasFocus) {
        int pFocusIndex = 0;
        // Every slot is visited. The slot whose root has v as its focused child gets the
        // highlighted border and a button type, and all other slots get the plain border and
        // focusIndex 0. For example, focus entering slot 2's delete button gives slot 2 type 3 and
        // reports (v, true, 3).
        for (int i = 0; i < itemList.size(); i++) {
            int resId;
            ViewHold hold = itemList.get(i);
            if (hasFocus && v.equals(hold.root.getFocusedChild())) {
                resId = R.drawable.songlist_item_mv_bg_selected;
                hold.ivBorder.setBackgroundResource(resId);
                if (v.equals(hold.btnPlay)) {
                    pFocusIndex = 1;
                    hold.focusIndex = 1;
                } else if (v.equals(hold.btnPriority)) {
                    pFocusIndex = 2;
                    hold.focusIndex = 2;
                } else if (v.equals(hold.btnDelete)) {
                    pFocusIndex = 3;
                    hold.focusIndex = 3;
                }
            } else {
                resId = R.drawable.songlist_item_mv_bg_shape;
                hold.ivBorder.setBackgroundResource(resId);
                hold.focusIndex = 0;
            }
        }

        // On focus loss no slot matches, so the listener gets type 0 with hasFocus false.
        if (null != onFocusedListener) {
            onFocusedListener.onFocused(v, hasFocus, pFocusIndex);
        }
    }


    /***
     * 当前页面中是否有最后一条条目获取焦点;
     */
    public boolean isLastItemFocused() {
        // Slot 4 is the last of the five slots; FloatSelectedList uses this check to move to the
        // next page on D-pad down.
        int nItem = this.getFocusedItemIndex();
        return nItem == 4;
    }

    /**
     * 获取当前页面中获取焦点的条目索引;
     *
     * @return -1：无条目获取焦点;
     * 其他: 获取焦点的条目索引;
     */
    public int getFocusedItemIndex() {
        int nPageFocus = -1;
        // Returns the first slot with a non-zero button type, or -1 when no slot is marked.
        for (int i = 0; i < itemList.size(); i++) {
            ViewHold hold = itemList.get(i);
            if (hold.focusIndex != 0) {
                nPageFocus = i;
                break;
            }
        }
        return nPageFocus;
    }

    /**
     * 设置页面控件是否可获取焦点;
     */
    public void setPageFocusable(boolean focusable) {
        for (int i = 0; i < 5; ++i) {
            itemList.get(i).btnPlay.setFocusable(focusable);
            itemList.get(i).btnPriority.setFocusable(focusable);
            itemList.get(i).btnDelete.setFocusable(focusable);
        }
    }

    /**
     * 判断当前页面是否包含某一控件;
     *
     * @param view: 控件;
     */
    public boolean containsView(View view) {
        for (int i = 0; i < itemList.size(); i++) {
            ViewHold hold = itemList.get(i);
            // Only the three buttons count; a slot's root or text views never match.
            if (view.equals(hold.btnPlay)) {
                return true;
            }
            if (view.equals(hold.btnPriority)) {
                return true;
            }
            if (view.equals(hold.btnDelete)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 激活页面控件焦点;
     *
     * @param focusIndex: 控件索引;
     * @param focusFlag:  控件类型标识;
     */
    public void requestFocus(int focusIndex, int focusFlag) {
        // An out-of-range slot index is ignored. Button type 2 selects priority, 3 selects delete,
        // and any other value, such as 0 or 1, selects the play button.
        if (focusIndex < 0 || focusIndex >= itemList.size()) {
            return;
        }
        ViewHold hold = itemList.get(focusIndex);
        if (focusFlag == 2) {
            hold.btnPriority.requestFocus();
        } else if (focusFlag == 3) {
            hold.btnDelete.requestFocus();
        } else {
            hold.btnPlay.requestFocus();
        }
    }

    /**
     * 更新页面数据;
     *
     * @param list: 页面数据集;
     */
    public void updatePageData(List<SongInfo> list) {
        // A null list hides all five slots and clears their songs without redrawing.
        if (null == list) {
            for (int i = 0; i < 5; ++i) {
                itemList.get(i).info = null;
                itemList.get(i).root.setVisibility(View.GONE);
            }
            return;
        }
        int nSongCnt = list.size();
        // Slots beyond the list size are hidden and cleared. For example, 3 songs show slots 0 to
        // 2 and hide 3 and 4, and any songs past the fifth are not shown.
        for (int i = 0; i < 5; ++i) {
            if (i < nSongCnt) {
                itemList.get(i).info = list.get(i);
                itemList.get(i).root.setVisibility(View.VISIBLE);
            } else {
                itemList.get(i).info = null;
                itemList.get(i).root.setVisibility(View.GONE);
            }
        }
        this.refreshPageView();
    }

    /**
     * 刷新页面数据显示;
     */
    public void refreshPageView() {
        for (int i = 0; i < 5; ++i) {
            ViewHold hold = itemList.get(i);
            if (null == hold) {
                continue;
            }

            // Slots without a song are skipped, so hidden slots keep their old text.
            if (null == hold.info) {
                continue;
            }
            refreshItemView(hold, hold.info, i);
        }
    }

    /**
     * 刷新单个条目的页面显示;
     *
     * @param hold;       条目缓存;
     * @param info;       条目歌曲信息;
     * @param nItemIndex; 条目索引号;
     */
    private void refreshItemView(@NotNull ViewHold hold, @NotNull SongInfo info, int nItemIndex) {
        // The number is the slot position on this page, not in the whole list, so the first item
        // of every page reads "1 ...".
        String strTitle = (nItemIndex + 1) + " " + info.getSongName();
        hold.tvSongName.setText(strTitle);
        hold.tvSingerName.setText(info.getSingerName());
        // The download-status icon shows when SongStorageManager reports that storage exists and
        // DiskSongManager does not hold the song id.
        hold.ivDownsongStatus.setVisibility(SongStorageManager.getInstance().isExists() && !DiskSongManager.getInstance().containsSong(info.getSongId()) ? View.VISIBLE : View.GONE);
        ResManager.getInstance().setTextViewVersion(hold.tvVersion, info.getVersion());
        ResManager.getInstance().setTextViewLanguage(hold.tvLanguage, info.getLanguage());
        // The score label needs both the app-wide record support flag and a song that supports
        // scoring.
        if (AppConstants.System.SUPPORT_RECORD && info.isScore()) {
            hold.tvScore.setVisibility(View.VISIBLE);
        } else {
            hold.tvScore.setVisibility(View.GONE);
        }
    }


    /**
     * 按键监听器;
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            if (view.getTag() == null) {
                return;
            }
            // The tag set in the constructor gives the slot index; values outside 0 to 4 are
            // ignored.
            int nItemIndex = (int) view.getTag();
            if (nItemIndex < 0 || nItemIndex >= 5) {
                return;
            }
            final ViewHold hold = itemList.get(nItemIndex);
            SongInfo info = hold.info;
            if (info == null) {
                KLog.e("该条目未设置歌曲数据. index = " + nItemIndex);
                return;
            }
            // Only the three buttons act; a click on the slot's root view matches none of them and
            // does nothing.
            if (view.equals(hold.btnPlay)) {
                SelectSongList.getInstance().playSong(info);
            } else if (view.equals(hold.btnPriority)) {
                SelectSongList.getInstance().prioritySong(info);
            } else if (view.equals(hold.btnDelete)) {
                // Deletion goes by song id, while play and priority pass the whole SongInfo.
                SelectSongList.getInstance().deleteSong(info.getSongId());
            }
        }
    };


    /***
     * 页面中条目界面组;
     */
    static class ViewHold {
        /**
         * The slot's item layout. It is tagged with the slot index and is visible only while the
         * slot has a song.
         */
        public ViewGroup root = null;
        public ViewGroup layoutTag = null;
        public TextView tvLanguage = null;
        public TextView tvVersion = null;
        public TextView tvScore = null;
        public Button btnPlay = null;
        public Button btnPriority = null;
        public Button btnDelete = null;
        public TextView tvSingerName = null;
        public TextView tvSongName = null;
        public ImageView ivBorder = null;
        public ImageView ivDownsongStatus = null;
        /**
         * The song shown in the slot, or null when the slot is empty; the click handler does
         * nothing when it is null.
         */
        public SongInfo info = null;
        /**
         * The button type that has focus in this slot: 0 none, 1 play, 2 priority, 3 delete.
         */
        public int focusIndex = 0;
    }

}
