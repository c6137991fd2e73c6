/*
 * Supplies the pages of the selected-song pager: each page is a PageView holding an inflated list
 * layout, with its SelectedListHolder stored under R.id.tag_adapter, filled with up to 8 songs
 * fetched from SelectSongList by page number. Reused page views are rebound to a new page number
 * instead of rebuilt. The page count is pushed in by the fragment before it refreshes the pager.
 * The focus helpers look up the current page's holder through that tag, and onFocused writes the
 * focused view and flag into the fragment's PageParams so the fragment can restore focus later.
 */
package com.torvania.vod.view.fragment.selectedlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torvania.vod.R;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseFragment;
import com.torvania.vod.view.custom.viewpager.LtAbsLayout.LtLayoutParams;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.custom.viewpager.LtViewPager.PageView;
import com.torvania.vod.view.custom.viewpager.MyLtViewPager;
import com.torvania.vod.view.fragment.OnFocusedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * FileName: SelectedListAdapter.java   
 * Description: 已选歌曲列表页面
 * 
 */
public class SelectedListAdapter implements LtViewPager.Adapter, OnFocusedListener {

	private final Context mContext;
	private final MyLtViewPager viewPager;
	private int mPageCount;
	private final BaseFragment mFragment;
	/**
	 * Every holder createPage builds is appended here, so hasItemFocused and containsView search
	 * all built pages and not only the current one.
	 */
	private final List<SelectedListHolder> holderList = new ArrayList<>();
	
	public SelectedListAdapter(Context context, MyLtViewPager viewPager, BaseFragment fragment) {
		mContext = context;
		this.viewPager = viewPager;
		mFragment = fragment;
	}


	@Override
	public PageView GetPageNoData(PageView reuseableView) {
		return null;
	}

	@Override
	public PageView getPage(int page, PageView reuseableView, ViewGroup container, int direction) {
		// With no view to reuse, a new page and holder are built; otherwise the holder already on
		// the tag is rebound to the requested page number.
		if (reuseableView == null) {
			reuseableView = createPage(page);
		} else {
			updateData(reuseableView, page);
		}
		// The fragment's resetPageView leaves the pager invisible, so producing a page is what
		// makes it visible again.
		if(!(viewPager.getVisibility() == View.VISIBLE)) {
			viewPager.setVisibility(View.VISIBLE);
		}
		return reuseableView;
	}

	public PageView createPage(int page) {
		KLog.d("createPage page = " + page);
		PageView pageView = new PageView(mContext);
		// The pager's own width and height are copied into the page at offset 0,0; the cast
		// assumes the pager's layout params are RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		LtLayoutParams ltParams = new LtLayoutParams(rlParams.width, rlParams.height, 0, 0);
		pageView.setLayoutParams(ltParams);

		View rootView = ResManager.getInstance().getView(R.layout.layout_selectedlist_page);
		final SelectedListHolder holder = new SelectedListHolder(rootView, this);
		holderList.add(holder);

		querySongData(page, holder);
		// This tag is the only link from a PageView back to its holder; updateData and every focus
		// helper read it.
		pageView.setTag(R.id.tag_adapter, holder);
		pageView.addView(rootView);

		return pageView;
	}

	/**
	 * Neighbour pages are made unfocusable and the current one focusable; the current page is set
	 * last, so if it is the same view as a neighbour it still ends up focusable.
	 */
	public void setFocusable() {
		if (viewPager.getPrevPageView() != null && viewPager.getPrevPageView().getTag(R.id.tag_adapter) != null) {
			((SelectedListHolder)viewPager.getPrevPageView().getTag(R.id.tag_adapter)).setPageFocusable(false);
		}
		if (viewPager.getNextPageView() != null && viewPager.getNextPageView().getTag(R.id.tag_adapter) != null) {
			((SelectedListHolder)viewPager.getNextPageView().getTag(R.id.tag_adapter)).setPageFocusable(false);
		}
		//当前
		if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
			((SelectedListHolder)viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).setPageFocusable(true);
		}
	}

	/**
	 * Returns false when the pager has no current page or that page carries no holder.
	 */
	public boolean isLastItemFocused(){
		if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
			return ((SelectedListHolder)viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).isLastItemFocused();
		}else{
			return false;
		}
	}

	@Override
	public void onFocused(View view,boolean hasFocus,int focusFlag) {
		// Only gaining focus is recorded, so losing focus keeps the last remembered view and flag
		// in PageParams.
		if(hasFocus && mFragment != null){
			PageParams pageParams = mFragment.getPageParams();
			pageParams.focusView = view;
			pageParams.focusFlag = focusFlag;
		}
	}

	public boolean hasItemFocused() {
		for(SelectedListHolder holder : holderList) {
			if(holder != null) {
				// A focused item index of -1 means that holder has nothing focused.
				if(holder.getFocusedItemIndex() != -1) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean containsView(View view) {
		for(SelectedListHolder holder : holderList) {
			if(holder != null) {
				if(holder.containsView(view)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only the current page's holder is asked; with no current page nothing happens.
	 */
	public void requestFocus(int index,int subIndex) {
		if(viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
			((SelectedListHolder)viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).requestFocus(index, subIndex);
		}
	}

	public void updateData(PageView view, int page) {
		// The cast assumes the view was built by createPage, which set this tag.
		querySongData(page, (SelectedListHolder)view.getTag(R.id.tag_adapter));
	}

	private void querySongData(int page, final SelectedListHolder holder) {
		// Must match the 8 the fragment uses to compute the page count and to look up songs for
		// voice commands.
		int ITEM_COUNT = 8;
		List<SongInfo> songList = SelectSongList.getInstance().getListByPage(page, ITEM_COUNT);
		holder.updatePageData(songList);
	}

	/**
	 * Called by the fragment before refreshPage, so getCount reports the new total to the pager.
	 */
	public void setPageCount(int pageCount) {
		mPageCount = pageCount;
	}

	@Override
	public int getCount() {
		return mPageCount;
	}
}
