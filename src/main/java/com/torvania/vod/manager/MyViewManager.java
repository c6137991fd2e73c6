/*
 * Drives page navigation for the main activity through one shared manager. It creates every page
 * fragment once, shows one page at a time, keeps a back stack of page parameters, and wires the
 * header and tab buttons. Button clicks, tab focus and voice commands post EventMsgPage events,
 * and the main-thread subscriber either pops the back stack or calls enterFragment. enterFragment
 * records the page and builds its breadcrumb names, then showFragment hides the other fragments
 * and shows the target. A background thread also watches idle time and posts an event that turns
 * the floating video full screen.
 */
package com.torvania.vod.manager;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.torvania.vod.MainActivity;
import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.dao.SungSongList;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.constants.PlayEventKeys;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.data.eventbusmsg.EventMsgPage;
import com.torvania.vod.data.eventbusmsg.EventMsgSelectSongAni;
import com.torvania.vod.data.eventbusmsg.EventMsgSong;
import com.torvania.vod.data.eventbusmsg.EventMsgVip;
import com.torvania.vod.data.eventbusmsg.EventMsgVoiceCmd;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.SongQuery;
import com.torvania.vod.speech.dialog.SpeechSongListDialog;
import com.torvania.vod.utils.AnimationUtil;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.http.SStarSystemUtils;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseFragment;
import com.torvania.vod.view.dialog.ExitSystemDialog;
import com.torvania.vod.view.dialog.LoginDialogWM;
import com.torvania.vod.view.dialog.PayCancelDialog;
import com.torvania.vod.view.fragment.elderlist.ElderListFragment;
import com.torvania.vod.view.fragment.floatsreen.FloatVideoWindow;
import com.torvania.vod.view.fragment.home.HomeFragment;
import com.torvania.vod.view.fragment.keyboard.KeyboardFragment;
import com.torvania.vod.view.fragment.keyboard.KeyboardTabFragment;
import com.torvania.vod.view.fragment.localsong.LocalSongListFragment;
import com.torvania.vod.view.fragment.myself.MyselfFragment;
import com.torvania.vod.view.fragment.selectedlist.SelectedListFragment;
import com.torvania.vod.view.fragment.setting.SettingFragment;
import com.torvania.vod.view.fragment.singer.SingerFragment;
import com.torvania.vod.view.fragment.singerlist.SingerListFragment;
import com.torvania.vod.view.fragment.songlist.AnimationLayout;
import com.torvania.vod.view.fragment.songlist.SongListFragment;
import com.torvania.vod.view.fragment.songlisttab.SongListTabFragment;
import com.torvania.vod.view.fragment.sunglist.SungListFragment;
import com.torvania.vod.view.fragment.themelist.ThemeListFragment;
import com.torvania.vod.view.fragment.varietylist.VarietyListFragment;
import com.torvania.vod.view.fragment.vip.VipFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 页面显示管理器
 */
public class MyViewManager {

    /**
     * The one shared manager, created lazily by getInstance and set back to null by uninit.
     */
    private static MyViewManager mInstance = null;

    /**
     * Holds the activity passed to init, cast to MainActivity; it is null until then, and
     * initView, initTabBtn and showFragment do nothing without it.
     */
    private MainActivity mActivity = null;

    /**
     * initFragment uses one transaction to add all pages, and showFragment replaces it with a
     * fresh transaction on every page change.
     */
    private FragmentTransaction fragmentTransaction = null;    // 事务管理器

    /**
     * Several keys can map to the same fragment instance, such as the seven song-list keys sharing
     * one SongListFragment, so showing one of those keys reshows the shared fragment with new
     * params.
     */
    private final Map<PageKeyEnum, BaseFragment> mMyFragmentMap = new HashMap<>();

    /**
     * Back stack of page params, oldest first; addPageParams removes an earlier entry with the
     * same key before appending, so each key appears at most once, and entering home clears the
     * stack.
     */
    private final List<PageParams> cachePage = new ArrayList<>();

    /**
     * Starts as PAGE_BACK, which no registered page uses, so the first enterFragment(PAGE_HOME)
     * from init passes the same-page check.
     */
    private PageKeyEnum curPageKey = PageKeyEnum.PAGE_BACK;

    private View ltAppHeader = null;    // 头部顶级栏
    private Button btnSearch, btnVip, btnSung, btnSelected, btnMyself, btnSetting, btnExitSystem;

    private View ltAppTab = null;    // 模块切换栏
    private Button btnTabHome, btnTabHotsong, btnTabChild, btnTabElder;

    /**
     * Maps each tab button to the page keys that belong to its tab; here only the key set is read,
     * to attach listeners.
     */
    private final Map<Button, ArrayList<PageKeyEnum>> tabBtnMap = new HashMap<>();

    /**
     * Overlay built on the window's decor view, where the select-song animation runs from the
     * tapped item to the selected button.
     */
    private ViewGroup ltAnimation = null;    // 点歌动画层

