/*
 * Builds the song-request home page. Each tile button shares one click listener, which fills a
 * PageParams and posts an EventMsgPage so another component opens the matching page. initBanner
 * fetches a trend list from the server and keeps it in mTrendList. The first two entries supply
 * the title, image and trend id for the recommend and song-list tiles, on click and by voice
 * command, with fixed fallbacks when the list is too short. Event bus handlers, registered in
 * initView and removed in onDestroy, start the trend fetch, refresh the playing tips and the
 * three-row sung history, and map voice codes to pages, while the float video window is anchored
 * to and scaled with this page's video images.
 */
package com.torvania.vod.view.fragment.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.dao.SungSongList;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.data.eventbusmsg.EventMsgPage;
import com.torvania.vod.data.eventbusmsg.EventMsgSong;
import com.torvania.vod.data.eventbusmsg.EventMsgVoiceCmd;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.SongQuery;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.db.trendlist.TrendInfo;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.manager.SongStorageManager;
import com.torvania.vod.manager.TvManager;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.QrcodeUtil;
import com.torvania.vod.utils.http.SStarSystemUtils;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseBottomFragment;
import com.torvania.vod.view.dialog.MyToast;
import com.torvania.vod.view.fragment.floatsreen.FloatVideoWindow;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseBottomFragment {

    private ImageView mivVideo;//视频界面
    private ImageView mivVideoDefault;//视频界面默认图片
    private View mbtnTuijiangedan;//推荐歌单
    /**
     * Stays null unless initView takes the sung-history branch; refreshSungInfo checks only this
     * field before using the row and text views found beneath it.
     */
    private LinearLayout mllSungHistory;//已唱历史
    private LinearLayout mllSungHistoryItem0;//已唱历史item0
    private LinearLayout mllSungHistoryItem1;//已唱历史item1
    private LinearLayout mllSungHistoryItem2;//已唱历史item2
    private TextView mtvSungNoHistory;//无已唱历史提示
    private TextView mtvSongname0;//已唱历史歌曲名0
    private TextView mtvSingername0;//已唱历史演唱者0
    private TextView mtvSongname1;//已唱历史歌曲名1
    private TextView mtvSingername1;//已唱历史演唱者1
    private TextView mtvSongname2;//已唱历史歌曲名2
    private TextView mtvSingername2;//已唱历史演唱者2
    /**
     * Root view returned by the base class; initView and loadBannerSuccess return early while it
     * is still null.
     */
    private View mView = null;
    /**
     * Filled only by a trend reply whose code is 0, which clears it first. Index 0 feeds the
     * recommend tile and the douyin voice code, and index 1 feeds the song-list tile and the
     * gufeng code. Being final, the listener and the subscribers always read the same list object.
     */
    private final List<TrendInfo> mTrendList = new ArrayList<>();

    @Override
    public Object setLayout() {
        return R.layout.fragment_home;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the view from setLayout; initView must run after it because every
        // lookup goes through mView.
        mView = super.onCreateView(inflater, container, savedInstanceState);
        initView();
        return mView;
    }

    private void initView() {
        if (mView == null) {
            return;
        }

        // Registers the three getEventBus handlers below; onDestroy holds the matching unregister.
        EventBusManager.register(this);
        KLog.i("initView: begin >>>>>>");
        mivVideo = mView.findViewById(R.id.btn_home_diangetai_video_big_img);
        // Each of the two layout listeners removes itself after its first call. The float window
        // is therefore anchored once, to where the image sits after its first layout, and later
        // layout changes do not move it.
        mivVideo.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                FloatVideoWindow floatVideo = FloatVideoWindow.get();
                if (floatVideo != null) {
                    // SCREEN_HOME anchors the float video to the big video image. SCREEN_DEFAULT
                    // below anchors it to the default image.
                    floatVideo.setWindowsPoint(mivVideo, FloatVideoWindow.SCREEN_HOME);
                }
                mivVideo.removeOnLayoutChangeListener(this);
            }
        });
        mivVideoDefault = mView.findViewById(R.id.btn_home_diangetai_video);
        mivVideoDefault.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                FloatVideoWindow floatVideo = FloatVideoWindow.get();
                if (floatVideo != null) {
                    floatVideo.setWindowsPoint(mivVideoDefault, FloatVideoWindow.SCREEN_DEFAULT);
                }
                mivVideoDefault.removeOnLayoutChangeListener(this);
            }
        });
        View btnBig = mView.findViewById(R.id.btn_home_diangetai_video_big);
        btnBig.setOnClickListener(onClickListener);
        View btnPinyinDiange = mView.findViewById(R.id.btn_home_diangetai_pinyindiange);
        btnPinyinDiange.setOnClickListener(onClickListener);
        View btnZhuliSinger = mView.findViewById(R.id.btn_home_diangetai_gexingdiange);
        btnZhuliSinger.setOnClickListener(onClickListener);
        mbtnTuijiangedan = mView.findViewById(R.id.btn_home_diangetai_tuijiangedan);
        mbtnTuijiangedan.setOnClickListener(onClickListener);
        View btnThemes = mView.findViewById(R.id.btn_home_diangetai_fenleidiange);
        btnThemes.setOnClickListener(onClickListener);
        View btnVariety = mView.findViewById(R.id.btn_home_diangetai_zongyi);
        btnVariety.setOnClickListener(onClickListener);
        View btnGedan = mView.findViewById(R.id.btn_home_diangetai_gedan);
        btnGedan.setOnClickListener(onClickListener);
        View btnYixuange = mView.findViewById(R.id.btn_home_diangetai_yichanggequ);
        btnYixuange.setOnClickListener(onClickListener);
        View btnLocalsong = mView.findViewById(R.id.btn_home_diangetai_localsong);
        btnLocalsong.setOnClickListener(onClickListener);
        // btnBig is reused for the QR code button. The shared listener has no branch for this id,
        // so a click on it only records the focus view.
        btnBig = mView.findViewById(R.id.btn_home_diangetai_wechat_qrcode);
        btnBig.setOnClickListener(onClickListener);
        ImageView ivWechartQrcode = mView.findViewById(R.id.image_home_diangetai_wechat_qrcode);
        QrcodeUtil.loadWechartQrcode(ivWechartQrcode);
        // On the JhzTv build, or when SongStorageManager reports existing storage, the local-song
        // tile replaces the sung-songs tile and right focus from the song-list tile moves to it.
        // In that case the history views are never looked up, mllSungHistory stays null, and
        // refreshSungInfo does nothing.
        if (AppConstants.isJhzTv() || SongStorageManager.getInstance().isExists()) {
            btnYixuange.setVisibility(View.GONE);
            btnLocalsong.setVisibility(View.VISIBLE);
            btnGedan.setNextFocusRightId(R.id.btn_home_diangetai_localsong);
        } else {
            btnYixuange.setVisibility(View.VISIBLE);
            btnLocalsong.setVisibility(View.GONE);
            btnGedan.setNextFocusRightId(R.id.btn_home_diangetai_yichanggequ);

            mtvSungNoHistory = mView.findViewById(R.id.tv_app_home_yichanggequ_nohistory);
            mllSungHistory = mView.findViewById(R.id.ll_app_home_yichanggequ_history);
            // Each lookup is guarded because the layout may lack the history block or a row; a
            // missing row leaves its two text views null.
            if (mllSungHistory != null) {
                mllSungHistoryItem0 = mllSungHistory.findViewById(R.id.ll_yichang_history_0);
                if (mllSungHistoryItem0 != null) {
                    mtvSongname0 = mllSungHistoryItem0.findViewById(R.id.tv_yichang_songname_0);
                    mtvSingername0 = mllSungHistoryItem0.findViewById(R.id.tv_yichang_singername_0);
                }
                mllSungHistoryItem1 = mllSungHistory.findViewById(R.id.ll_yichang_history_1);
                if (mllSungHistoryItem1 != null) {
                    mtvSongname1 = mllSungHistoryItem1.findViewById(R.id.tv_yichang_songname_1);
                    mtvSingername1 = mllSungHistoryItem1.findViewById(R.id.tv_yichang_singername_1);
                }
                mllSungHistoryItem2 = mllSungHistory.findViewById(R.id.ll_yichang_history_2);
                if (mllSungHistoryItem2 != null) {
                    mtvSongname2 = mllSungHistoryItem2.findViewById(R.id.tv_yichang_songname_2);
                    mtvSingername2 = mllSungHistoryItem2.findViewById(R.id.tv_yichang_singername_2);
                }
            }
        }
        KLog.i("initView: end >>>>>>");
    }

    /**
     * Shared by every tile. It builds a fresh PageParams for each click, chosen by view id, and
     * posts it through sendEventBusMessage.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Drops a click that OnclickUtil judges too close to the previous one, before any
            // state is touched.
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            // This writes focusView on the inherited pageParams field, not on the local declared
            // on the next line. onHiddenChanged reads that field to put focus back on this button
            // after a page-back.
            pageParams.focusView = view;
            PageParams pageParams = new PageParams();
            int vId = view.getId();
            if (vId == R.id.btn_home_diangetai_video_big) {
                FloatVideoWindow floatVideo = FloatVideoWindow.get();
                if (floatVideo != null) {
                    // SCREEN_FULL enlarges the float video. onHiddenChanged sets it back to
                    // SCREEN_HOME when this page is shown again.
                    floatVideo.setVideoScale(FloatVideoWindow.SCREEN_FULL, true);
                }
            } else if (vId == R.id.btn_home_diangetai_tuijiangedan) {
                // Recommend tile: with at least one trend it uses trend 0's name, header image URL
                // and id. With an empty list it uses a fixed title and drawable and leaves
                // trend_id unset. Example: trend 0 with id 12 sends trend_id "12".
                pageParams.ltType = 2;
                if (mTrendList.size() > 0) {
                    TrendInfo trendItem = mTrendList.get(0);
                    pageParams.pageName = trendItem.getName();
                    pageParams.imageUrl = trendItem.getHimage();
                    pageParams.songQuery = new SongQuery(SStarSystemUtils.URL_TRENDLIST_SONG);
                    pageParams.songQuery.trend_id = "" + trendItem.getId();
                } else {
                    pageParams.pageName = ResManager.getInstance().getString(R.string.app_home_tuijiangedan);
                    pageParams.imageResId = R.drawable.btn_home_diangetai_tuijiangedan;
                    pageParams.songQuery = new SongQuery(SStarSystemUtils.URL_TRENDLIST_SONG);
                }
                sendEventBusMessage(PageKeyEnum.PAGE_TREND_SONG_LIST, pageParams);
            } else if (vId == R.id.btn_home_diangetai_gedan) {
                // The song-list tile needs two trends and reads index 1. With one trend or none it
                // falls back to the same title and drawable as the recommend tile.
                pageParams.ltType = 2;
                if (mTrendList.size() > 1) {
                    TrendInfo pinxuanItem = mTrendList.get(1);
                    pageParams.pageName = pinxuanItem.getName();
                    pageParams.imageUrl = pinxuanItem.getHimage();
                    pageParams.songQuery = new SongQuery(SStarSystemUtils.URL_TRENDLIST_SONG);
                    pageParams.songQuery.trend_id = "" + pinxuanItem.getId();
                } else {
                    pageParams.pageName = ResManager.getInstance().getString(R.string.app_home_tuijiangedan);
                    pageParams.imageResId = R.drawable.btn_home_diangetai_tuijiangedan;
                    pageParams.songQuery = new SongQuery(SStarSystemUtils.URL_TRENDLIST_SONG);
                }
                sendEventBusMessage(PageKeyEnum.PAGE_TREND_SONG_LIST, pageParams);
            } else if (vId == R.id.btn_home_diangetai_pinyindiange) {
                pageParams.pageName = ResManager.getInstance().getString(R.string.app_home_pinyindiange);
                pageParams.ltType = 1;
                pageParams.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
                sendEventBusMessage(PageKeyEnum.PAGE_PINYIN_SONG_LIST, pageParams);
            } else if (vId == R.id.btn_home_diangetai_gexingdiange) {
                pageParams.pageName = ResManager.getInstance().getString(R.string.app_home_gexingdiange);
                pageParams.ltType = 1;
                // The singer page gets the keyboard's singer flag instead of a SongQuery.
                pageParams.keyboard.isSinger = true;
                sendEventBusMessage(PageKeyEnum.PAGE_SINGER, pageParams);
            } else if (vId == R.id.btn_home_diangetai_fenleidiange) {
                pageParams.pageName = ResManager.getInstance().getString(R.string.app_home_fenleidiange);
                sendEventBusMessage(PageKeyEnum.PAGE_THEME_LIST, pageParams);
            } else if (vId == R.id.btn_home_diangetai_zongyi) {
                pageParams.pageName = ResManager.getInstance().getString(R.string.app_home_zongyijiemu);
                sendEventBusMessage(PageKeyEnum.PAGE_VARIETY_LIST, pageParams);
            } else if (vId == R.id.btn_home_diangetai_yichanggequ) {
                pageParams.pageName = ResManager.getInstance().getString(R.string.app_home_yichanggequ);
                pageParams.imageResId = R.drawable.image_yichanggequ_default;
                // The sung list gets a SongQuery built without a URL argument, unlike the other
                // song-list pages.
                pageParams.songQuery = new SongQuery();
                sendEventBusMessage(PageKeyEnum.PAGE_SUNG_LIST, pageParams);
            } else if (vId == R.id.btn_home_diangetai_localsong) {
                pageParams.pageName = ResManager.getInstance().getString(R.string.app_home_local_song_list);
                pageParams.ltType = 1;
                pageParams.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
                sendEventBusMessage(PageKeyEnum.PAGE_LOCAL_SONG_LIST, pageParams);
            }
        }
    };

    private void sendEventBusMessage(PageKeyEnum pk, PageParams pageParams) {
        // The key is stored in the params as well as in the message, so it travels with the params
        // object.
        pageParams.pageKey = pk;
        EventBusManager.post(new EventMsgPage(pk, pageParams));
    }

    @Override
    public void onPause() {
        super.onPause();
        KLog.i("onPause >>>>>>>> ");
    }

    @Override
    public void onResume() {
        super.onResume();
        KLog.i("onResume >>>>>>>> ");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs only when the page becomes visible. The float video goes back to SCREEN_HOME. Focus
        // is restored only on a page-back, and it defaults to the recommend button when no button
        // was clicked before.
        if (!hidden) {
            FloatVideoWindow floatVideo = FloatVideoWindow.get();
            if (floatVideo != null) {
                floatVideo.setVideoScale(FloatVideoWindow.SCREEN_HOME, true);
            }
            if (pageParams.isPageBack) {
                if (pageParams.focusView == null) {
                    pageParams.focusView = mbtnTuijiangedan;
                }
                ResManager.getInstance().requestFocus(pageParams.focusView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so the bus stops delivering events to this
        // fragment once it is destroyed.
        EventBusManager.unregister(this);
    }

    @SuppressLint("SetTextI18n")
    public void refreshPlayingInfo() {
        SongInfo playingSong = ControlCenter.getPlayingSong();
        SongInfo nextSong = SelectSongList.getInstance().getTopSong();
        if (FloatVideoWindow.get() != null && playingSong != null) {
            FloatVideoWindow.get().setVideoTopText(playingSong.getSongName(), playingSong.getSingerName());
            String nextSongName = ResManager.getInstance().getString(R.string.app_home_no_selected_song);
            if (nextSong != null) {
                nextSongName = nextSong.getSongName();
            }
            FloatVideoWindow.get().setScreenPlayingTips(playingSong.getSongName(), nextSongName);
            TvManager.getInstance().setPlayingTips(playingSong.getSongName(), nextSongName);
        }
    }

    /**
     * Shows at most three rows, indices 0 to 2, from getListByPage(0, 3); a null or empty list
     * shows the no-history prompt instead. Example: a two-entry list shows rows 0 and 1 and leaves
     * row 2 gone.
     */
    private void refreshSungInfo() {
        if (mllSungHistory != null) {
            List<SongInfo> sungSongList = SungSongList.getInstance().getListByPage(0, 3);
            if (sungSongList != null && sungSongList.size() > 0) {
                mtvSungNoHistory.setVisibility(View.GONE);
                mllSungHistory.setVisibility(View.VISIBLE);
                mllSungHistoryItem0.setVisibility(View.VISIBLE);
                // Rows 1 and 2 are reset to gone on every refresh, so names from an earlier,
                // longer list do not stay visible.
                mllSungHistoryItem1.setVisibility(View.GONE);
                mllSungHistoryItem2.setVisibility(View.GONE);
                mtvSongname0.setText(sungSongList.get(0).getSongName());
                mtvSingername0.setText(sungSongList.get(0).getSingerName());
                if (sungSongList.size() > 1) {
                    mllSungHistoryItem1.setVisibility(View.VISIBLE);
                    mtvSongname1.setText(sungSongList.get(1).getSongName());
                    mtvSingername1.setText(sungSongList.get(1).getSingerName());
                    if (sungSongList.size() > 2) {
                        mllSungHistoryItem2.setVisibility(View.VISIBLE);
                        mtvSongname2.setText(sungSongList.get(2).getSongName());
                        mtvSingername2.setText(sungSongList.get(2).getSingerName());
                    }
                }
            } else {
                mtvSungNoHistory.setVisibility(View.VISIBLE);
                mllSungHistory.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Started only by the bus event whose what is 257. The request arguments are passed to
     * ServerManager exactly as written.
     */
    private void initBanner() {
        ServerManager.getInstance().requestTrendList("0", "10", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, long id) {
                // A failed request leaves mTrendList untouched, so the tiles keep the earlier
                // trends or their fallbacks.
                KLog.e("onError: " + e.getMessage());
                MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_load_trend_list_error));
            }

            @Override
            public void onResponse(String response, long id) {
                KLog.i("onResponse: " + response);
                JsonData jsonDataLocation = new JsonData(response);
                int code = jsonDataLocation.getValueInt("code");
                // Only code 0 counts as success. Any other code shows the error toast with the
                // server's message appended directly after the text.
                if (code == 0) {
                    // Cleared only after a success code. A successful reply with an empty data
                    // array still leaves the list empty, and the tiles then use their fallbacks.
                    mTrendList.clear();
                    JsonData jsonData  = jsonDataLocation.getSection("result");
                    String[] data = jsonData.getValueStringArray("data");
                    // Each element of data is parsed again as JSON. Only the first entry of himage
                    // and of vimage is read, taking its url field.
                    for(String listItem :data){
                        JsonData jsonDataItem  = new JsonData(listItem);
                        TrendInfo itemData  = new TrendInfo();
                        itemData.setId(jsonDataItem.getValueInt("id"));
                        itemData.setName(jsonDataItem.getValueString("name"));
                        String[] himage  = jsonDataItem.getValueStringArray("himage");
                        // An item with an empty himage array never has setHimage called;
                        // loadBannerSuccess then skips it through its isEmpty check.
                        if (himage.length > 0) {
                            JsonData jsonDataImage  = new JsonData(himage[0]);
                            itemData.setHimage(jsonDataImage.getValueString("url"));
                        }
                        String[] vimage  = jsonDataItem.getValueStringArray("vimage");
                        if (vimage.length > 0) {
                            JsonData jsonDataImage  = new JsonData(vimage[0]);
                            itemData.setVimage(jsonDataImage.getValueString("url"));
                        }
                        mTrendList.add(itemData);
                    }
                    // The images are loaded only when at least one trend was parsed; otherwise the
                    // same error toast appears as for a failed request.
                    if (mTrendList.size() > 0) {
                        loadBannerSuccess();
                    } else {
                        MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_load_trend_list_error));
                    }
                } else {
                    String message = jsonDataLocation.getValueString("message");
                    MyToast.getInstance().show( ResManager.getInstance().getString(R.string.toast_load_trend_list_error) + message);
                }
            }
        }, 3);
    }

    /**
     * Loads trend 0's header image into the recommend tile and trend 1's into the song-list tile.
     * Each image keeps its current drawable as the placeholder, so the old picture stays until the
     * new one arrives, and dontAnimate skips the crossfade.
     */
    private void loadBannerSuccess() {
        // Both images are looked up in the root view, so nothing is done before it exists.
        if (mView == null) {
            return;
        }
        if (mTrendList.size() > 0) {
            ImageView btnTuijiangedan = mView.findViewById(R.id.btn_home_diangetai_tuijiangedan_img);
            if (btnTuijiangedan != null) {
                TrendInfo trendInfo = mTrendList.get(0);
                if (!TextUtils.isEmpty(trendInfo.getHimage())) {
                    KLog.i("加载歌单图片。url = " + trendInfo.getHimage());
                    // Glide is bound to the application context, not to this fragment, so the load
                    // follows the application's lifecycle and not the fragment's.
                    Glide.with(MyApplication.getInstance())
                        .load(trendInfo.getHimage())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(btnTuijiangedan.getDrawable())
                        .into(btnTuijiangedan);
                }
            }
        }
        if (mTrendList.size() > 1) {
            ImageView btnGedan = mView.findViewById(R.id.btn_home_diangetai_gedan_img);
            if (btnGedan != null) {
                TrendInfo trendInfo = mTrendList.get(1);
                if (!TextUtils.isEmpty(trendInfo.getHimage())) {
                    KLog.i("加载歌单图片2。url = " + trendInfo.getHimage());
                    Glide.with(MyApplication.getInstance())
                        .load(trendInfo.getHimage())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(btnGedan.getDrawable())
                        .into(btnGedan);
                }
            }
        }
    }

    // -------------------- event bus -------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMsg event) {
        // Only events whose what equals 257 start the trend request; other values are ignored.
        if (event.what == 257) {
            initBanner();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgSong event) {
        // Events whose what equals 770 refresh both the playing tips and the sung history.
        if (event.what == 770) {
            refreshPlayingInfo();
            refreshSungInfo();
        }
    }

    /**
     * 语音指令消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgVoiceCmd event) {
        // Acts only on what 1801 with a non-null VoiceCmd. It maps each code to the same page and
        // params as the matching tile click, but does not record a focus view.
        if (event.what == 1801) {
            EventMsgVoiceCmd.VoiceCmd voiceCmd = (EventMsgVoiceCmd.VoiceCmd) event.obj;
            if (voiceCmd != null) {
                String code = voiceCmd.getCode();
                // Voice codes are ignored unless the home page is the current page, since the same
                // event can arrive while another page is shown.
                if (MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_HOME) {
                    KLog.e("voice_cmd: 当前页面不是[点歌台], 不响应该语音指令: code = " + code);
                    return;
                }
                PageParams pageParams = new PageParams();
                PageKeyEnum pageKey;
                // Codes are compared with TextUtils.equals, so a null code falls through to the
                // unknown-code branch.
                if (TextUtils.equals(code, "pinyin")) {
                    pageKey = PageKeyEnum.PAGE_PINYIN_SONG_LIST;
                    pageParams.pageName = ResManager.getInstance().getString(R.string.app_home_pinyindiange);
                    pageParams.ltType = 1;
                    pageParams.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
                } else if (TextUtils.equals(code, "singer")) {
                    pageKey = PageKeyEnum.PAGE_SINGER;
                    pageParams.pageName = ResManager.getInstance().getString(R.string.app_home_gexingdiange);
                    pageParams.ltType = 1;
                    pageParams.keyboard.isSinger = true;
                } else if (TextUtils.equals(code, "theme")) {
                    pageKey = PageKeyEnum.PAGE_THEME_LIST;
                    pageParams.pageName = ResManager.getInstance().getString(R.string.app_home_fenleidiange);
                } else if (TextUtils.equals(code, "variety")) {
                    pageKey = PageKeyEnum.PAGE_VARIETY_LIST;
                    pageParams.pageName = ResManager.getInstance().getString(R.string.app_home_zongyijiemu);
                } else if (TextUtils.equals(code, "douyin")) {
                    pageKey = PageKeyEnum.PAGE_TREND_SONG_LIST;
                    pageParams.ltType = 2;
                    if (mTrendList.size() > 0) {
                        TrendInfo trendItem = mTrendList.get(0);
                        pageParams.pageName = trendItem.getName();
                        pageParams.imageUrl = trendItem.getHimage();
                        pageParams.songQuery = new SongQuery(SStarSystemUtils.URL_TRENDLIST_SONG);
                        pageParams.songQuery.trend_id = "" + trendItem.getId();
                    } else {
                        pageParams.pageName = ResManager.getInstance().getString(R.string.app_home_tuijiangedan);
                        pageParams.imageResId = R.drawable.btn_home_diangetai_tuijiangedan;
                        pageParams.songQuery = new SongQuery(SStarSystemUtils.URL_TRENDLIST_SONG);
                    }
                } else if (TextUtils.equals(code, "gufeng")) {
                    // gufeng reads trend 1 like the song-list tile. Its fallback drawable is the
                    // song-list tile image, whereas the tile click falls back to the recommend
                    // drawable.
                    pageKey = PageKeyEnum.PAGE_TREND_SONG_LIST;
                    pageParams.ltType = 2;
                    if (mTrendList.size() > 1) {
                        TrendInfo trendItem = mTrendList.get(1);
                        pageParams.pageName = trendItem.getName();
                        pageParams.imageUrl = trendItem.getHimage();
                        pageParams.songQuery = new SongQuery(SStarSystemUtils.URL_TRENDLIST_SONG);
                        pageParams.songQuery.trend_id = "" + trendItem.getId();
                    } else {
                        pageParams.pageName = ResManager.getInstance().getString(R.string.app_home_tuijiangedan);
                        pageParams.imageResId = R.drawable.btn_home_diangetai_gedan_img;
                        pageParams.songQuery = new SongQuery(SStarSystemUtils.URL_TRENDLIST_SONG);
                    }
                } else if (TextUtils.equals(code, "sung")) {
                    pageKey = PageKeyEnum.PAGE_SUNG_LIST;
                    pageParams.pageName = ResManager.getInstance().getString(R.string.app_home_yichanggequ);
                    pageParams.imageResId = R.drawable.image_yichanggequ_default;
                    pageParams.songQuery = new SongQuery();
                } else {
                    // Unknown codes are logged and nothing is posted.
                    KLog.e("voice_cmd: 未知的语音指令: code = " + code);
                    return;
                }
                // Posts directly rather than through sendEventBusMessage, so pageParams.pageKey is
                // not filled in here.
                EventBusManager.post(new EventMsgPage(pageKey, pageParams));
            }
        }
    }
}
