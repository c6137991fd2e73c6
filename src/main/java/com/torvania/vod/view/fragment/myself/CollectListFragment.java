/*
 * Shows the current user's favourite songs as pages of eight in a MyLtViewPager, with a page
 * counter, previous/next buttons, an empty-result panel and a loading spinner. Each time the
 * fragment becomes visible, it resets its views and asks CollectSongManager to reload the list for
 * the current user. The callback then shows either the paged view or the empty panel, depending on
 * the song count. The current page, total pages and focused view live in the inherited pageParams,
 * which the buttons, d-pad handler, voice commands and pager callbacks all read and update.
 * Removal goes through EventBus messages: one asks WechatLoginManager to remove a song, another
 * drops it from CollectSongManager and redraws.
 */
package com.torvania.vod.view.fragment.myself;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvania.vod.R;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.data.eventbusmsg.EventMsgWechat;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.CollectSongManager;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.WechatLoginManager;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.QrcodeUtil;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseBottomFragment;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.custom.viewpager.MyLtViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectListFragment extends BaseBottomFragment {
   private Context mContext = null;
   private View mView = null;
   private MyLtViewPager viewPager = null;
   private CollectListAdapter listAdapter = null;

   public List<SongInfo> dataList = new ArrayList<SongInfo>();
   /**
    * Guards dataList while getPageData reads a window of it.
    */
   public final Object dataLock = new Object();
   public int listStartPage = 0;

   private TextView tvPageNumber;
   private TextView tvNetworkError;
   private View ltNoResult;
   private View pgLoading;
   private MyselfFragment.SongCountListener songCountListener;

   public void setCollectListener(MyselfFragment.SongCountListener songCountListener) {
      this.songCountListener = songCountListener;
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      mContext = activity;
   }

   @Override
   public Object setLayout() {
      return R.layout.fragment_collectlist;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      mView = super.onCreateView(inflater, container, savedInstanceState);
      initView();
      return mView;
   }

   private void initView() {
      if (mView == null) {
         return;
      }
      // Registration here is paired with unregistration in onDestroy, so events can arrive while
      // the fragment is hidden; the handler drops them in that case.
      EventBusManager.register(this);
      ltNoResult = mView.findViewById(R.id.layout_no_result);
      ((TextView) mView.findViewById(R.id.noresult_tv)).setText(R.string.favorite_text_no_result);
      tvNetworkError = mView.findViewById(R.id.tv_network);
      tvPageNumber = mView.findViewById(R.id.page_number_tv);
      Button btnPrev = mView.findViewById(R.id.page_prev_btn);
      Button btnNext = mView.findViewById(R.id.page_next_btn);
      ImageView ivWechatQrcode = mView.findViewById(R.id.wechat_qrcode_iv);
      QrcodeUtil.loadWechartQrcode(ivWechatQrcode);
      pgLoading = mView.findViewById(R.id.progress_loading);
      btnPrev.setOnClickListener(onClickListener);
      btnNext.setOnClickListener(onClickListener);
      RelativeLayout rlpager = mView.findViewById(R.id.list_container);
      // The pager lays its pages into the list_container layout. The adapter needs both the pager
      // and this fragment, because it writes focus details into this fragment's pageParams.
      viewPager = new MyLtViewPager(mContext, rlpager);
      listAdapter = new CollectListAdapter(mContext, viewPager, this);
      viewPager.setAdapter(listAdapter);
      viewPager.setOnPageChangeListener(onPageChangeListener);
   }

   @Override
   public void onHiddenChanged(boolean hidden) {
      super.onHiddenChanged(hidden);
      if (!hidden) {
         // Each time the fragment is shown, its list is reloaded; nothing is reloaded when it is
         // hidden.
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
      if (pageParams == null) {
         return;
      }
      // The reset runs before the reload so the counter and pager show no stale page while the
      // query runs.
      resetPageView();
      refreshCollectList();

      // reset focus view
      ResManager.getInstance().requestFocus(pageParams.focusView);
   }

   private void resetPageView() {
      viewPager.setVisibility(View.INVISIBLE);
      ltNoResult.setVisibility(View.GONE);
      tvPageNumber.setText("1 / 1");
   }


   public void refreshCollectList() {
      // With no current user, the method returns before the spinner is shown, so the views keep
      // whatever resetPageView left.
      if (WechatLoginManager.getInstance().getCurUser() == null) {
         return;
      }
      // The user id is captured before the asynchronous query, so the count is reported for the
      // user who made the request.
      final String userid = WechatLoginManager.getInstance().getCurUser().userid;
      if (mView != null) {
         viewPager.setVisibility(View.GONE);
         pgLoading.setVisibility(View.VISIBLE);
         ltNoResult.setVisibility(View.GONE);
      }
      CollectSongManager.getInstance().querySongListByUserid(new CollectSongManager.ICallbackListener() {
         @Override
         public void onFinish() {
            // Results for a hidden fragment are not drawn, but the song count is still passed to
            // the listener.
            if (!isHidden()) {
               updatePageData(true);
            }
            if (songCountListener != null) {
               songCountListener.onFinish(userid, CollectSongManager.getInstance().getSongCount());
            }
         }
      });
   }

   /**
    * Picks up to eight items of dataList based on action and nPage. For a positive action, page 1
    * starts at 8 and any other page starts at 16. For action 0, page 0 starts at 0, and other
    * pages start at 8 when more than eight items exist, else at 0. A negative action starts at 0.
    * Example: action 1, nPage 2 and 20 items give begin 16, end 24, clipped to 20.
    */
   public List<SongInfo> getPageData(int nPage, int action) {
      List<SongInfo> pageList = new ArrayList<>();
      synchronized (dataLock) {
         if (dataList == null || dataList.size() == 0) {
            return pageList;
         }

         int nBegin = 0;
         int nEnd = 0;
         if (action > 0) {
            if (nPage != 1) {
               nBegin = 8 * 2;
            } else {
               nBegin = 8;
            }
         } else if (action >= 0) {
            if (nPage == 0) {
               nBegin = 0;
            } else if (dataList.size() > 8) {
               nBegin = 8;
            } else {
               nBegin = 0;
            }
         }

         if (nBegin >= dataList.size()) {
            return pageList;
         }
         nEnd = nBegin + 8;
         if (nEnd > dataList.size()) {
            nEnd = dataList.size();
         }
         KLog.e("getPageData: begin = " + nBegin + ", end = " + nEnd);
         // subList returns a view backed by dataList, not a copy, so later changes to dataList
         // show through it.
         pageList = dataList.subList(nBegin, nEnd);
         return pageList;
      }
   }

   /**
    * Synchronized on the fragment because it runs both from the query callback and from the
    * EventBus handler.
    */
   public synchronized void updatePageData(boolean bRefresh) {
      if (pageParams == null) {
         return;
      }
      pageParams.nTotalSong = CollectSongManager.getInstance().getSongCount();
      if (pageParams.nTotalSong > 0) {
         showPageData(bRefresh);
      } else {
         showPageEmpty();
      }
   }

   public void showPageEmpty() {
      if (mView == null) {
         return;
      }
      tvPageNumber.setText("1 / 1");
      ltNoResult.setVisibility(View.VISIBLE);
      // The network error line is shown only when the app-wide network flag is false, so an empty
      // list caused by a failed query can be told apart from a truly empty one.
      tvNetworkError.setVisibility(AppConstants.System.IS_NETWORK_OK ? View.GONE : View.VISIBLE);
      pgLoading.setVisibility(View.GONE);
      viewPager.setVisibility(View.GONE);
   }

   public void showPageData(boolean bRefresh) {
      if (mView == null) {
         return;
      }
      // Rounds the page count up. For example, 17 songs give (17 + 7) / 8 = 3 pages, and 16 songs
      // give 2.
      pageParams.nTotalPage = (pageParams.nTotalSong + 8 - 1) / 8;
      ltNoResult.setVisibility(View.GONE);
      pgLoading.setVisibility(View.GONE);
      viewPager.setVisibility(View.VISIBLE);

      // The page count must be set before refreshPage, so the pager reads the new count when it
      // rebuilds its pages.
      listAdapter.setPageCount(pageParams.nTotalPage);
      viewPager.refreshPage(bRefresh);

      // update page number view
      updatePageNumberView();
   }

   @SuppressLint("SetTextI18n")
   private void updatePageNumberView() {
      if (mView == null) {
         return;
      }
      // nCurPage is zero-based, so the first page shows as "1 / N".
      tvPageNumber.setText((pageParams.nCurPage + 1) + " / " + pageParams.nTotalPage);
      // Refreshes page focusability each time the counter changes, which happens after every
      // refresh or page turn.
      listAdapter.setFocusable();
   }


   @Subscribe(threadMode = ThreadMode.MAIN)
   public void getEventBus(EventMsgWechat msg) {
      // Events that arrive while the fragment is hidden are dropped, including removals posted by
      // removeSong.
      if (isHidden()) {
         return;
      }
      switch (msg.what) {
         case 523:
            if (WechatLoginManager.getInstance().getCurUser() == null) {
               return;
            }
            if (pgLoading != null) {
               pgLoading.setVisibility(View.VISIBLE);
               // Here the song is only handed to WechatLoginManager for removal while the spinner
               // shows; the local list changes only when the other message case arrives.
               WechatLoginManager.getInstance().removeSongFromCollectList(msg.songid);
            }
            break;
         case 524:
            if (pgLoading != null) {
               pgLoading.setVisibility(View.GONE);
               // The song is dropped locally first, then the pages are redrawn and the listener
               // gets the new count for the user named in the message.
               CollectSongManager.getInstance().removeCollectSong(msg.songid, msg.userid);
               updatePageData(true);
               if (songCountListener != null) {
                  songCountListener.onFinish(msg.userid, CollectSongManager.getInstance().getSongCount());
               }
            }
            break;
         default:
            break;
      }
   }

   public void onKeycodeDpad(EventBusMsg msg) {
      switch (msg.what) {
         case 1285:

            break;
         case 1286:
            // Moves on only when the last item of the current page has focus and this is not the
            // last page. nCurPage is raised before the scroll, matching the buttons and voice
            // commands.
            if (listAdapter.isLastItemFocused() && pageParams.nCurPage < pageParams.nTotalPage - 1) {
               pageParams.nCurPage++;
               viewPager.scrollToNextPage(true);
            }
            break;
      }
   }

   private final LtViewPager.OnPageChangeListener onPageChangeListener = new LtViewPager.OnPageChangeListener() {
      @Override
      public void onTotalPageNumberChange(LtViewPager ltViewPager, int nCurPage, int nTotalPage) {
         if (pageParams != null) {
            pageParams.nCurPage = nCurPage;
            pageParams.nTotalPage = nTotalPage;
            updatePageNumberView();
            if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
               listAdapter.requestFocus(0, pageParams.focusFlag);
            }
         }
      }

      @Override
      public void onCurrentPageNumberChange(LtViewPager ltViewPager, int nCurPage) {
         if (pageParams != null) {
            pageParams.nCurPage = nCurPage;
            updatePageNumberView();
         }
      }

      @Override
      public void onPageDirectionChange(boolean prevPageChange, boolean nextPageChange, boolean prev, boolean next) {

      }

      @Override
      public void onScrollComplete(LtViewPager ltViewPager, int nCurPage) {
         // After a scroll, the same rule as above decides whether focus moves into the list.
         if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
            listAdapter.requestFocus(0, pageParams.focusFlag);
         }
      }
   };

   private final View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
         // Rapid repeated presses are ignored, so a double click cannot turn two pages.
         if (OnclickUtil.isFastDoubleClick()) {
            return;
         }
         if (pageParams == null) {
            return;
         }
         // Recording the button as the focus view keeps the pager callbacks from pulling focus
         // into the list after the scroll.
         pageParams.focusView = view;

         int id = view.getId();
         if (id == R.id.page_prev_btn) {
            if (pageParams.nCurPage > 0) {
               pageParams.nCurPage--;
               viewPager.scrollToPrevPage(true);
            }
         } else if (id == R.id.page_next_btn) {
            if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
               pageParams.nCurPage++;
               viewPager.scrollToNextPage(true);
            }
         }
      }
   };

   public void songChange(String songid) {
      if (listAdapter == null) {
         return;
      }
      // The id "0" triggers a redraw of every page; any other id redraws only the items showing
      // that song.
      if (TextUtils.equals(songid, "0")) {
         listAdapter.refreshPageView();
      } else {
         listAdapter.refreshItemView(songid);
      }
   }

   // ========== 语音功能 ==========

   /**
    * 上一页
    */
   public void prevPage() {
      if (pageParams == null) {
         return;
      }
      if (pageParams.nCurPage > 0) {
         pageParams.nCurPage--;
         viewPager.scrollToPrevPage(true);
      }
   }

   /**
    * 下一页
    */
   public void nextPage() {
      if (pageParams == null) {
         return;
      }
      if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
         pageParams.nCurPage++;
         viewPager.scrollToNextPage(true);
      }
   }

   /**
    * 点播歌曲
    *
    * @param songIndex 歌曲序号
    */
   public void playSong(int songIndex) {
      if (pageParams == null) {
         return;
      }
      // songIndex is zero-based within the current page, read from CollectSongManager with the
      // same page size of eight that the pager uses.
      List<SongInfo> songList = CollectSongManager.getInstance().getSongList(pageParams.nCurPage, 8);
      if (songIndex >= 0 && songIndex < songList.size()) {
         SongInfo song = songList.get(songIndex);
         SelectSongList.getInstance().playSong(song);

         KLog.i("voice_cmd: 点播歌曲. song_id = " + song.getSongId() + " song_name = " + song.getSongName());
      } else {
         KLog.e("voice_cmd: 当前页面未找到该歌曲, 不响应该语音指令: what = 点播歌曲 index = " + songIndex + " list_size = " + songList.size());
      }
   }

   /**
    * 选择歌曲
    *
    * @param songIndex 歌曲序号
    */
   public void selectSong(int songIndex) {
      if (pageParams == null) {
         return;
      }
      List<SongInfo> songList = CollectSongManager.getInstance().getSongList(pageParams.nCurPage, 8);
      if (songIndex >= 0 && songIndex < songList.size()) {
         SongInfo song = songList.get(songIndex);
         SelectSongList.getInstance().addSong(song);

         KLog.i("voice_cmd: 选择歌曲. song_id = " + song.getSongId() + " song_name = " + song.getSongName());
      } else {
         KLog.e("voice_cmd: 当前页面未找到该歌曲, 不响应该语音指令: what = 选择歌曲 index = " + songIndex + " list_size = " + songList.size());
      }
   }

   /**
    * 移除收藏歌曲
    *
    * @param songIndex 歌曲序号
    */
   public void removeSong(int songIndex) {
      if (pageParams == null) {
         return;
      }
      List<SongInfo> songList = CollectSongManager.getInstance().getSongList(pageParams.nCurPage, 8);
      if (songIndex >= 0 && songIndex < songList.size()) {
         SongInfo song = songList.get(songIndex);

         // The removal is posted as an event, so it goes through the same path as an on-screen
         // removal; that path skips it if the fragment is hidden.
         EventBusManager.post(new EventMsgWechat(523, song.getSongId(), ""));

         KLog.i("voice_cmd: 移除收藏歌曲. song_id = " + song.getSongId() + " song_name = " + song.getSongName());
      } else {
         KLog.e("voice_cmd: 当前页面未找到该歌曲, 不响应该语音指令: what = 移除收藏歌曲 index = " + songIndex + " list_size = " + songList.size());
      }
   }

}