    /**
     * Runs the idle-watch loop; tasks on this executor run one after another on a single thread.
     */
    private final ExecutorService threadShowMvPanel = Executors.newSingleThreadExecutor();
    /**
     * Time of the last reset in milliseconds; the loop skips its check while this is 0.
     */
    private long showMvRecordTime = 0;
    private boolean isRunShowMvPlanel = false;    // 自动全屏播放检测标志

    // 获取单例
    public static MyViewManager getInstance() {
        // The first null check skips the lock once the instance exists; the second, inside the
        // lock, lets only one of two racing threads create it.
        if (mInstance == null) {
            synchronized (MyViewManager.class) {
                if (mInstance == null) {
                    mInstance = new MyViewManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Clearing mInstance makes the next getInstance create a new manager. Setting
     * isRunShowMvPlanel = false ends the MV check loop of the old manager after its current tick.
     */
    public void uninit() {
        EventBusManager.unregister(this);
        // the idle watch of this instance ends with it, or it would turn the next window's MV full screen
        isRunShowMvPlanel = false;
        if(mInstance != null) {
            mInstance = null;
        }
    }

    public void init(AppCompatActivity activity) {
        if(activity == null) {
            return;
        }
        // The cast throws ClassCastException if the activity is not a MainActivity.
        mActivity = (MainActivity) activity;
        // Registers before views exist, then builds views and fragments and shows home; passing
        // null params makes enterFragment fill in the home defaults.
        EventBusManager.register(this);
        initView();
        initFragment();
        enterFragment(PageKeyEnum.PAGE_HOME, null);
    }

    /**
     * 设置头部顶级栏和底部切换栏按钮
     */
    private void initView() {
        if (mActivity == null) {
            return;
        }
        // Looks up views in the activity's layout, so the activity must already have its content
        // view set.
        ltAppHeader = mActivity.findViewById(R.id.lt_app_header);
        btnSearch = mActivity.findViewById(R.id.btn_search);  // 搜索
        btnVip = mActivity.findViewById(R.id.btn_vip);  // 开通VIP
        btnSung = mActivity.findViewById(R.id.btn_sung); // 显示已唱歌曲
        btnSelected = mActivity.findViewById(R.id.btn_selected);
        btnMyself = mActivity.findViewById(R.id.btn_myself);
        btnSetting = mActivity.findViewById(R.id.btn_setting);
        btnExitSystem = mActivity.findViewById(R.id.btn_exit_system);
        ImageView ivLogo = mActivity.findViewById(R.id.iv_logo);

        // Builds the tab buttons, the animation layer and the idle timer before the header
        // listeners are attached.
        initTabBtn();

        btnSearch.setOnClickListener(onClickListener);
        btnSung.setOnClickListener(onClickListener);
        btnSelected.setOnClickListener(onClickListener);
        btnMyself.setOnClickListener(onClickListener);
        btnSetting.setOnClickListener(onClickListener);
        btnExitSystem.setOnClickListener(onClickListener);
        btnVip.setOnClickListener(onClickListener);
        // A long press opens the login dialog with the user name "admin"; a wrong password keeps
        // it open with an error hint, and a correct one only hides it. Returning false leaves the
        // long click unconsumed.
        ivLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LoginDialogWM.getInstance().show("admin", new LoginDialogWM.Callback() {
                    @Override
                    public void onConfirm(String userName, String password) {
                        if(!PasswordManager.checkPassword(userName, password)) {
                            LoginDialogWM.getInstance().setHintText(R.string.login_hint_password_error, false);
                            return;
                        }
                        LoginDialogWM.getInstance().hide();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                return false;
            }
        });

        // The JhzTv variant shows Setting instead of Myself and always shows Sung; other builds
        // show Sung only when SongStorageManager reports storage exists.
        if (AppConstants.isJhzTv()) {
            btnMyself.setVisibility(View.GONE);
            btnSetting.setVisibility(View.VISIBLE);
            btnSung.setVisibility(View.VISIBLE);
            ivLogo.setImageResource(R.drawable.app_logo_wanchang);
        } else {
            btnMyself.setVisibility(View.VISIBLE);
            btnSetting.setVisibility(View.GONE);
            if(SongStorageManager.getInstance().isExists()) {
                btnSung.setVisibility(View.VISIBLE);
            } else {
                btnSung.setVisibility(View.GONE);
            }
        }
    }

    private void initFragment() {
        // Batches every add into one transaction, committed at the end of this method.
        fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();

        addPage(new KeyboardFragment(), PageKeyEnum.PAGE_KEYBOARD);
        addPage(new KeyboardTabFragment(), PageKeyEnum.PAGE_KEYBOARD_TAB);
        addPage(new HomeFragment(), PageKeyEnum.PAGE_HOME);

        // One fragment serves both the hot and child tabs; addPage adds it to the container only
        // the first time.
        BaseFragment songListTabFragment = new SongListTabFragment();
        addPage(songListTabFragment, PageKeyEnum.PAGE_HOT_SONG_LIST);
        addPage(songListTabFragment, PageKeyEnum.PAGE_CHILD_SONG_LIST);

        // One SongListFragment backs seven list keys; showFragment passes it the params for
        // whichever key is shown.
        BaseFragment songListFragment = new SongListFragment();
        addPage(songListFragment, PageKeyEnum.PAGE_PINYIN_SONG_LIST);
        addPage(songListFragment, PageKeyEnum.PAGE_SEARCH_SONG_LIST);
        addPage(songListFragment, PageKeyEnum.PAGE_SINGER_SONG_LIST);
        addPage(songListFragment, PageKeyEnum.PAGE_TREND_SONG_LIST);
        addPage(songListFragment, PageKeyEnum.PAGE_THEME_SONG_LIST);
        addPage(songListFragment, PageKeyEnum.PAGE_VARIETY_SONG_LIST);
        addPage(songListFragment, PageKeyEnum.PAGE_ELDER_SONG_LIST);

        addPage(new LocalSongListFragment(), PageKeyEnum.PAGE_LOCAL_SONG_LIST);

        addPage(new SingerFragment(), PageKeyEnum.PAGE_SINGER);
        addPage(new SingerListFragment(), PageKeyEnum.PAGE_SINGER_LIST);
        addPage(new ThemeListFragment(), PageKeyEnum.PAGE_THEME_LIST);
        addPage(new VarietyListFragment(), PageKeyEnum.PAGE_VARIETY_LIST);
        addPage(new ElderListFragment(), PageKeyEnum.PAGE_ELDER_LIST);

        addPage(new SelectedListFragment(), PageKeyEnum.PAGE_SELECTED_LIST);
        addPage(new SungListFragment(), PageKeyEnum.PAGE_SUNG_LIST);
        addPage(new VipFragment(), PageKeyEnum.PAGE_VIP);
        // Only one of Setting and Myself is registered, so enterFragment rejects the other key
        // through its containsKey check.
        if (AppConstants.isJhzTv()) {
            addPage(new SettingFragment(), PageKeyEnum.PAGE_SETTING);
        } else {
            addPage(new MyselfFragment(), PageKeyEnum.PAGE_MYSELF);
        }

        // Plain commit throws IllegalStateException if the activity has already saved its state.
        fragmentTransaction.commit();
    }

    private void initTabBtn() {
        if (mActivity == null) {
            return;
        }

        ltAppTab = mActivity.findViewById(R.id.lt_app_tab);

        btnTabHome = mActivity.findViewById(R.id.btn_home);
        // The home tab owns the pages reached from home, so they all belong to this one tab entry.
        ArrayList<PageKeyEnum> lstPage = new ArrayList<>();
        lstPage.add(PageKeyEnum.PAGE_HOME);
        lstPage.add(PageKeyEnum.PAGE_PINYIN_SONG_LIST);
        lstPage.add(PageKeyEnum.PAGE_TREND_SONG_LIST);
        lstPage.add(PageKeyEnum.PAGE_SINGER);
        lstPage.add(PageKeyEnum.PAGE_SINGER_LIST);
        lstPage.add(PageKeyEnum.PAGE_SINGER_SONG_LIST);
        lstPage.add(PageKeyEnum.PAGE_VARIETY_LIST);
        lstPage.add(PageKeyEnum.PAGE_VARIETY_SONG_LIST);
        lstPage.add(PageKeyEnum.PAGE_THEME_LIST);
        lstPage.add(PageKeyEnum.PAGE_THEME_SONG_LIST);
        lstPage.add(PageKeyEnum.PAGE_LOCAL_SONG_LIST);
        lstPage.add(PageKeyEnum.PAGE_SUNG_LIST);
        tabBtnMap.put(btnTabHome, lstPage);

        btnTabHotsong = mActivity.findViewById(R.id.btn_hotsong);
        lstPage = new ArrayList<>();
        lstPage.add(PageKeyEnum.PAGE_HOT_SONG_LIST);
        tabBtnMap.put(btnTabHotsong, lstPage);

        btnTabChild = mActivity.findViewById(R.id.btn_child);
        lstPage = new ArrayList<>();
        lstPage.add(PageKeyEnum.PAGE_CHILD_SONG_LIST);
        tabBtnMap.put(btnTabChild, lstPage);

        btnTabElder = mActivity.findViewById(R.id.btn_elder);
        lstPage = new ArrayList<>();
        lstPage.add(PageKeyEnum.PAGE_ELDER_LIST);
        lstPage.add(PageKeyEnum.PAGE_ELDER_SONG_LIST);
        tabBtnMap.put(btnTabElder, lstPage);

        // Each tab gets both a click listener and a focus listener, so moving D-pad focus onto a
        // tab switches page without a click.
        for (Button btnTab: tabBtnMap.keySet()) {
            btnTab.setOnClickListener(onClickListener);
            btnTab.setOnFocusChangeListener(onFocusChangeListener);
        }

        setTabBtnSelected(PageKeyEnum.PAGE_HOME);

        ltAnimation = AnimationLayout.getInstance().createAnimLayout((ViewGroup) mActivity.getWindow().getDecorView());

        // Resets before starting, so the first idle period is counted from now.
        resetAutoShowMvTime();
        startAutoShowMv();
    }

    /**
     * Only the four top-level keys highlight a tab; any other key, for example PAGE_SINGER, clears
     * all four.
     */
    public void setTabBtnSelected(PageKeyEnum key) {
        btnTabHome.setSelected(key == PageKeyEnum.PAGE_HOME);
        btnTabHotsong.setSelected(key == PageKeyEnum.PAGE_HOT_SONG_LIST);
        btnTabChild.setSelected(key == PageKeyEnum.PAGE_CHILD_SONG_LIST);
        btnTabElder.setSelected(key == PageKeyEnum.PAGE_ELDER_LIST);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgSelectSongAni msg) {

        // Only what 1027 is handled; a missing start view skips the animation toward btnSelected.
        if (msg.what == 1027) {
            if (null == msg.vStart) {
                return;
            }
            AnimationLayout.getInstance().setAnim(ltAnimation, msg.vStart, btnSelected, msg.mSongInfo);
        }
    }

    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgSong msg) {
        // For what 770, rewrites both counters as label, space, count; for example, three selected
        // songs show the selected label followed by " 3".
        if(msg.what == 770) {
            if (null != btnSelected) {
                btnSelected.setText(ResManager.getInstance().getString(R.string.app_home_selected) + " " + SelectSongList.getInstance().getCount());
            }
            if(null != btnSung) {
                btnSung.setText(ResManager.getInstance().getString(R.string.app_home_sung) + " " + SungSongList.getInstance().getCount());
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgVip msg) {
        KLog.i("getEventBus: vip = " + msg.vipStatus);
        // With more than 7 days left the button shows the expiry time; with 7 or fewer it shows
        // the remaining days, so REMAINING_DAYS = 5 fills the remain-time text with "5".
        if(msg.vipStatus) {
            btnVip.setBackgroundResource(R.drawable.home_header_vip_selector);
            if(ServerManager.REMAINING_DAYS > 7) {
                ResManager.getInstance().setTextReplaceXXX(btnVip, R.string.app_home_vip_open, ServerManager.EXPIRED_TIME);
            } else {
                ResManager.getInstance().setTextReplaceXXX(btnVip, R.string.app_home_vip_open_remain_time, (ServerManager.REMAINING_DAYS + ""));
            }
        } else {
            btnVip.setBackgroundResource(R.drawable.btn_home_not_vip_selector);
            btnVip.setText(R.string.app_home_vip);
        }
    }

    /**
     * 标签按钮获得焦点时切换到对应页面
     */
    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if(hasFocus) {
                PageParams params = new PageParams();
                int id = view.getId();
                if (id == R.id.btn_home) {
                    params.pageName = ResManager.getInstance().getString(R.string.app_home_navigation_diangetai);
                    params.isShowTab = true;
                    sendEventBusMessage(PageKeyEnum.PAGE_HOME, params);
                } else if (id == R.id.btn_hotsong) {
                    params.pageName = ResManager.getInstance().getString(R.string.app_home_navigation_hotsong);
                    // showFragment shows a keyboard panel only when ltType is 1, so the hot list
                    // (3) has none while child and search (1) get one.
                    params.ltType = 3;
                    params.isShowTab = true;
                    params.songQuery = new SongQuery(SStarSystemUtils.URL_NEWSONGLIST);
                    sendEventBusMessage(PageKeyEnum.PAGE_HOT_SONG_LIST, params);
                } else if (id == R.id.btn_child) {
                    params.pageName = ResManager.getInstance().getString(R.string.app_home_navigation_ertong);
                    params.ltType = 1;
                    params.isShowTab = true;
                    params.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
                    params.songQuery.theme = "7"; // 儿童歌都是这个ID
                    sendEventBusMessage(PageKeyEnum.PAGE_CHILD_SONG_LIST, params);
                } else if (id == R.id.btn_elder) {
                    params.pageName = ResManager.getInstance().getString(R.string.app_home_navigation_zhangbei);
                    params.isShowTab = true;
                    sendEventBusMessage(PageKeyEnum.PAGE_ELDER_LIST, params);
                }
            }
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops clicks that come too quickly after the previous one.
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            PageParams params = new PageParams();
            int id = v.getId();
            if (id == R.id.btn_search) {// 搜索按钮
                params.pageName = ResManager.getInstance().getString(R.string.app_home_search_song);
                params.ltType = 1;
                params.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
                sendEventBusMessage(PageKeyEnum.PAGE_SEARCH_SONG_LIST, params);
            } else if(id == R.id.btn_vip) {
                // isShowHeader false makes showFragment hide the header bar for the VIP page.
                params.isShowHeader = false;
                sendEventBusMessage(PageKeyEnum.PAGE_VIP, params);
            } else if (id == R.id.btn_selected) {// 已点按钮
                params.pageName = ResManager.getInstance().getString(R.string.app_home_yidiangequ);
                params.imageResId = R.drawable.image_yixuangequ_default;
                sendEventBusMessage(PageKeyEnum.PAGE_SELECTED_LIST, params);
            } else if (id == R.id.btn_sung) {// 已唱按钮
                params.pageName = ResManager.getInstance().getString(R.string.app_home_yichanggequ);
                params.imageResId = R.drawable.image_yichanggequ_default;
                // Gives the sung list an empty query, unlike search and child, which set a URL.
                params.songQuery = new SongQuery();
                sendEventBusMessage(PageKeyEnum.PAGE_SUNG_LIST, params);
            } else if (id == R.id.btn_myself) {// 我的按钮
                params.pageName = ResManager.getInstance().getString(R.string.app_home_my);
                sendEventBusMessage(PageKeyEnum.PAGE_MYSELF, params);
            } else if (id == R.id.btn_setting) {
                params.pageName = ResManager.getInstance().getString(R.string.setting_function);
                sendEventBusMessage(PageKeyEnum.PAGE_SETTING, params);
            } else if(id == R.id.btn_exit_system) {
                // Exits only when the dialog is confirmed; no other callback is given.
                ExitSystemDialog.getInstance(mActivity).show(new ExitSystemDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        // 退出系统
                        KLog.e("点击退出系统，退出应用");
                        MyApplication.getInstance().exitSystem();
                    }
                });
            } else if (id == R.id.btn_home) {
                params.pageName = ResManager.getInstance().getString(R.string.app_home_navigation_diangetai);
                params.isShowTab = true;
                sendEventBusMessage(PageKeyEnum.PAGE_HOME, params);
            } else if (id == R.id.btn_hotsong) {
                params.pageName = ResManager.getInstance().getString(R.string.app_home_navigation_hotsong);
                params.ltType = 3;
                params.isShowTab = true;
                params.songQuery = new SongQuery(SStarSystemUtils.URL_NEWSONGLIST);
                sendEventBusMessage(PageKeyEnum.PAGE_HOT_SONG_LIST, params);
            } else if (id == R.id.btn_child) {
                params.pageName = ResManager.getInstance().getString(R.string.app_home_navigation_ertong);
                params.ltType = 1;
                params.isShowTab = true;
                params.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
                params.songQuery.theme = "7"; // 儿童歌都是这个ID
                sendEventBusMessage(PageKeyEnum.PAGE_CHILD_SONG_LIST, params);
            } else if (id == R.id.btn_elder) {
                params.pageName = ResManager.getInstance().getString(R.string.app_home_navigation_zhangbei);
                params.isShowTab = true;
                sendEventBusMessage(PageKeyEnum.PAGE_ELDER_LIST, params);
            }
        }
    };

    /**
     * Stamps the key into params, then posts; getEventBus(EventMsgPage) receives it and routes by
     * key.
     */
    private void sendEventBusMessage(PageKeyEnum pageKeyEnum, PageParams params) {
        params.pageKey = pageKeyEnum;
        EventBusManager.post(new EventMsgPage(pageKeyEnum, params));
    }

    /**
     * 重置自动播放MV时间
     */
    public void resetAutoShowMvTime() {
        // The idle loop measures elapsed time from this stamp, so calling it on user activity
        // postpones the automatic full screen.
        this.showMvRecordTime = System.currentTimeMillis();
    }

    public void startAutoShowMv() {
        // A value of 0 turns the feature off and clears the loop flag, so a loop already running
        // ends after its current tick.
        int time = ConfigManager.SYSTEM.getFullscreenTime();    // 全屏播放时间，单位秒
        if(time == 0) {
            // 如果设置为0则不启用这个功能。
            isRunShowMvPlanel = false;
            return;
        }
        isRunShowMvPlanel = true;
        // The loop wakes every 3 s and re-reads the setting each tick. With 60 s, it posts 1538 at
        // the first tick after 60000 ms of idle, up to 3 s late, then resets so the next post
        // needs another full interval.
        threadShowMvPanel.execute(new Runnable() {
            @Override
            public void run() {
                while(isRunShowMvPlanel) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    long tmp = System.currentTimeMillis() - showMvRecordTime;
                    int intervalTime = ConfigManager.SYSTEM.getFullscreenTime() * 1000;    // 间隔时间，单位毫秒
                    if(showMvRecordTime != 0 && intervalTime != 0 && intervalTime < tmp) {
                        // 可以进入全屏播放了
                        EventBus.getDefault().post(new EventBusMsg(1538, null));
                        resetAutoShowMvTime();
                    }
                }
            }
        });
    }

