/*
 * Binds eight fixed singer tiles of a page layout to a list of SingerInfo, and turns a tile click
 * into a page event that opens that singer's song list. The constructor finds each tile's views by
 * the list_item0 to list_item7 ids and wires shared click and focus listeners. updatePageData then
 * assigns data, shows or hides tiles, and redraws names and round avatars. Focus changes recolor
 * the names, record the focused tile in each ViewHold's focusIndex, and are forwarded to the
 * OnFocusedListener; getFocusedItemIndex and isLastItemFocused read that record.
 */
package com.torvania.vod.view.fragment.singerlist;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.torvania.vod.R;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.eventbusmsg.EventMsgPage;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.SongQuery;
import com.torvania.vod.db.singer.SingerInfo;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.SingerImageManager;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.http.SStarSystemUtils;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.fragment.OnFocusedListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SingerListHolder {

    /**
     * One ViewHold per tile; its list position equals the N in list_itemN and the Integer tag set
     * on that tile's header.
     */
    private final List<ViewHold> itemList = new ArrayList<>();
    private final OnFocusedListener onFocusedListener;

    /**
     * Views of one tile plus the singer bound to it; info is null while the tile is hidden, and
     * focusIndex is 1 only while the header holds focus, otherwise 0.
     */
    static class ViewHold{
        public ViewGroup root = null;
        public ViewGroup layoutHeader = null;
        public ImageView ivHeader = null;
        public TextView tvName = null;

        public SingerInfo info = null;

        public int focusIndex = 0;
    }


    public SingerListHolder(View rootView, OnFocusedListener listener) {
        onFocusedListener = listener;
        List<Integer> layoutIdList = new ArrayList<>();
        layoutIdList.add(R.id.list_item0);
        layoutIdList.add(R.id.list_item1);
        layoutIdList.add(R.id.list_item2);
        layoutIdList.add(R.id.list_item3);
        layoutIdList.add(R.id.list_item4);
        layoutIdList.add(R.id.list_item5);
        layoutIdList.add(R.id.list_item6);
        layoutIdList.add(R.id.list_item7);

        // The list starts empty, so each pass adds a new ViewHold and the list always ends with
        // eight entries, even when a tile's layout is not found and its views stay null.
        for(int i = 0; i < 8; i++){
            ViewHold item;
            if(itemList.size() < 8){
                item = new ViewHold();
                itemList.add(item);
            }else{
                item = itemList.get(i);
            }

            RelativeLayout itemRoot = rootView.findViewById(layoutIdList.get(i));
            if(itemRoot == null){
                KLog.e("list_item null ===" + i);
                continue;
            }
            item.root = itemRoot;
            item.layoutHeader = itemRoot.findViewById(R.id.layout_header);
            item.ivHeader = itemRoot.findViewById(R.id.iv_header);
            item.tvName = itemRoot.findViewById(R.id.tv_name);

            // The tag lets the click handler map the header back to its index and is what the
            // focus listener checks; headers start unfocusable until setPageFocusable(true) is
            // called.
            item.layoutHeader.setTag(i);
            item.layoutHeader.setFocusable(false);
            item.layoutHeader.setOnClickListener(onClickListener);
            item.layoutHeader.setOnFocusChangeListener(onFocusChangeListener);
        }
    }


    /**
     * Only the header equal to v is marked, and only when focus is gained; every other tile, and
     * on focus loss every tile, gets the normal color and focusIndex 0. Example: focus moves to
     * tile 5, so tile 5 takes the select color and the listener gets (v, true, 5); on loss the
     * listener gets index 0.
     */
    private void updatePageFocus(View v, boolean hasFocus){
        int index = 0;
        for(int i = 0; i < itemList.size(); i++){
            ViewHold item = itemList.get(i);
            if(hasFocus && v.equals(item.layoutHeader)){
                item.tvName.setTextColor(ResManager.getInstance().getColor(R.color.colorSingerNameSelect));
                item.focusIndex = 1;
                index = i;
            }else{
                item.tvName.setTextColor(ResManager.getInstance().getColor(R.color.colorHomePrimary));
                item.focusIndex = 0;
            }
        }

        if(null != onFocusedListener)
            onFocusedListener.onFocused(v, hasFocus, index);
    }

    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(null == v.getTag()){
                return;
            }

            updatePageFocus(v, hasFocus);
        }
    };




    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if(OnclickUtil.isFastDoubleClick()) return;

            if(null == v.getTag()){
                return;
            }
            int index = (int)v.getTag();
            if(index < 0 || index >= 8) return;

            ViewHold item = itemList.get(index);

            SingerInfo info = item.info;
            if(null == info){
                KLog.e("该条目未设置歌星数据. index = " + index);
                return;
            }

            // The next page is titled with the singer's name and queries the song list URL
            // filtered by this singer's id as singer_id1.
            PageParams params = new PageParams();
            params.pageName = info.getSingerName();
            params.ltType = 1;
            params.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
            params.songQuery.singer_id1 = info.getSingerId();

            EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_SINGER_SONG_LIST, params));
        }
    };




    //是否是最后一排获得焦点
    public boolean isLastItemFocused(){
        // Indices 4 to 7 count as the last row; with no tile focused the index is -1 and the
        // result is false.
        int i = getFocusedItemIndex();
        return i >= 4 && i < 8;
    }

    public int getFocusedItemIndex(){
        int i = -1;
        // Returns the first tile whose focusIndex is set; the -1 start value is overwritten by the
        // loop.
        for(i = 0; i < itemList.size(); i++){
            ViewHold viewHold = itemList.get(i);
            if(viewHold.focusIndex != 0) return i;
        }
        return -1;
    }

    //设置可否获得焦点
    public void setPageFocusable(boolean focusable) {
        for (int i = 0; i < 8; ++i) {
            ViewHold item = itemList.get(i);
            item.layoutHeader.setFocusable(focusable);
        }
    }

    //判断是否包含该View
    public boolean containsView(View view) {
        for (int i = 0; i < itemList.size(); i++) {
            ViewHold item = itemList.get(i);
            if (view.equals(item.layoutHeader)) {
                return true;
            }
        }
        return false;
    }

    public void requestFocus(int index){
        // Out-of-range indices do nothing, and a hidden tile falls back to tile 0, so with three
        // singers requestFocus(6) focuses the first tile.
        if(index < 0 || index >= itemList.size()) return;

        ViewHold viewHold = itemList.get(index);
        if(viewHold.root.getVisibility() != View.VISIBLE){
            viewHold = itemList.get(0);
        }
        viewHold.layoutHeader.requestFocus();
    }


    /**
     * Example: a list of three singers binds tiles 0 to 2 and makes them visible, while tiles 3 to
     * 7 get null info and GONE; entries past the eighth are ignored. A null list hides every tile
     * and returns before any redraw.
     */
    public void updatePageData(List<SingerInfo> dataList){

        if(null == dataList){
            for(int i = 0; i < 8; i++){
                itemList.get(i).info = null;
                itemList.get(i).root.setVisibility(View.GONE);
            }
            return;
        }

        int size = dataList.size();
        for(int i = 0; i < 8; i++){

            if(i < size) {
                itemList.get(i).info = dataList.get(i);
                itemList.get(i).root.setVisibility(View.VISIBLE);
            }else {
                itemList.get(i).info = null;
                itemList.get(i).root.setVisibility(View.GONE);
            }

        }

        refreshPageView();
    }

    private void refreshPageView() {

        // Only tiles with bound info are redrawn; hidden tiles keep whatever text and image they
        // had.
        for (int i = 0; i < 8; i++) {
            ViewHold viewHold = itemList.get(i);
            if (null != viewHold) {
                SingerInfo info = viewHold.info;
                if (null != info) {
                    refreshItemView(viewHold, info, i);
                }
            }

        }

    }

    private void refreshItemView(@NotNull ViewHold viewHold, @NotNull SingerInfo info, int index) {
        // The label is the 1-based tile position followed by the name, so the singer at index 0
        // shows as "1 " plus the name.
        String name = (index+1) + " " + info.getSingerName();
        viewHold.tvName.setText(name);

        // 加载头像信息
        String url = SingerImageManager.getInstance().getSingerImage(info.getSingerId());
        loadHeaderImage(viewHold.ivHeader, url);
    }

    // 加载歌手头像
    private void loadHeaderImage(ImageView ivHeader, String imageUrl) {
        // Glide ties the request to the ImageView's context and shows the placeholder while
        // loading and the error drawable if loading fails. centerCrop then circleCrop yields a
        // round avatar, and the memory cache stays enabled.
        RequestBuilder<Drawable> builder = Glide.with(ivHeader.getContext())
                .load(imageUrl)
                .skipMemoryCache(false);

        builder.apply(new RequestOptions()
                .centerCrop()
                .circleCrop()
                .error(R.drawable.image_gexingdiange_singer_default)
                .placeholder(R.drawable.image_singer_list_default_header))
                .into(ivHeader);
    }
}
