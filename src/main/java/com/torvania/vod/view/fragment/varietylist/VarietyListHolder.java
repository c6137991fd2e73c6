/*
 * Binds the twelve fixed slots of one page layout, list_item0 through list_item11, to VarietyInfo
 * entries, showing each name and a circular image loaded with Glide. Each slot's layoutHeader
 * carries its slot index as a tag, which links the shared focus and click listeners back to
 * itemList. A focus change recolors every name, keeps at most one slot marked as focused, and
 * reports to the OnFocusedListener. A click on a filled slot posts a page event that opens that
 * entry's song list.
 */
package com.torvania.vod.view.fragment.varietylist;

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
import com.torvania.vod.db.trendlist.VarietyInfo;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.http.SStarSystemUtils;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.fragment.OnFocusedListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class VarietyListHolder {

    /**
     * Index in this list equals the slot number and the tag stored on the slot's layoutHeader.
     */
    private final List<ViewHold> itemList = new ArrayList<>();
    private final OnFocusedListener onFocusedListener;

    public VarietyListHolder(View view, OnFocusedListener listener) {
        onFocusedListener = listener;

        List<Integer> mIdList = new ArrayList<>();
        mIdList.add(R.id.list_item0);
        mIdList.add(R.id.list_item1);
        mIdList.add(R.id.list_item2);
        mIdList.add(R.id.list_item3);
        mIdList.add(R.id.list_item4);
        mIdList.add(R.id.list_item5);
        mIdList.add(R.id.list_item6);
        mIdList.add(R.id.list_item7);
        mIdList.add(R.id.list_item8);
        mIdList.add(R.id.list_item9);
        mIdList.add(R.id.list_item10);
        mIdList.add(R.id.list_item11);

        // A new holder starts with an empty list, so each of the twelve slots gets a new ViewHold.
        // A slot whose view is not in the layout is logged and keeps its null fields.
        for (int i = 0; i < 12; i++) {
            ViewHold viewHold;
            if (itemList.size() < 12) {
                viewHold = new ViewHold();
                itemList.add(viewHold);
            } else {
                viewHold = itemList.get(i);
            }

            RelativeLayout itemView = view.findViewById(mIdList.get(i));
            if (itemView == null) {
                KLog.e("list_item null ===" + i);
            } else {
                viewHold.root = itemView;
                viewHold.layoutHeader = itemView.findViewById(R.id.layout_header);
                viewHold.tvName = itemView.findViewById(R.id.tv_name);
                viewHold.ivHeader = itemView.findViewById(R.id.iv_header);

                // The click listener reads this index back, and the focus listener skips views
                // without a tag.
                viewHold.layoutHeader.setTag(i);
                // Slots cannot take focus until setPageFocusable(true) is called.
                viewHold.layoutHeader.setFocusable(false);
                viewHold.layoutHeader.setOnClickListener(onClickListener);
                viewHold.layoutHeader.setOnFocusChangeListener(onFocusChangeListener);
            }
        }
    }

    /*
     *==============================================================================================
     * PageAction
     *==============================================================================================
     * */

    private void updatePageFocus(View view, boolean hasFocus) {
        // Starts at 0, so the listener receives 0 both when slot 0 gains focus and when focus is
        // lost. Only the slot matching the view while hasFocus is true is highlighted, and all
        // other slots are reset.
        int focusIndex = 0;
        for (int i = 0; i < itemList.size(); i++) {
            ViewHold hold = itemList.get(i);
            if (hasFocus && view.equals(hold.layoutHeader)) {
                hold.tvName.setTextColor(ResManager.getInstance().getColor(R.color.colorSingerNameSelect));
                hold.focusIndex = 1;
                focusIndex = i;
            } else {
                hold.tvName.setTextColor(ResManager.getInstance().getColor(R.color.colorHomePrimary));
                hold.focusIndex = 0;
            }
        }

        if (onFocusedListener != null) onFocusedListener.onFocused(view, hasFocus, focusIndex);
    }

    public boolean isLastItemFocused() {
        int focusIndex = getFocusedItemIndex();
        // True for slots 6 to 11, the second half of the twelve; false when no slot is focused
        // (-1).
        return (focusIndex >= 6 && focusIndex < 12);
    }

    /**
     * Returns the first slot whose focusIndex is not 0, or -1 when none is.
     */
    public int getFocusedItemIndex() {
        for (int i = 0; i < itemList.size(); i++) {
            ViewHold locHolder = itemList.get(i);
            if (locHolder.focusIndex != 0) {
                return i;
            }
        }
        return -1;
    }

    public void setPageFocusable(boolean isFocusable) {
        for (int i = 0; i < 12; i++) {
            ViewHold viewHold = itemList.get(i);
            viewHold.layoutHeader.setFocusable(isFocusable);
        }
    }

    /**
     * Matches only the slots' layoutHeader views, which are the views that take focus and clicks,
     * not the root views.
     */
    public boolean containsView(View view) {
        for (int i = 0; i < itemList.size(); i++) {
            ViewHold holder = itemList.get(i);
            if (view.equals(holder.layoutHeader)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An index outside 0 to 11 is ignored. A hidden slot falls back to slot 0: on a last page with
     * 4 entries, requestFocus(5) focuses slot 0.
     */
    public void requestFocus(int index) {
        if (index >= 0 && index < itemList.size()) {
            ViewHold viewHold = itemList.get(index);
            if (viewHold.root.getVisibility() != View.VISIBLE) {
                viewHold = itemList.get(0);
            }
            viewHold.layoutHeader.requestFocus();
        }
    }

    /*
     *==============================================================================================
     * AdapterAction
     *==============================================================================================
     * */

    public void updatePageData(List<VarietyInfo> dataList) {
        // Null clears and hides every slot. Otherwise the first size slots are filled and shown,
        // and the rest are cleared and hidden. For example, 7 entries show slots 0 to 6 and hide 7
        // to 11; entries past twelve are not shown.
        if (dataList == null) {
            for (int i = 0; i < 12; i++) {
                itemList.get(i).info = null;
                itemList.get(i).root.setVisibility(View.GONE);
            }
        } else {
            int size = dataList.size();
            for (int i = 0; i < 12; i++) {
                if (i < size) {
                    itemList.get(i).info = dataList.get(i);
                    itemList.get(i).root.setVisibility(View.VISIBLE);
                    refreshItemView(itemList.get(i), itemList.get(i).info, i);
                } else {
                    itemList.get(i).info = null;
                    itemList.get(i).root.setVisibility(View.GONE);
                }
            }
        }
    }

    private void refreshPageView() {
        for (int i = 0; i < 12; i++) {
            ViewHold holder = itemList.get(i);
            if (holder != null) {
                VarietyInfo info = holder.info;
                if (info != null) {
                    refreshItemView(holder, info, i);
                }
            }
        }
    }

    private void refreshItemView(@NotNull ViewHold holder, @NotNull VarietyInfo info, int position) {
        holder.tvName.setText(info.getName());
        // The image view is taken from itemList by position, which is the same holder that
        // updatePageData passes in.
        loadHeaderImage(itemList.get(position).ivHeader, info.getMediaid().getUrl());
    }

    private void loadHeaderImage(ImageView view, String url) {
        // The image is cropped to a circle. One drawable is shown while it loads and another if
        // loading fails.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .circleCrop()
                .error(R.drawable.image_gexingdiange_singer_default)
                .placeholder(R.drawable.image_singer_list_default_header);
        Glide.with(view.getContext()).load(url).apply(requestOptions).into(view);
    }

    /*
     *==============================================================================================
     * class ViewHold
     *==============================================================================================
     * */

    static class ViewHold {
        public ViewGroup root = null;
        public ViewGroup layoutHeader = null;
        public ImageView ivHeader = null;
        public TextView tvName = null;
        public VarietyInfo info = null;
        public int focusIndex = 0;
    }

    /*
     *==============================================================================================
     * OnFocusChangeListener
     *==============================================================================================
     * */

    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Object obj = v.getTag();
            // Views without a slot tag do not change the highlight.
            if (obj == null) {
                return;
            }
            updatePageFocus(v, hasFocus);
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (OnclickUtil.isFastDoubleClick()) return;

            Object object = v.getTag();
            if (object == null) {
                return;
            }
            int index = (Integer) v.getTag();
            // The tag must be a slot index from 0 to 11, matching the size of itemList.
            if (index < 0 || index >= 12) {
                return;
            }

            VarietyInfo info = itemList.get(index).info;
            // A hidden slot has no entry, so a click on it only logs.
            if (info == null) {
                KLog.e("该条目未设置主题数据. index = " + index);
                return;
            }

            // Builds the same song-list parameters as the fragment's voice selection: the entry's
            // name as page title and its code as the query's variety.
            PageParams params = new PageParams();
            params.pageName = info.getName();
            params.ltType = 1;
            params.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
            params.songQuery.variety = info.getCode();
            EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_VARIETY_SONG_LIST, params));
        }
    };
}