    private void addPage(BaseFragment fragment, PageKeyEnum key) {
        // containsValue keeps a shared fragment from being added to the container twice while
        // still mapping it under every key.
        if(!mMyFragmentMap.containsValue(fragment)) {
            fragmentTransaction.add(R.id.fragment_container, fragment);
        }
        mMyFragmentMap.put(key, fragment);
    }

    public PageKeyEnum getCurPageKey() {
        return curPageKey;
    }

    /**
     * For a shared fragment this reflects the key it was last shown for, since showFragment
     * replaces its params each time.
     */
    public boolean isCurrentFragment(BaseFragment baseFragment) {
        return baseFragment.getPageParams() != null && baseFragment.getPageParams().pageKey == curPageKey;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgPage msg) {
        // PAGE_BACK pops the back stack; any other key is treated as a page to enter.
        switch (msg.what) {
            case PAGE_BACK:
                // While the speech dialog is open, a simulated back key goes to the dialog instead
                // of changing page.
                if(SpeechSongListDialog.isShow) {
                    KLog.i("当前有语音弹框, 先响应弹框返回");
                    MainActivity.simulateKey(KeyEvent.KEYCODE_BACK);
                    return;
                }

                boolean vipExit = false;
                // VIP界面返回时判断是否已支付没有，如果未支付，则需要弹框确认是否退出
                if (msg.obj instanceof Boolean) {
                    vipExit = (boolean) msg.obj;
                }
                // On the VIP page, back first closes the code dialog. If the page is unpaid and
                // this is not a voice back, it asks for confirmation and goes back only on
                // confirm.
                if (curPageKey == PageKeyEnum.PAGE_VIP) {
                    VipFragment fragment = (VipFragment) mMyFragmentMap.get(curPageKey);
                    if (null == fragment) {
                        return;
                    }
                    if(fragment.isVipCodeDialogShow()) {
                        fragment.hideVipCodeDialog();
                        return;
                    }
                    if (!vipExit && !fragment.isPayed()) {
                        PayCancelDialog.create(mActivity).show(new PayCancelDialog.Callback() {
                            @Override
                            public void onConfirm() {
                                backFragment();
                            }
                        });
                        return;
                    }
                }
                backFragment();
                break;
            default:
                // For every other key, obj must be a PageParams or null, or the cast throws; null
                // params get the home defaults in enterFragment.
                PageParams params = (PageParams) msg.obj;
                enterFragment(msg.what, params);
                break;
        }
    }

