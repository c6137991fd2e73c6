/*
 * Supplies the pages of the favourite-songs pager. Each page is a layout inflated through
 * ResManager, wrapped in a LtViewPager.PageView and paired with a CollectListHolder stored under
 * the R.id.tag_adapter tag, then filled with up to eight songs from CollectSongManager. The owning
 * fragment sets the page count and calls the focus and refresh helpers. These reach holders either
 * through the pager's current, previous and next page views, or through holderList. Focus changes
 * reported by holders are written into the fragment's PageParams so the fragment can restore focus
 * later.
 */
package com.torvania.vod.view.fragment.myself;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torvania.vod.R;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.CollectSongManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseFragment;
import com.torvania.vod.view.custom.viewpager.LtAbsLayout;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.custom.viewpager.MyLtViewPager;
import com.torvania.vod.view.fragment.OnFocusedListener;

import java.util.ArrayList;
import java.util.List;

public class CollectListAdapter implements LtViewPager.Adapter, OnFocusedListener {
   private final Context mContext;
   private final MyLtViewPager viewPager;
   /**
    * Every holder made by createPage is appended here and none is removed, so the loops below also
    * visit holders of pages that are off screen.
    */
   private final List<CollectListHolder> holderList = new ArrayList<>();
   private final BaseFragment mFragment;
   /**
    * Set by the fragment from the song count before each refresh; getCount reports it to the
    * pager.
    */
   private int mPageCount;

   public CollectListAdapter(Context context, MyLtViewPager viewPager, BaseFragment fragment) {
      this.mContext = context;
      this.viewPager = viewPager;
      this.mFragment = fragment;
   }

   @Override
   public int getCount() {
      return mPageCount;
   }

   @Override
   public LtViewPager.PageView GetPageNoData(LtViewPager.PageView pageview) {
      return null;
   }

   @Override
   public LtViewPager.PageView getPage(int nPage, LtViewPager.PageView pageV, ViewGroup parent, int direction) {
      // A null page means the pager has no view to reuse, so a new page and holder are built;
      // otherwise the existing holder is refilled for page nPage.
      if (pageV == null) {
         pageV = createPage(nPage, direction);
      } else {
         updateData(pageV, nPage, direction);
      }
      // The fragment hides the pager with GONE or INVISIBLE while it reloads, so supplying any
      // page makes it visible again.
      if (viewPager.getVisibility() != View.VISIBLE) {
         viewPager.setVisibility(View.VISIBLE);
      }
      return pageV;
   }

   public LtViewPager.PageView createPage(int nPage, int direction) {
      KLog.d("createPage page = " + nPage);
      LtViewPager.PageView pageView = new LtViewPager.PageView(mContext);
      // The cast assumes the pager's container sits in a RelativeLayout; its width and height are
      // copied so each page fills the pager at offset 0,0.
      RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
      pageView.setLayoutParams(new LtAbsLayout.LtLayoutParams(
            rlp.width, rlp.height, 0, 0));
      View view = ResManager.getInstance().getView(R.layout.layout_selectedlist_page);
      CollectListHolder holder = new CollectListHolder(view, this);
      holderList.add(holder);
      queryPageData(nPage, direction, holder);
      // The tag is the only link from a page view back to its holder; every focus helper below
      // reads it.
      pageView.setTag(R.id.tag_adapter, holder);
      pageView.addView(view);
      return pageView;
   }

   public void setFocusable() {
      // Only the page on screen gets focusable items; the neighbours are made unfocusable, so
      // d-pad moves cannot land on a page that is sliding out.
      if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
         ((CollectListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).setPageFocusable(true);
      }

      if (viewPager.getPrevPageView() != null && viewPager.getPrevPageView().getTag(R.id.tag_adapter) != null) {
         ((CollectListHolder) viewPager.getPrevPageView().getTag(R.id.tag_adapter)).setPageFocusable(false);
      }

      if (viewPager.getNextPageView() != null && viewPager.getNextPageView().getTag(R.id.tag_adapter) != null) {
         ((CollectListHolder) viewPager.getNextPageView().getTag(R.id.tag_adapter)).setPageFocusable(false);
      }
   }

   /**
    * Returns false when no current page or holder exists. The fragment uses a true result to turn
    * to the next page on a d-pad move.
    */
   public boolean isLastItemFocused() {
      if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
         return ((CollectListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).isLastItemFocused();
      }
      return false;
   }

   @Override
   public void onFocused(View view, boolean hasFocus, int whichView) {
      // Only gains of focus are recorded, so the last focused view and its flag survive the loss
      // of focus that a page change causes.
      if (hasFocus && mFragment != null) {
         final PageParams pageParams = mFragment.getPageParams();
         pageParams.focusView = view;
         pageParams.focusFlag = whichView;
      }
   }

   public boolean hasItemFocused() {
      for (CollectListHolder holder : holderList) {
         // A holder reports -1 when none of its items has focus.
         if (holder != null && holder.getFocusedItemIndex() != -1) {
            return true;
         }
      }
      return false;
   }

   /**
    * The fragment uses this to tell item views apart from views outside the pager, such as the
    * page buttons, before moving focus into the list.
    */
   public boolean containsView(View view) {
      for (CollectListHolder holder : holderList) {
         if (holder != null && holder.containsView(view)) {
            return true;
         }
      }
      return false;
   }

   public void requestFocus(int index, int whichView) {
      if (viewPager.getCurrentPageView() != null && viewPager.getCurrentPageView().getTag(R.id.tag_adapter) != null) {
         ((CollectListHolder) viewPager.getCurrentPageView().getTag(R.id.tag_adapter)).requestFocus(index, whichView);
      }
   }

   public void refreshPageView() {
      for (CollectListHolder holder : holderList) {
         if (holder != null) {
            holder.refreshPageView();
         }
      }
   }

   public void refreshItemView(String songId) {
      for (CollectListHolder holder : holderList) {
         if (holder != null) {
            holder.refreshItemView(songId);
         }
      }
   }

   public void updateData(LtViewPager.PageView pageV, int nPage, int direction) {
      queryPageData(nPage, direction, (CollectListHolder) pageV.getTag(R.id.tag_adapter));
   }

   /**
    * The page index is passed straight to CollectSongManager with a page size of eight, the same
    * size the fragment uses to count pages.
    */
   private void queryPageData(int nPage, int direction, CollectListHolder holder) {
      List<SongInfo> songInfoList = CollectSongManager.getInstance().getSongList(nPage, 8);
      holder.updatePageData(songInfoList);
   }

   public void setPageCount(int pageCount) {
      this.mPageCount = pageCount;
   }
}
