/*
 * Hosts the app's main screen and ties the process-wide managers to the activity lifecycle.
 * onCreate sets up resources, the event bus, dialogs, playback control, views and networking, and
 * registers the time and close-system-dialogs receivers. A speech command arriving as the
 * "initCmd" extra or as a CMD query parameter on a new intent is forwarded to SpeechCmdManager.
 * Key presses become ControlCenter play messages or event-bus page messages, and most key or touch
 * input resets MyViewManager's auto-show MV timer. The main-thread @Subscribe methods react to
 * VIP, payment, login and network events. Both onStop while backgrounded and onDestroy end in
 * MyApplication.onDestroy, which kills the process.
 */
package com.torvania.vod;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.dao.SungSongList;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.constants.PlayEventKeys;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.data.eventbusmsg.EventMsgNetwork;
import com.torvania.vod.data.eventbusmsg.EventMsgPage;
import com.torvania.vod.data.eventbusmsg.EventMsgPayResult;
import com.torvania.vod.data.eventbusmsg.EventMsgWechat;
import com.torvania.vod.data.eventbusmsg.EventVipActivity;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.data.task.VipActiveTask;
import com.torvania.vod.db.SongQuery;
import com.torvania.vod.manager.AppUpdateManager;
import com.torvania.vod.manager.CollectSongManager;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.KeyDownManager;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.NetWorkManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.mycomponents.MyVideoView;
import com.torvania.vod.receiver.HomeWatcherReceiver;
import com.torvania.vod.receiver.MyOrientationDetector;
import com.torvania.vod.receiver.TimeChangeReceiver;
import com.torvania.vod.speech.SpeechCmdManager;
import com.torvania.vod.speech.SpeechSongManager;
import com.torvania.vod.utils.FocusTipAminUitls;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.SystemUtil;
import com.torvania.vod.utils.http.SStarSystemUtils;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseActivity;
import com.torvania.vod.view.dialog.ChooseUserDialogManager;
import com.torvania.vod.view.dialog.ExitSystemDialog;
import com.torvania.vod.view.dialog.GeneralDialogManager;
import com.torvania.vod.view.dialog.VipActivityDialogWm;
import com.torvania.vod.view.fragment.floatsreen.FloatVideoWindow;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.jessyan.autosize.AutoSizeCompat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Created in onCreate and removed and nulled in onDestroy, so the network subscriber
     * null-checks it before use.
     */
    private FloatVideoWindow floatVideoWnd;
    /**
     * Set by registerTimeChange and unregistered and nulled in onDestroy.
     */
    private TimeChangeReceiver timeReceiver;
    private HomeWatcherReceiver homeKeyReceiver = null;
    /**
     * Enabled in onResume and disabled in onPause, each only when canDetectOrientation reports
     * true.
     */
    private MyOrientationDetector orientationDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Published so MyApplication can finish this activity during teardown; cleared again at
        // the end of onDestroy.
        MyApplication.sActivity = this;
        // Must run before any ResManager.getString call, such as those in gotoLocalSongList and
        // showPayResult.
        ResManager.getInstance().init();
        // Registration lets the @Subscribe methods below receive posts; the matching unregister is
        // in onDestroy.
        EventBusManager.register(this);
        orientationDetector = new MyOrientationDetector(this);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        findViewById(R.id.lt_app).setBackgroundResource(R.drawable.bg_app_shape);
        floatVideoWnd = FloatVideoWindow.createInstance(this);

        GeneralDialogManager.getInstance().init(this);
        ChooseUserDialogManager.getInstance().init(this);
        SungSongList.getInstance().init();
        ControlCenter.init();
        SpeechSongManager.getInstance().init(this);
        MyViewManager.getInstance().init(this);
        NetWorkManager.getInstance().init();
        registerTimeChange();
        registerHomeKeyReceiver();

        // A null, empty or whitespace-only launch command is ignored and no broadcast is sent.
        String speech_cmd = getIntent().getStringExtra("initCmd");
        if (null != speech_cmd && !speech_cmd.trim().isEmpty()) {
            KLog.e("onCreate: speech cmd = " , speech_cmd);
            SpeechCmdManager.getInstance().receive(speech_cmd);
            // After forwarding the command, announces the start with the current time in
            // milliseconds in the "success" extra.
            Intent intent = new Intent();
            intent.setAction("com.torvania.vod_START_SUCCESS");
            intent.putExtra("success", System.currentTimeMillis());
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes the getIntent call below read this new intent rather
        // than the one that started the activity.
        setIntent(intent);
        Uri data = getIntent().getData();
        if (data!=null){
            KLog.e("speech: url = " + data.toString());
            // Uri.getQueryParameter returns null when CMD is absent, and that null is passed to
            // receive unchanged.
            String cmd = data.getQueryParameter("CMD");
            SpeechCmdManager.getInstance().receive(cmd);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, gained or lost, so the flag alone decides whether the local
        // song list opens.
        if (SpeechCmdManager.getInstance().isGotoLocalSongList()) {
            gotoLocalSongList();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible again, so these inits and the VIP
        // task repeat on every return.
        ServerManager.getInstance().init();
        if (!AppConstants.isJhzTv()) {
            CollectSongManager.getInstance().recoverUserInfo();
        }

        AppUpdateManager.getInstance().init(this);
        // Each onStart creates its own single-thread executor so VipActiveTask runs off the main
        // thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        VipActiveTask task_vip = new VipActiveTask();
        executor.execute(task_vip);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != orientationDetector && orientationDetector.canDetectOrientation()) {
            orientationDetector.enable();
            KLog.d("orientationDetector: enable");
        }
        AppUpdateManager.getInstance().resumeCheckUpdate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != orientationDetector && orientationDetector.canDetectOrientation()) {
            orientationDetector.disable();
            KLog.d("orientationDetector: disable");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping while the app is not in the foreground counts as leaving: video stops and
        // MyApplication.onDestroy ends the process.
        if (!SystemUtil.isOnForground(this)) {
            KLog.e(TAG + ": 页面不在前台，退出应用");
            MyVideoView.INSTANCE.stop();
            MyApplication.getInstance().onDestroy();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != floatVideoWnd) {
            floatVideoWnd.removeView();
            floatVideoWnd = null;
            FloatVideoWindow.unInstance();
        }
        if (null != timeReceiver) {
            unregisterReceiver(timeReceiver);
            timeReceiver = null;
        }
        // Unregistering here stops event-bus posts from reaching a destroyed activity.
        EventBusManager.unregister(this);
        FloatVideoWindow.unInstance();
        ResManager.unInstance();
        MyViewManager.getInstance().uninit();
        KLog.e(TAG + ": 页面销毁，退出应用");
        // MyApplication.onDestroy kills the process, so any teardown that must happen has to be
        // placed before this call.
        MyApplication.getInstance().onDestroy();
        MyApplication.sActivity = null;
    }

    @Override
    public Resources getResources() {
        // Density is recomputed from the base class's getSizeInDp and isBaseOnWidth on every
        // resource lookup, so layouts keep the adapted scale.
        AutoSizeCompat.autoConvertDensity(super.getResources(), getSizeInDp(), isBaseOnWidth());
        return super.getResources();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts a shake animation on the focused view for this key; onKeyUp completes the cycle.
        View focusView = getWindow().getDecorView().findFocus();
        if (null != focusView) {
            FocusTipAminUitls.getInstance().bindShakeAnimator(focusView, event);
        }

        switch (keyCode) {
            // HOME and BACK return false directly, skipping both the timer reset and
            // super.onKeyDown.
            case KeyEvent.KEYCODE_HOME:
                return false;
            case KeyEvent.KEYCODE_BACK:
                // A back press that follows the previous one too quickly is dropped.
                if (OnclickUtil.isFastDoubleBackClick()) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // On the home page, back asks for confirmation and confirming exits the whole
                    // process; on any other page it posts PAGE_BACK.
                    if (MyViewManager.getInstance().getCurPageKey() == PageKeyEnum.PAGE_HOME) {
                        ExitSystemDialog.getInstance(this).show(new ExitSystemDialog.Callback() {
                            @Override
                            public void onConfirm() {
                                KLog.e("点击返回退出系统，退出应用");
                                MyApplication.getInstance().exitSystem();
                            }
                        });
                    } else {
                        EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_BACK, null));
                    }
                }
                return false;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Up and down are posted as event-bus codes 1285 and 1286 and still go on to
                // super, so normal focus movement happens too.
                EventBusManager.post(new EventBusMsg(1285, null));
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                EventBusManager.post(new EventBusMsg(1286, null));
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                // Media keys send their command only for ACTION_DOWN.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    ControlCenter.sendEmptyMessage(PlayEventKeys.NEXT_SONG);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    ControlCenter.sendEmptyMessage(PlayEventKeys.PLAY_PAUSE);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    ControlCenter.sendEmptyMessage(PlayEventKeys.PLAY);
                }
                break;
            // Page keys trigger nothing here but still reach the timer reset and super.
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                break;
            // Volume keys have no action check, so every key event delivered here, including
            // auto-repeats while held, changes the volume once.
            case KeyEvent.KEYCODE_VOLUME_UP:
                ControlCenter.sendEmptyMessage(PlayEventKeys.MUSIC_VOLUME_ADD);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                ControlCenter.sendEmptyMessage(PlayEventKeys.MUSIC_VOLUME_SUBTRACT);
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    ControlCenter.sendEmptyMessage(PlayEventKeys.PAUSE);
                }
                break;
            // Unlisted key codes go to KeyDownManager.customKeyDown before the timer reset and
            // super.
            default:
                KeyDownManager.customKeyDown(keyCode, event);
                break;
        }
        // Reached by every key except HOME and BACK.
        MyViewManager.getInstance().resetAutoShowMvTime();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Ends the shake cycle that onKeyDown started for the focused view.
        FocusTipAminUitls.getInstance().completeOneShakeCycle();
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // dispatchTouchEvent sees every touch before child views, while onTouchEvent below only
        // gets touches no view consumed, so one press can reset the timer twice.
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            MyViewManager.getInstance().resetAutoShowMvTime();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            MyViewManager.getInstance().resetAutoShowMvTime();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Instrumentation's sync key methods throw on the main thread, so the down/up pair is sent
     * from a new thread, and failures are only logged.
     */
    public static void simulateKey(final int KeyCode) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyCode);
                } catch (Exception e) {
                    KLog.e("Exception when sendKeyDownUpSync: " + e.toString());
                }
            }
        }.start();
    }

    /**
     * Opens the local song list page with list type 1 and a query built from
     * SStarSystemUtils.URL_SONGLIST.
     */
    private void gotoLocalSongList() {
        PageParams mPageParams = new PageParams();
        mPageParams.pageKey = PageKeyEnum.PAGE_LOCAL_SONG_LIST;
        mPageParams.pageName = ResManager.getInstance().getString(R.string.app_home_local_song_list);
        mPageParams.ltType = 1;
        mPageParams.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
        EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_LOCAL_SONG_LIST, mPageParams));
    }

    /**
     * Expiry times are compared with String.compareTo, which is chronological only when both
     * strings share one fixed-width format; last_expired_at must not be null or compareTo throws
     * NullPointerException.
     */
    private synchronized void showPayResult(boolean last_is_vip, String last_expired_at) {
        KLog.d("showPayResult: last_is_vip = " + last_is_vip + " last_expired_at =" + last_expired_at + " expired_at = " + ServerManager.EXPIRED_TIME);
        int result = ServerManager.EXPIRED_TIME.compareTo(last_expired_at);
        if (result == 0) {
            // 会员过期时间为同一个时间，没有变化不作处理
            return;
        } else if (result > 0) {
            // The dialog stays for 5000 ms: "open" for a user who was not
            // VIP, "renew" for one who was.
            if (true) {
                if (!last_is_vip) {
                    GeneralDialogManager.getInstance().show(ResManager.getInstance().getString(R.string.app_home_vip_open_tip) + " " + ServerManager.EXPIRED_TIME, 5000);
                } else {
                    GeneralDialogManager.getInstance().show(ResManager.getInstance().getString(R.string.app_home_vip_renew_tip) + " " + ServerManager.EXPIRED_TIME, 5000);
                }
            } else {
                if (last_is_vip) {
                    GeneralDialogManager.getInstance().show(ResManager.getInstance().getString(R.string.app_home_vip_end), 5000);
                }
            }
        } else {
            if (last_is_vip) {
                if (true) {
                    GeneralDialogManager.getInstance().show(ResManager.getInstance().getString(R.string.app_home_vip_renew_tip) + " " + ServerManager.EXPIRED_TIME, 5000);
                } else {
                    GeneralDialogManager.getInstance().show(ResManager.getInstance().getString(R.string.app_home_vip_end), 5000);
                }
            } else {
                if (true) {
                    GeneralDialogManager.getInstance().show(ResManager.getInstance().getString(R.string.app_home_vip_open_tip) + " " + ServerManager.EXPIRED_TIME, 5000);
                }
            }
        }
    }

    /**
     * The receiver fires on manual time and date changes; it is unregistered in onDestroy.
     */
    private void registerTimeChange() {
        timeReceiver = new TimeChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        registerReceiver(timeReceiver, filter);
    }

    private void registerHomeKeyReceiver() {
        KLog.i("registerHomeKeyReceiver");
        homeKeyReceiver = new HomeWatcherReceiver();
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs close, for example on a
        // Home press, which lets the receiver notice Home.
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, homeFilter);
    }

    private void unregisterHomeKeyReceiver() {
        KLog.i("unregisterHomeKeyReceiver");
        if (null != homeKeyReceiver) {
            unregisterReceiver(homeKeyReceiver);
        }
    }

    /**
     * All subscribers use ThreadMode.MAIN, so they may show dialogs and touch views directly
     * whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventVipActivity activity) {
        VipActivityDialogWm.getInstance().show(activity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgPayResult payResult) {
        // Passes the VIP state and expiry recorded before payment; showPayResult compares them
        // with the current server values.
        showPayResult(payResult.lastIsVip, payResult.lastExpiredTime);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgWechat eventMsg) {
        // Only code 266 saves user info; other codes are ignored.
        if (eventMsg.what == 266) {
            CollectSongManager.getInstance().saveUserInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgNetwork eventMsg) {
        // Status 1 hides the network-state indicator on the floating video window; other statuses
        // change nothing here.
        if (eventMsg.status == 1) {
            if (null != floatVideoWnd) {
                floatVideoWnd.showOrHideNetWorkState(false);
            }
        }
    }
}