    private void enterFragment(PageKeyEnum pagekey, PageParams params) {
        if(pagekey == null) {
            return;
        }

        KLog.i("进入页面===>" + "pagekey = " + pagekey);

        // Ignores re-entry to the current page and keys that are not registered, such as
        // PAGE_SETTING outside the JhzTv variant.
        if (curPageKey == pagekey || !mMyFragmentMap.containsKey(pagekey)) {
            KLog.e("已处于该页面, 或未找到该页面信息. pagekey = " + pagekey);
            return;
        }
        // Entering home empties the back stack, so home becomes its bottom entry.
        if (pagekey == PageKeyEnum.PAGE_HOME) {
            cachePage.clear();
        }
        // The fallback params are the home ones, named and with the tab row shown, even when
        // another key is entered.
        if (params == null) {
            params = new PageParams();
            params.pageName = ResManager.getInstance().getString(R.string.app_home_navigation_diangetai);
            params.isShowTab = true;
        }
        params.pageKey = pagekey;
        // Marks forward navigation; backFragment sets it to true when reshowing a page.
        params.isPageBack = false;

        // Breadcrumbs are built before this page is pushed, so they hold only earlier pages.
        getPrePageNames(params);

        addPageParams(pagekey, params);

        showFragment(pagekey, params);
    }

