/*
 * Binds twelve fixed item slots of one grid page, each a RelativeLayout found by id in the given
 * root view and tagged with its slot number. updatePageData fills slots from a list of ElderInfo
 * entries and hides the rest. A click turns the slot's entry into a song-list query and posts an
 * event to open that page. Focus changes keep a per-slot flag that the adapter reads through
 * getFocusedItemIndex and isLastItemFocused, and are passed on to the OnFocusedListener.
 */
package com.torvania.vod.view.fragment.elderlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvania.vod.R;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.eventbusmsg.EventMsgPage;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.SongQuery;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.http.SStarSystemUtils;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.fragment.OnFocusedListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ElderListHolder {
    /**
     * Always holds twelve ViewHold entries in resource-id order; a slot whose view was not found
     * keeps null views.
     */
    private final List<ViewHold> itemList = new ArrayList<>();
    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getTag() == null) {
                return;
            }
            setViewFocus(v, hasFocus);
        }
    };
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rapid repeated clicks are dropped. The slot number stored as the view's tag then
            // selects the entry, and tags outside 0 to 11 are ignored.
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            if (v.getTag() == null) {
                return;
            }
            int index = (int) v.getTag();
            if (index < 0 || index >= 12) {
                return;
            }
            ViewHold item = itemList.get(index);
            ElderInfo info = item.info;
            // A slot with no bound entry has nothing to query, so the click is logged and dropped.
            if (info == null) {
                KLog.e("该条目未设置数据. index = " + index);
                return;
            }

            // The entry's string resource becomes the new page's title. Its string fields go into
            // the query, with song_type going to classify, song_theme to theme and new_song_theme
            // to variety.
            PageParams pageParams = new PageParams();
            pageParams.pageName = ResManager.getInstance().getString(info.stringId);
            pageParams.ltType = 1;
            pageParams.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
            pageParams.songQuery.language = info.language;
            pageParams.songQuery.type = info.type;
            pageParams.songQuery.classify = info.song_type;
            pageParams.songQuery.theme = info.song_theme;
            pageParams.songQuery.variety = info.new_song_theme;

            EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_ELDER_SONG_LIST, pageParams));
        }
    };
    private final OnFocusedListener onFocusedListener;

    public ElderListHolder(View v, OnFocusedListener onFocusedListener) {
        this.onFocusedListener = onFocusedListener;
        List<Integer> resIdList = new ArrayList<>();
        resIdList.add(R.id.list_item0);
        resIdList.add(R.id.list_item1);
        resIdList.add(R.id.list_item2);
        resIdList.add(R.id.list_item3);
        resIdList.add(R.id.list_item4);
        resIdList.add(R.id.list_item5);
        resIdList.add(R.id.list_item6);
        resIdList.add(R.id.list_item7);
        resIdList.add(R.id.list_item8);
        resIdList.add(R.id.list_item9);
        resIdList.add(R.id.list_item10);
        resIdList.add(R.id.list_item11);
        for (int i = 0; i < 12; i++) {
            ViewHold item;
            if (itemList.size() < 12) {
                item = new ViewHold();
                itemList.add(item);
            } else {
                item = itemList.get(i);
            }

            // A missing slot view is logged and skipped, and its ViewHold keeps null views.
            RelativeLayout view = v.findViewById(resIdList.get(i));
            if (view == null) {
                KLog.e("list_item null ===" + i);
                continue;
            }
            item.root = view;
            item.tvName = view.findViewById(R.id.tv_name);
            item.ivHeader = view.findViewById(R.id.iv_header);

            // The tag is the slot number the click listener reads back; slots start non-focusable
            // until setPageFocusable enables them.
            view.setTag(i);
            view.setFocusable(false);
            view.setOnClickListener(onClickListener);
            view.setOnFocusChangeListener(onFocusChangeListener);
        }
    }

    /**
     * Rewrites every slot's flag so that at most one is set. If slot 5 gains focus, its flag
     * becomes 1, all others become 0, and the listener gets index 5. On a loss of focus all flags
     * are cleared and the listener is given index 0, not the slot that lost focus.
     */
    private void setViewFocus(View v, boolean hasFocus) {
        int focusIndex = 0;
        for (int index = 0; index < itemList.size(); index++) {
            ViewHold viewItem = itemList.get(index);
            if (hasFocus && v.equals(viewItem.root)) {
                viewItem.focusIndex = 1;
                focusIndex = index;
            } else {
                viewItem.focusIndex = 0;
            }
        }

        if (onFocusedListener != null) {
            onFocusedListener.onFocused(v, hasFocus, focusIndex);
        }
    }

    /**
     * True when the focused slot is one of 8 through 11, the last four of the twelve; the -1
     * returned for no focus falls outside that range.
     */
    public boolean isLastItemFocused() {
        int index = getFocusedItemIndex();
        return index >= 8 && index < 12;
    }

    public int getFocusedItemIndex() {
        for (int index = 0; index < itemList.size(); index++) {
            ViewHold viewItem = itemList.get(index);
            if (viewItem.focusIndex != 0) {
                return index;
            }
        }
        return -1;
    }

    public void setPageFocusable(boolean focusable) {
        for (int index = 0; index < 12; index++) {
            ViewHold viewItem = itemList.get(index);
            viewItem.root.setFocusable(focusable);
        }
    }

    public boolean containsView(View who) {
        for (int index = 0; index < itemList.size(); index++) {
            ViewHold viewItem = itemList.get(index);
            if (who.equals(viewItem.root)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indices outside the list are ignored. A hidden slot falls back to slot 0, so on a page bound
     * with 5 entries, requestFocus(9) focuses slot 0.
     */
    public void requestFocus(int index) {
        if (index < 0 || index >= itemList.size()) {
            return;
        }
        ViewHold viewItem = itemList.get(index);
        if (viewItem.root.getVisibility() != View.VISIBLE) {
            viewItem = itemList.get(0);
        }
        viewItem.root.requestFocus();
    }

    /**
     * A null list hides and clears every slot. Otherwise the first count slots are shown and
     * bound, and the rest are hidden with their entry cleared: 5 entries show slots 0 to 4 and
     * hide 5 to 11, and any entries past the twelfth are not shown.
     */
    public void updatePageData(List<ElderInfo> dataList) {
        if (dataList == null) {
            for (int i = 0; i < 12; i++) {
                itemList.get(i).info = null;
                itemList.get(i).root.setVisibility(View.GONE);
            }
            return;
        }

        int count = dataList.size();
        for (int i = 0; i < 12; i++) {
            if (i < count) {
                itemList.get(i).info = dataList.get(i);
                itemList.get(i).root.setVisibility(View.VISIBLE);

                refreshItemView(itemList.get(i), itemList.get(i).info, i);
            } else {
                itemList.get(i).info = null;
                itemList.get(i).root.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebinds every slot that still has an entry and leaves empty slots alone.
     */
    private void refreshPageView() {
        for (int index = 0; index < 12; index++) {
            ViewHold viewItem = itemList.get(index);
            if (viewItem == null) {
                continue;
            }
            if (viewItem.info != null) {
                refreshItemView(viewItem, viewItem.info, index);
            }
        }
    }

    /**
     * stringId sets the label text, and thumbId becomes the header image's background.
     */
    private void refreshItemView(@NotNull final ViewHold item, @NotNull final ElderInfo info,
                                 final int index) {
        item.tvName.setText(info.stringId);
        item.ivHeader.setBackgroundResource(info.thumbId);
    }

    static class ViewHold {
        public ViewGroup root = null;
        public ImageView ivHeader = null;
        public TextView tvName = null;
        public ElderInfo info = null;
        /**
         * A flag, not an index: 1 while this slot holds focus, 0 otherwise.
         */
        public int focusIndex = 0;
    }

    /**
     * One grid entry, holding resource ids for its label and image plus the query values passed on
     * when it is clicked.
     */
    static class ElderInfo {
        public String tag = "";
        public int thumbId = 0;
        public int stringId = 0;
        public String language = "";
        public String type = "";
        public String song_type = "";
        public String song_theme = "";
        public String new_song_theme = "";
    }
}
