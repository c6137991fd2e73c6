/*
 * Binds the twelve fixed tile slots of one theme page to ThemeInfo entries and handles their focus
 * and clicks. The constructor looks up each slot's views, tags each header group with its slot
 * index and hooks shared click and focus listeners onto it. updatePageData shows one slot per
 * entry and hides the rest. Focus changes recolor the names, mark the focused slot and report it
 * to the OnFocusedListener. A click turns the slot's ThemeInfo into a song-list query and posts a
 * page-open event on the event bus.
 */
package com.torvania.vod.view.fragment.themelist;

import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torvania.vod.R;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.eventbusmsg.EventMsgPage;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.SongQuery;
import com.torvania.vod.db.trendlist.ThemeInfo;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.http.SStarSystemUtils;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.fragment.OnFocusedListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ThemeListHolder {

    /**
     * Told of every focus gain or loss along with a slot index; when null, these reports are
     * dropped.
     */
    private final OnFocusedListener onFocusedListener;
    /**
     * One holder per slot, in the same order as the list_item ids; the constructor fills it to
     * twelve and the other methods index it 0..11 directly.
     */
    private final List<ViewHold> itemList = new ArrayList<>();

    public ThemeListHolder(View view, OnFocusedListener onFocusedListener) {
        this.onFocusedListener = onFocusedListener;

        // Slot ids in display order; a slot's position here becomes its view tag, its focus index
        // and its data index.
        List<Integer> itemIdList = new ArrayList<>();
        itemIdList.add(R.id.list_item0);
        itemIdList.add(R.id.list_item1);
        itemIdList.add(R.id.list_item2);
        itemIdList.add(R.id.list_item3);
        itemIdList.add(R.id.list_item4);
        itemIdList.add(R.id.list_item5);
        itemIdList.add(R.id.list_item6);
        itemIdList.add(R.id.list_item7);
        itemIdList.add(R.id.list_item8);
        itemIdList.add(R.id.list_item9);
        itemIdList.add(R.id.list_item10);
        itemIdList.add(R.id.list_item11);

        RelativeLayout relaRoot = null;
        for (int i = 0; i < 12; i++) {
            ViewHold holder;
            // itemList starts empty, so during construction every pass takes this branch and adds
            // a fresh holder.
            if (itemList.size() < 12) {
                holder = new ViewHold();
                itemList.add(holder);
            } else {
                holder = itemList.get(i);
            }

            relaRoot = (RelativeLayout) view.findViewById(itemIdList.get(i));
            // A missing slot is logged and skipped, and its holder keeps null views.
            if (relaRoot == null) {
                KLog.e("list_item null ===" + i);
                continue;
            }
            holder.root = relaRoot;
            holder.layoutHeader = (ViewGroup) relaRoot.findViewById(R.id.layout_header);
            holder.tvName = (TextView) relaRoot.findViewById(R.id.tv_name);
            holder.ivHeader = (ImageView) relaRoot.findViewById(R.id.iv_header);
            // The tag carries the slot index for the click handler; headers stay unfocusable until
            // setPageFocusable(true) is called.
            holder.layoutHeader.setTag(i);
            holder.layoutHeader.setFocusable(false);
            holder.layoutHeader.setOnClickListener(onClickListener);
            holder.layoutHeader.setOnFocusChangeListener(onFocusChangeListener);
        }
    }

    /**
     * Shared by all twelve headers; a view without a tag is ignored.
     */
    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            Object object = view.getTag();
            if (object == null) {
                return;
            }
            updatePageFocus(view, b);
        }
    };

    /**
     * 更新焦点
     */
    private void updatePageFocus(View v, boolean hasFocus) {
        // Resets every slot, then marks only the one whose header is v, and only when it gained
        // focus. Example: focus moves to slot 7, so slot 7 gets the select color and focusIndex 1,
        // every other slot reverts, and the listener receives 7. On a focus loss no slot matches
        // and the listener receives 0.
        int focusIndex = 0;
        for (int i = 0; i < itemList.size(); i++) {
            ViewHold viewHold = itemList.get(i);
            if (hasFocus && v.equals(viewHold.layoutHeader)) {
                viewHold.tvName.setTextColor(ResManager.getInstance().getColor(R.color.colorSingerNameSelect));
                focusIndex = i;
                viewHold.focusIndex = 1;
            } else {
                viewHold.tvName.setTextColor(ResManager.getInstance().getColor(R.color.colorHomePrimary));
                viewHold.focusIndex = 0;
            }
        }
        if (onFocusedListener != null) {
            onFocusedListener.onFocused(v, hasFocus, focusIndex);
        }
    }

    /**
     * 焦点是否在后六项中
     */
    public boolean isLastItemFocused() {
        // Slots 6 to 11 make up the second half of the page; -1 (nothing focused) yields false.
        int index = getFocusedItemIndex();
        return index >= 6 && index < 12;
    }

    public int getFocusedItemIndex() {
        // Returns the first slot whose focusIndex flag is set, or -1 when none is set.
        for (int i = 0; i < itemList.size(); i++) {
            ViewHold viewHold = itemList.get(i);
            if (viewHold.focusIndex != 0) {
                return i;
            }
        }
        return -1;
    }

    public void setPageFocusable(boolean isFocusable) {
        // Applies to all twelve slots, hidden ones included.
        for (int i = 0; i < 12; i++) {
            itemList.get(i).layoutHeader.setFocusable(isFocusable);
        }
    }

    public boolean containsView(View view) {
        // Only header groups are matched; a slot root or a child view returns false.
        for (int i = 0; i < itemList.size(); i++) {
            if (view.equals(itemList.get(i).layoutHeader)) {
                return true;
            }
        }
        return false;
    }

    public void requestFocus(int itemIndex) {
        if (itemIndex < 0 || itemIndex >= itemList.size()) {
            return;
        }
        // Example: with four themes loaded, a request for slot 9 finds it GONE and focuses slot 0
        // instead.
        ViewHold itemHolder = itemList.get(itemIndex);
        // 目标项不可见时回到第一项
        if (itemHolder.root.getVisibility() != View.VISIBLE) {
            itemHolder = itemList.get(0);
        }
        itemHolder.layoutHeader.requestFocus();
    }


    public void updatePageData(List<ThemeInfo> list) {
        // A null list hides every slot and clears its data.
        if (list == null) {
            for (int i = 0; i < 12; i++) {
                itemList.get(i).info = null;
                itemList.get(i).root.setVisibility(View.GONE);
            }
            return;
        }

        int size = list.size();
        // Example: five entries fill slots 0-4 and make them visible, while slots 5-11 lose their
        // info and are hidden. Entries past the twelfth are never shown.
        for (int i = 0; i < 12; i++) {
            if (i < size) {
                itemList.get(i).info = list.get(i);
                itemList.get(i).root.setVisibility(View.VISIBLE);
                refreshItemView(itemList.get(i), itemList.get(i).info, i);
            } else {
                itemList.get(i).info = null;
                itemList.get(i).root.setVisibility(View.GONE);
            }
        }
    }

    private void refreshPageView() {
        ViewHold holder;
        ThemeInfo themeInfo;
        // Re-renders only the slots that currently hold data.
        for (int i = 0; i < 12; i++) {
            holder = itemList.get(i);
            if (holder == null
                    || holder.info == null) {
                continue;
            }
            themeInfo = holder.info;
            refreshItemView(holder, themeInfo, i);
        }
    }

    private void refreshItemView(@NotNull ViewHold itemHolder, @NotNull ThemeInfo info, int index) {
        // A non-empty URL takes priority over a drawable id. With neither, the image view keeps
        // whatever it showed before.
        itemHolder.tvName.setText(info.getName());
        if (!TextUtils.isEmpty(info.getMediaid().getUrl())) {
            loadHeaderImage(itemList.get(index).ivHeader, info.getMediaid().getUrl());
        } else if (info.getMediaid().getImageId() != 0) {
            loadHeaderImage(itemList.get(index).ivHeader, info.getMediaid().getImageId());
        }
    }

    private void loadHeaderImage(ImageView ivHeader, String path) {
        // Glide crops the image to fill the view, then to a circle. It shows the placeholder while
        // loading and the error drawable if the load fails.
        Glide.with(ivHeader.getContext())
                .load(path)
                .apply(new RequestOptions()
                        .centerCrop()
                        .circleCrop()
                        .error(R.drawable.image_gexingdiange_singer_default)
                        .placeholder(R.drawable.image_singer_list_default_header))
                .into(ivHeader);
    }

    /**
     * Same request as the path overload, but for a bundled drawable.
     */
    private void loadHeaderImage(ImageView ivHeader, @DrawableRes int resId) {
        Glide.with(ivHeader.getContext())
                .load(resId)
                .apply(new RequestOptions()
                        .centerCrop()
                        .circleCrop()
                        .error(R.drawable.image_gexingdiange_singer_default)
                        .placeholder(R.drawable.image_singer_list_default_header))
                .into(ivHeader);
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rapid repeat clicks are dropped before any lookup.
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            Object object = v.getTag();
            if (object == null) {
                return;
            }
            // The tag is the slot index set in the constructor; values outside 0..11 are rejected.
            int index = (int) object;
            if (index < 0 || index >= 12) {
                return;
            }
            ViewHold viewHold = itemList.get(index);
            ThemeInfo info = viewHold.info;
            // Slots cleared by updatePageData have null info, so a click on them opens nothing.
            if (info == null) {
                KLog.e("该条目未设置主题数据. index = " + index);
                return;
            }

            PageParams params = new PageParams();
            params.pageName = info.getName();
            params.ltType = 1;
            params.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
            // fieldname picks which query filter receives the code: language, ballad, or theme for
            // any other value, including null.
            if (TextUtils.equals(info.getFieldname(), "language")) {
                params.songQuery.language = info.getCode();
            } else if (TextUtils.equals(info.getFieldname(), "ballad")) {
                params.songQuery.ballad = info.getCode();
            } else {
                params.songQuery.theme = info.getCode();
            }
            // This holder only posts the page key and params; opening the page is left to
            // subscribers of EventMsgPage.
            EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_THEME_SONG_LIST, params));
        }
    };


    /**
     * Per-slot state: the views found in the constructor, the bound ThemeInfo (null when the slot
     * is hidden or was never filled), and focusIndex, which is 1 while the header holds focus and
     * 0 otherwise.
     */
    static class ViewHold {
        public ViewGroup root = null;
        public ViewGroup layoutHeader = null;
        public ImageView ivHeader = null;
        public TextView tvName = null;
        public ThemeInfo info = null;
        public int focusIndex = 0;
    }
}