    /**
     * 缓存页面顺序
     *
     * @param pageKey 页面key
     * @param params  参数
     */
    private void addPageParams(PageKeyEnum pageKey, PageParams params) {
        // Removing and then breaking right away keeps the for-each from throwing
        // ConcurrentModificationException. Re-entry moves a page to the top: [HOME, SINGER,
        // SINGER_SONG_LIST] entering SINGER becomes [HOME, SINGER_SONG_LIST, SINGER].
        for (PageParams cache : cachePage) {
            if (pageKey.equals(cache.pageKey)) {
                cachePage.remove(cache);
                break;
            }
        }
        cachePage.add(params);
    }

    private void backFragment() {
        KLog.i("返回页面===>");
        // 当缓存页面只有一个时，不需要返回（一般是点歌台）
        if (cachePage.size() <= 1) {
            KLog.i("当前缓存页面只有一个了 size = " + cachePage.size());
            return;
        }
        // Pops the current page's entry; if that entry is home, no other page is shown.
        PageParams params = cachePage.remove(cachePage.size() - 1);
        // 移除的是点歌台则不再返回
        if (params.pageKey == PageKeyEnum.PAGE_HOME) {
            KLog.i("当前缓存页面已经是点歌台了. size = " + cachePage.size());
            return;
        }

        // Reshows the new top with its stored params, so [HOME, SINGER, SINGER_SONG_LIST] goes
        // back to SINGER with isPageBack true.
        if (cachePage.size() > 0) {
            params = cachePage.get(cachePage.size() - 1);
        } else {
            params = new PageParams();
            params.pageKey = PageKeyEnum.PAGE_HOME;
            params.isShowTab = true;
            params.pageName = ResManager.getInstance().getString(R.string.app_home_navigation_diangetai);
        }
        params.isPageBack = true;
        showFragment(params.pageKey, params);
    }

