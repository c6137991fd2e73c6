/*
 * Shows the list of selected songs as pages of 8 in a pager, with an empty-result view when there
 * are none. The views and the pager with its adapter are built once in onCreateView; each time the
 * fragment becomes visible it resets, redraws the title, recounts songs, and restores focus from
 * the remembered focusView and focusFlag in pageParams. Buttons, a remote-key message and voice
 * commands keep pageParams.nCurPage in step with the pager by changing it before scrolling, while
 * the page-change listener updates the "current / total" label. Song-change events re-query the
 * list, and voice commands play, delete or move to the top a song picked by its index on the
 * current page.
 */
package com.torvania.vod.view.fragment.selectedlist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvania.vod.R;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.data.eventbusmsg.EventMsgPage;
import com.torvania.vod.data.eventbusmsg.EventMsgSong;
import com.torvania.vod.data.eventbusmsg.EventMsgVoiceCmd;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.QrcodeUtil;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseBottomFragment;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.custom.viewpager.MyLtViewPager;
import com.torvania.vod.view.fragment.floatsreen.FloatVideoWindow;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * FileName: SelectedListFragment.java   
 * Description: 已选歌曲列表
 * 
 */
public class SelectedListFragment extends BaseBottomFragment {

	private Context mContext = null;
	private View mView = null;
	private LinearLayout ltPageTitle;
	private MyLtViewPager viewPager = null;
	private SelectedListAdapter listAdapter = null;
	private Button btnBack;
	private ImageView ivPageImage = null;
	private TextView tvPageName;
	private View ltNoResult;
	private TextView tvPageNumber;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This context is later used to build the pager and adapter and for Glide.
		mContext = activity;
	}

	@Override
	public Object setLayout() {
		return R.layout.fragment_selectedlist;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView needs the view returned by the superclass; if it is null, initView returns and
		// no pager or adapter is created.
		mView = super.onCreateView(inflater, container, savedInstanceState);
		initView();
		return mView;
	}

	private void initView() {
		if (mView == null) {
			return;
		}
		// Paired with the unregister in onDestroy.
		EventBusManager.register(this);

		ltPageTitle = mView.findViewById(R.id.layout_page_title);
		btnBack = mView.findViewById(R.id.btn_back);
		ivPageImage = mView.findViewById(R.id.iv_page_image);
		tvPageName = mView.findViewById(R.id.tv_page_name);
		ltNoResult = mView.findViewById(R.id.layout_no_result);
		TextView noResultTv = mView.findViewById(R.id.noresult_tv);
		noResultTv.setText(R.string.yixuangequ_text_no_result);
		tvPageNumber = mView.findViewById(R.id.page_number_tv);
		Button btnPagePrev = mView.findViewById(R.id.page_prev_btn);
		Button btnPageNext = mView.findViewById(R.id.page_next_btn);
		View ltVideo = mView.findViewById(R.id.lt_video);
		ImageView ivQrcode = (ImageView) mView.findViewById(R.id.wechat_qrcode_iv);

		QrcodeUtil.loadWechartQrcode(ivQrcode);

		// All four clickable views share one listener, which dispatches on the view id.
		btnPagePrev.setOnClickListener(onClickListener);
		btnPageNext.setOnClickListener(onClickListener);
		btnBack.setOnClickListener(onClickListener);
		ltVideo.setOnClickListener(onClickListener);

		RelativeLayout container = (RelativeLayout) mView.findViewById(R.id.list_container);
		// The pager is built in code inside list_container; the adapter gets this fragment so its
		// onFocused can write into pageParams.
		viewPager = new MyLtViewPager(mContext, container);
		listAdapter = new SelectedListAdapter(mContext, viewPager, this);
		viewPager.setAdapter(listAdapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);
	}

	@Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This is the only place showPageView is called, so the list is filled when the fragment
        // is shown, not when it is created.
        if(!hidden) {
        	showPageView();
		}
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusManager.unregister(this);
	}

	private void showPageView() {
		if (mView == null) {
			return;
		}
		if(pageParams == null){
			return;
		}
		// Hides the title and pager and resets the label before anything is filled; the adapter's
		// getPage makes the pager visible again.
		resetPageView();

		ResManager.getInstance().showPageTitle(ltPageTitle, pageParams);

		tvPageName.setText(pageParams.pageName);

		Glide.with(mContext).load(pageParams.imageResId).skipMemoryCache(false).into(ivPageImage);

		// isFirstPage is false when pageParams marks the page as being returned to and true
		// otherwise; it is passed through to refreshPage.
		searchPageData(!pageParams.isPageBack);
	}

	private void resetPageView() {
		ltPageTitle.setVisibility(View.INVISIBLE);
		viewPager.setVisibility(View.INVISIBLE);
		ltNoResult.setVisibility(View.GONE);
		tvPageNumber.setText("1 / 1");
	}

	private synchronized void searchPageData(boolean isFirstPage) {
		if(pageParams == null){
			return;
		}
		// The total is recounted on every call, so additions and removals made elsewhere show up
		// here.
		pageParams.nTotalSong = SelectSongList.getInstance().getCount();
		if (pageParams.nTotalSong > 0){
			showPageData(isFirstPage);
		} else {
			showPageEmpty();
		}

		if(pageParams != null) {
			// With no remembered view, focus goes to the Back button. Otherwise, if the remembered
			// view belongs to a built list page, the current page is first asked to focus index 0
			// with the remembered flag, and then focus is requested on the remembered view itself
			// in every case.
			if(pageParams.focusView == null) {
				ResManager.getInstance().requestFocus(btnBack);
			} else {
				if(listAdapter.containsView(pageParams.focusView)) {
					listAdapter.requestFocus(0, pageParams.focusFlag);
				}
				ResManager.getInstance().requestFocus(pageParams.focusView);
			}
		}
	}

	private void showPageEmpty() {
		tvPageNumber.setText("1 / 1");
		ltNoResult.setVisibility(View.VISIBLE);
		// GONE rather than INVISIBLE, so the pager takes no space while the empty view is shown.
		viewPager.setVisibility(View.GONE);
	}

	private void showPageData(boolean isFirstPage) {
		int ITEM_COUNT = 8;
		// Ceiling division: 17 songs give (17 + 7) / 8 = 3 pages, 16 give 23 / 8 = 2; this runs
		// only when the total is above zero, so there is always at least one page.
		pageParams.nTotalPage = (pageParams.nTotalSong + ITEM_COUNT - 1) / ITEM_COUNT;
		ltNoResult.setVisibility(View.GONE);
		// The count must be set before refreshPage so the pager sees the new total through
		// getCount.
		listAdapter.setPageCount(pageParams.nTotalPage);
		viewPager.refreshPage(isFirstPage);
		updatePageNumberView();
	}

	@SuppressLint("SetTextI18n")
	private void updatePageNumberView() {
		// nCurPage counts from 0 and the label from 1, so page index 2 of 3 shows "3 / 3";
		// focusability is then moved to the new current page.
		tvPageNumber.setText((pageParams.nCurPage + 1) + " / " + pageParams.nTotalPage);
		listAdapter.setFocusable();
	}

	private final LtViewPager.OnPageChangeListener onPageChangeListener = new LtViewPager.OnPageChangeListener() {
		@Override
		public void onTotalPageNumberChange(LtViewPager ltViewPager, int curPage, int totalPage) {
			if(pageParams == null){
				return;
			}
			// The pager reports its page numbers here, so pageParams follows it even when the
			// pager changes page on its own.
			pageParams.nCurPage = curPage;
			pageParams.nTotalPage = totalPage;
			updatePageNumberView();
			// With no remembered view, index 0 of the current page takes focus; with one, only if
			// it belongs to the list, so focus on the Back or page buttons is left alone.
			if(pageParams.focusView == null) {
				listAdapter.requestFocus(0, pageParams.focusFlag);
			} else {
				if(listAdapter.containsView(pageParams.focusView)) { //当前页面包含focusView，则做焦点处理
					listAdapter.requestFocus(0, pageParams.focusFlag);
				}
			}
		}

		@Override
		public void onCurrentPageNumberChange(LtViewPager ltViewPager, int curPage) {
			if(pageParams == null){
				return;
			}
			pageParams.nCurPage = curPage;
			updatePageNumberView();
		}

		@Override
		public void onScrollComplete(LtViewPager ltViewPager, int curPage) {
			// Same focus rule as on a total change, applied once scrolling has finished.
			if(pageParams.focusView == null) {
				listAdapter.requestFocus(0, pageParams.focusFlag);
			} else {
				if(listAdapter.containsView(pageParams.focusView)) { //当前页面包含focusView，则做焦点处理
					listAdapter.requestFocus(0, pageParams.focusFlag);
				}
			}
		}

		@Override
		public void onPageDirectionChange(boolean prev, boolean next, boolean first, boolean last) {

		}
	};

	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Rapid repeated clicks are dropped before any state changes.
			if (OnclickUtil.isFastDoubleClick()) {
				return;
			}

			if(pageParams == null){
				return;
			}
			// The clicked view becomes the remembered focus, so showing the page again puts focus
			// back on it.
			pageParams.focusView = view;
			int id = view.getId();
			if (id == R.id.page_prev_btn) {
				// nCurPage is changed before scrolling and kept within 0 to nTotalPage - 1; with 3
				// pages, Next on index 2 does nothing.
				if(pageParams.nCurPage > 0){
					pageParams.nCurPage--;
					viewPager.scrollToPrevPage(true);
				}
			} else if (id == R.id.page_next_btn) {
				if(pageParams.nCurPage < pageParams.nTotalPage - 1){
					pageParams.nCurPage++;
					viewPager.scrollToNextPage(true);
				}
			} else if (id == R.id.btn_back) {
				// Back only posts a page-back event; the page change itself is handled by the
				// receiver.
				EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_BACK, null));
			} else if (id == R.id.lt_video) {
				FloatVideoWindow window = FloatVideoWindow.get();
				// Only when a floating video window exists is it switched to full screen.
				if (window != null) {
					window.setVideoScale(FloatVideoWindow.SCREEN_FULL,true);
				}
			}
		}
	};

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getEventBus(EventBusMsg msg){
		// Ignored unless MyViewManager reports this fragment as the current one.
		if(!MyViewManager.getInstance().isCurrentFragment(this)) {
			return;
		}

		switch (msg.what) {
			case 1285:
				break;
			case 1286:
				// When the last item of the current page has focus, 1286 moves to the next page
				// with the same bound as the Next button; 1285 does nothing.
				if(listAdapter.isLastItemFocused()){
					if(pageParams.nCurPage < pageParams.nTotalPage - 1){
						pageParams.nCurPage++;
						viewPager.scrollToNextPage(true);
					}
				}
				break;

		}
	}

	//操作已选歌曲后，重新查询数据
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getEventBus(EventMsgSong ev){
		// Ignored unless this fragment is current; 770 and 771 both re-query with isFirstPage
		// false.
		if(!MyViewManager.getInstance().isCurrentFragment(this)) {
			return;
		}

		switch (ev.what) {
			case 770:
			case 771:
				searchPageData(false);
				break;

		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getEventBus(EventMsgVoiceCmd ev){
		// These handlers do not use isCurrentFragment; each case checks the current page key
		// itself and logs when it does not respond.
		switch(ev.what) {
			case 1793:
				PageKeyEnum pageKey = MyViewManager.getInstance().getCurPageKey();
				if (pageParams == null || pageKey != PageKeyEnum.PAGE_SELECTED_LIST) { //当前页面不是[已选歌曲列表], 不响应该语音指令
					KLog.e("voice_cmd: \u5f53\u524d\u9875\u9762\u4e0d\u662f[\u5df2\u9009\u6b4c\u66f2\u5217\u8868], \u4e0d\u54cd\u5e94\u8be5\u8bed\u97f3\u6307\u4ee4: what = \u4e0b\u4e00\u9875");
					return;
				}
				// 1793 goes one page forward and 1794 one page back, with the same bounds as the
				// buttons.
				if(pageParams.nCurPage < pageParams.nTotalPage - 1){
					pageParams.nCurPage++;
					viewPager.scrollToNextPage(true);
				}
				break;
			case 1794:
				pageKey = MyViewManager.getInstance().getCurPageKey();
				if (pageParams == null || pageKey != PageKeyEnum.PAGE_SELECTED_LIST) { //当前页面不是[已选歌曲列表], 不响应该语音指令
					KLog.e("voice_cmd: \u5f53\u524d\u9875\u9762\u4e0d\u662f[\u5df2\u9009\u6b4c\u66f2\u5217\u8868], \u4e0d\u54cd\u5e94\u8be5\u8bed\u97f3\u6307\u4ee4: what = \u4e0a\u4e00\u9875");
					return;
				}
				if(pageParams.nCurPage > 0){
					pageParams.nCurPage--;
					viewPager.scrollToPrevPage(true);
				}
				break;
			case 1795: { //点播歌曲
				pageKey = MyViewManager.getInstance().getCurPageKey();
				if (pageParams == null || pageKey != PageKeyEnum.PAGE_SELECTED_LIST) { //当前页面不是[已选歌曲列表], 不响应该语音指令
					KLog.e("voice_cmd: \u5f53\u524d\u9875\u9762\u4e0d\u662f[\u5df2\u9009\u6b4c\u66f2\u5217\u8868], \u4e0d\u54cd\u5e94\u8be5\u8bed\u97f3\u6307\u4ee4: what = \u70b9\u64ad\u6b4c\u66f2" + " page = " + pageKey);
					return;
				}
				// Unboxing ev.obj throws if it is null or not an Integer. The index is 0-based
				// within the current page's 8 songs, which are fetched again here rather than read
				// from the holder.
				int index = (int) ev.obj; //从0开始计数
				List<SongInfo> list = SelectSongList.getInstance().getListByPage(pageParams.nCurPage, 8);
				if (index >= 0 && index < list.size()) {
					SongInfo songInfo = list.get(index);
					SelectSongList.getInstance().playSong(songInfo);

					KLog.i("voice_cmd: \u70b9\u64ad\u6b4c\u66f2. song_id = " + songInfo.getSongId()
							+ " song_name = " + songInfo.getSongName());
				} else {
					KLog.e("voice_cmd: \u5f53\u524d\u9875\u9762\u672a\u627e\u5230\u8be5\u6b4c\u66f2, \u4e0d\u54cd\u5e94\u8be5\u8bed\u97f3\u6307\u4ee4: what = \u70b9\u64ad\u6b4c\u66f2" + " index = " + index + " list_size = " + list.size());
				}
				break;
			}
			case 1798: { //移除已选歌曲
				int targetIndex = (int) ev.obj; //从0开始计数
				// 1798 is refused on PAGE_MYSELF; on any other page, or without pageParams, it
				// deletes the last song of the whole list; only on this page does it delete the
				// song at the given index on the current page.
				PageKeyEnum curPage = MyViewManager.getInstance().getCurPageKey();
				//禁止前置条件
				if (curPage == PageKeyEnum.PAGE_MYSELF) {
					KLog.e("voice_cmd: \u5f53\u524d\u9875\u9762\u4e0d\u662f[\u5df2\u9009\u6b4c\u66f2\u5217\u8868], \u4e0d\u54cd\u5e94\u8be5\u8bed\u97f3\u6307\u4ee4 what = \u79fb\u9664\u5df2\u9009\u6b4c\u66f2"
							+ " page = " + curPage + " index = " + targetIndex);
					return;
				}

				if (pageParams == null || curPage != PageKeyEnum.PAGE_SELECTED_LIST) {
					KLog.e("voice_cmd: \u5f53\u524d\u9875\u9762\u4e0d\u662f[\u5df2\u9009\u6b4c\u66f2\u5217\u8868], \u6309\u5168\u5c40\u5217\u8868\u54cd\u5e94\u8be5\u6d88\u606f\u6307\u4ee4 what = \u79fb\u9664\u6700\u540e\u4e00\u9996\u5df2\u9009\u6b4c\u66f2"
							+ " page = " + curPage + " index = " + targetIndex);
					SelectSongList.getInstance().deleteEndSong(); //删除当前已选列表最后一首歌曲
					break;
				}

				//响应语音指令
				List<SongInfo> list = SelectSongList.getInstance().getListByPage(pageParams.nCurPage, 8);
				// An index outside the current page, such as 5 on a last page with 3 songs, is
				// logged and nothing is deleted.
				if (targetIndex >= 0 && targetIndex < list.size()) {
					SongInfo selectSong = list.get(targetIndex);
					SelectSongList.getInstance().deleteSong(selectSong.getSongId());

					KLog.i("voice_cmd: \u79fb\u9664\u5df2\u9009\u6b4c\u66f2. song_id = " + selectSong.getSongId()
							+ " song_name = " + selectSong.getSongName());
				} else {
					KLog.e("voice_cmd: \u5f53\u524d\u9875\u9762\u672a\u627e\u5230\u8be5\u6b4c\u66f2, \u4e0d\u54cd\u5e94\u8be5\u8bed\u97f3\u6307\u4ee4: what = \u79fb\u9664\u5df2\u9009\u6b4c\u66f2" + " index = " + targetIndex + " list_size = " + list.size());
				}
				break;
			}
			case 1797: {
				// 1797 has no PAGE_MYSELF check: off this page it moves the last song of the whole
				// list to the top, on this page the song at the given index of the current page.
				int targetIndex = (int) ev.obj;
				PageKeyEnum curPage = MyViewManager.getInstance().getCurPageKey();
				if(pageParams == null || curPage != PageKeyEnum.PAGE_SELECTED_LIST) {
					KLog.e("voice_cmd: \u5f53\u524d\u9875\u9762\u4e0d\u662f[\u5df2\u9009\u6b4c\u66f2\u5217\u8868], \u6309\u5168\u5c40\u5217\u8868\u54cd\u5e94\u8be5\u6d88\u606f\u6307\u4ee4 what = \u7f6e\u9876\u6700\u540e\u4e00\u9996\u5df2\u9009\u6b4c\u66f2"
							+ " page = " + curPage + " index = " + targetIndex);
					SelectSongList.getInstance().priorityEndSong();//置顶当前已选列表最后一首歌曲
					break;
				}

				List<SongInfo> list = SelectSongList.getInstance().getListByPage(pageParams.nCurPage, 8);
				if (targetIndex >= 0 && targetIndex < list.size()) {
					SongInfo selectSong = list.get(targetIndex);
					SelectSongList.getInstance().prioritySong(selectSong);

					KLog.i("voice_cmd: \u7f6e\u9876\u5df2\u9009\u6b4c\u66f2. song_id = " + selectSong.getSongId()
							+ " song_name = " + selectSong.getSongName());
				} else {
					KLog.e("voice_cmd: \u5f53\u524d\u9875\u9762\u672a\u627e\u5230\u8be5\u6b4c\u66f2, \u4e0d\u54cd\u5e94\u8be5\u8bed\u97f3\u6307\u4ee4: what = \u7f6e\u9876\u5df2\u9009\u6b4c\u66f2" + " index = " + targetIndex + " list_size = " + list.size());
				}
				break;
			}
		}
	}
}