    private void showFragment(PageKeyEnum pageKey, PageParams params) {
        // Locks on this, so two page changes cannot build transactions at the same time.
        synchronized (this) {
            if (mActivity != null) {
                KLog.i("显示页面===>" + "pagekey = " + pageKey);
                FloatVideoWindow floatVideoWindow = FloatVideoWindow.get();
                // The floating video keeps its scale on home, hides on Myself, theme list, variety
                // list and VIP, and returns to default size on any other page.
                if (floatVideoWindow != null && pageKey != PageKeyEnum.PAGE_HOME) {
                    if (pageKey != PageKeyEnum.PAGE_MYSELF
                            && pageKey != PageKeyEnum.PAGE_THEME_LIST
                            && pageKey != PageKeyEnum.PAGE_VARIETY_LIST
                            && pageKey != PageKeyEnum.PAGE_VIP) {
                        floatVideoWindow.setVideoScale(FloatVideoWindow.SCREEN_DEFAULT, true);
                    } else {
                        floatVideoWindow.setVideoScale(FloatVideoWindow.SCREEN_HIDE, true);
                    }
                }
                fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
                // Hides every other page except the two keyboards, which are handled below. A
                // fragment shared with the target key is hidden here but shown again by the later
                // show in the same transaction.
                for (PageKeyEnum key : mMyFragmentMap.keySet()) {
                    if (key != pageKey) {
                        if(key != PageKeyEnum.PAGE_KEYBOARD && key != PageKeyEnum.PAGE_KEYBOARD_TAB) {
                            fragmentTransaction.hide(mMyFragmentMap.get(key));
                        }
                    }
                }

                if (params != null) {
                    // ltType 1 shows a keyboard panel that receives the same params; the child
                    // list uses the tab variant, and every other page uses the plain keyboard.
                    if (params.ltType == 1) {
                        if (pageKey == PageKeyEnum.PAGE_CHILD_SONG_LIST) {
                            mMyFragmentMap.get(PageKeyEnum.PAGE_KEYBOARD_TAB).setPageParams(params);
                            fragmentTransaction.hide(mMyFragmentMap.get(PageKeyEnum.PAGE_KEYBOARD));
                            fragmentTransaction.show(mMyFragmentMap.get(PageKeyEnum.PAGE_KEYBOARD_TAB));
                        } else {
                            mMyFragmentMap.get(PageKeyEnum.PAGE_KEYBOARD).setPageParams(params);
                            fragmentTransaction.show(mMyFragmentMap.get(PageKeyEnum.PAGE_KEYBOARD));
                            fragmentTransaction.hide(mMyFragmentMap.get(PageKeyEnum.PAGE_KEYBOARD_TAB));
                        }
                    } else {
                        fragmentTransaction.hide(mMyFragmentMap.get(PageKeyEnum.PAGE_KEYBOARD));
                        fragmentTransaction.hide(mMyFragmentMap.get(PageKeyEnum.PAGE_KEYBOARD_TAB));
                    }
                    // The tab row's visibility changes only while the header is shown; hiding the
                    // header leaves the tab row as it was.
                    if (params.isShowHeader) {
                        AnimationUtil.setViewVisible(ltAppHeader, true, 0);
                        if(params.isShowTab) {
                            ltAppTab.setVisibility(View.VISIBLE);
                        } else {
                            ltAppTab.setVisibility(View.GONE);
                        }
                    } else {
                        AnimationUtil.setViewVisible(ltAppHeader, false, 0);
                    }
                } else {
                    fragmentTransaction.hide(mMyFragmentMap.get(PageKeyEnum.PAGE_KEYBOARD));
                    fragmentTransaction.hide(mMyFragmentMap.get(PageKeyEnum.PAGE_KEYBOARD_TAB));
                    AnimationUtil.setViewVisible(ltAppHeader, true, 0);
                }
                refreshHeaderView(pageKey);
                setTabBtnSelected(pageKey);
                // Gives the fragment its params before it is shown, then records curPageKey so the
                // 1025 post carries the new key.
                mMyFragmentMap.get(pageKey).setPageParams(params);
                curPageKey = pageKey;
                fragmentTransaction.show(mMyFragmentMap.get(pageKey));
                // Unlike commit, this does not throw after the state is saved, but the change can
                // be lost if the activity is restored.
                fragmentTransaction.commitAllowingStateLoss();

                EventBusManager.post(new EventBusMsg(1025, curPageKey));
            }
        }
    }

    /**
     * Moving D-pad down from any header button goes to the highlighted tab. For other pages the id
     * is -1 (View.NO_ID), which leaves the choice to the system.
     */
    private void refreshHeaderView(PageKeyEnum pagekey) {
        int id;
        if (pagekey == PageKeyEnum.PAGE_HOME) {
            id = R.id.btn_home;
        } else if (pagekey == PageKeyEnum.PAGE_HOT_SONG_LIST) {
            id = R.id.btn_hotsong;
        } else if (pagekey == PageKeyEnum.PAGE_CHILD_SONG_LIST) {
            id = R.id.btn_child;
        } else if (pagekey == PageKeyEnum.PAGE_ELDER_LIST) {
            id = R.id.btn_elder;
        } else {
            id = -1;
        }

        btnSearch.setNextFocusDownId(id);
        btnVip.setNextFocusDownId(id);
        btnSung.setNextFocusDownId(id);
        btnSelected.setNextFocusDownId(id);
        btnMyself.setNextFocusDownId(id);
        btnSetting.setNextFocusDownId(id);
        btnExitSystem.setNextFocusDownId(id);
    }

    /**
     * 获取返回的页面名称
     *
     * @param params 当前页面参数
     */
    private void getPrePageNames(PageParams params) {
        // 如果当前页面为一级页面，则不用返回路径名
        if (isTopPage(params.pageKey)) {
            return;
        }
        params.prePageNameList.clear();
        int size = cachePage.size();
        // 遍历到一级页面为止，更早的页面不需要遍历
        boolean isEndLoop = false;
        if (cachePage.size() > 0) {
            // Walks from newest to oldest, prepending names, and stops after the first top page; a
            // pageName with ':' adds one entry per part. For example, [HOME "Home", SINGER
            // "Singers", SINGER_LIST "A:B"] gives [Home, Singers, A, B].
            for (int i = size - 1; i >= 0; i--) {
                PageParams p = cachePage.get(i);
                if (p != null) {
                    isEndLoop = isTopPage(p.pageKey);
                    if (!p.pageName.isEmpty()) {
                        String[] names = p.pageName.split(":");
                        for (int j = names.length - 1; j >= 0; j--) {
                            params.prePageNameList.add(0, names[j]);
                        }
                    }
                }
                if (isEndLoop) {
                    break;
                }
            }
        }
    }

    /**
     * Top pages are where getPrePageNames ends its walk back through the stack, and entering one
     * gets no breadcrumb.
     */
    private boolean isTopPage(PageKeyEnum pageKey) {
        return pageKey == PageKeyEnum.PAGE_HOME          // 点歌
                || pageKey == PageKeyEnum.PAGE_HOT_SONG_LIST    // 热歌
                || pageKey == PageKeyEnum.PAGE_CHILD_SONG_LIST    // 儿童
                || pageKey == PageKeyEnum.PAGE_ELDER_LIST
                || pageKey == PageKeyEnum.PAGE_JIAOCHANG
                || pageKey == PageKeyEnum.PAGE_SEARCH_SONG_LIST  // 搜索
                || pageKey == PageKeyEnum.PAGE_SELECTED_LIST     // 已点
                || pageKey == PageKeyEnum.PAGE_SUNG_LIST         // 已唱
                || pageKey == PageKeyEnum.PAGE_MYSELF
                || pageKey == PageKeyEnum.PAGE_SETTING;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMsg msg) {
        // 1538 from the idle loop makes the floating video full screen. For both 1538 and 1537, if
        // no song is playing, the next song is requested.
        if (msg.what == 1538 || msg.what == 1537) {
            // 自动全屏播放
            if (msg.what == 1538) {
                FloatVideoWindow videoWindow = FloatVideoWindow.get();
                if(videoWindow != null){
                    videoWindow.setVideoScale(FloatVideoWindow.SCREEN_FULL, true);
                }
            }
            if (ControlCenter.getPlayingSong() == null) {
                KLog.i("播放器初始化完成, 切歌");
                ControlCenter.sendEmptyMessage(PlayEventKeys.NEXT_SONG_DEFUALT);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgVoiceCmd msg) {
        // For what 1800, tab codes only move focus, and onFocusChangeListener then switches the
        // page. Other codes post the same page events as the header buttons, and unknown codes are
        // only logged.
        if (msg.what == 1800) {
            EventMsgVoiceCmd.VoiceCmd cmd = (EventMsgVoiceCmd.VoiceCmd) msg.obj;
            if (cmd == null) {
                return;
            }

            String code = cmd.getCode();
            PageParams params = new PageParams();
            PageKeyEnum key;
            if(TextUtils.equals(code, "home")) {
                ResManager.getInstance().requestFocus(btnTabHome);
                return;
            } else if(TextUtils.equals(code, "hot")) {
                ResManager.getInstance().requestFocus(btnTabHotsong);
                return;
            } else if(TextUtils.equals(code, "children")) {
                ResManager.getInstance().requestFocus(btnTabChild);
                return;
            } else if(TextUtils.equals(code, "elder")) {
                ResManager.getInstance().requestFocus(btnTabElder);
                return;
            } else if(TextUtils.equals(code, "search")) {
                params.pageName = ResManager.getInstance().getString(R.string.app_home_search_song);
                params.ltType = 1;
                params.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
                key = PageKeyEnum.PAGE_SEARCH_SONG_LIST;
            } else if(TextUtils.equals(code, "selected")) {
                params.imageResId = R.drawable.image_yixuangequ_default;
                params.pageName = ResManager.getInstance().getString(R.string.app_home_yidiangequ);
                key = PageKeyEnum.PAGE_SELECTED_LIST;
            } else if(TextUtils.equals(code, "profile")) {
                params.pageName = ResManager.getInstance().getString(R.string.app_home_my);
                key = PageKeyEnum.PAGE_MYSELF;
            } else if(TextUtils.equals(code, "vip")) {
                params.isShowHeader = false;
                key = PageKeyEnum.PAGE_VIP;
            } else {
                KLog.e("voice_cmd: 未知的语音指令: code = " + code);
                return;
            }
            EventBusManager.post(new EventMsgPage(key, params));

        } else if(msg.what == 1799) {
            // 语音返回，跳过VIP未支付的确认弹框
            EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_BACK, true));
        }
    }

}
