/*
 * Keeps one floating window, added to the app's WindowManager, that holds the video surface and
 * its overlays: loading and speed text, progress bar, first-run tip, play icon, song banner,
 * next-song tips and the score panels. setVideoScale is the hub. It switches among four display
 * states by rewriting the window's layout params, showing or hiding overlays to suit the state,
 * and posting EventMsgMvStatus. Event bus handlers running on the main thread feed in live scores,
 * total scores and network speed. Key and touch listeners turn remote-control input into
 * ControlCenter messages. The static zoom arrays, filled by setWindowsPoint, hold the small-window
 * geometry used by the DEFAULT and HOME states.
 */
package com.torvania.vod.view.fragment.floatsreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.certercontrol.PlayStatus;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.constants.PlayEventKeys;
import com.torvania.vod.data.eventbusmsg.EventMsgMvStatus;
import com.torvania.vod.data.eventbusmsg.EventMsgNetSpeed;
import com.torvania.vod.data.eventbusmsg.EventScoreTotal;
import com.torvania.vod.data.eventbusmsg.EventScoreValue;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.glsurfacetv.MySurfaceView;
import com.torvania.vod.glsurfacetv.score.ScoreManager;
import com.torvania.vod.glsurfacetv.score.ScoreWindow;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.KeyDownManager;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.mycomponents.MyVideoView;
import com.torvania.vod.player.MultiPlayerSurfaceView;
import com.torvania.vod.player.SinglePlayerSurfaceView;
import com.torvania.vod.utils.NetWorkSpeedUtils;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.QrcodeUtil;
import com.torvania.vod.utils.SPUtil;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.NoFocusKeyListenerRelativeLayout;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatVideoWindow {


    /**
     * Used for inflating layouts and looking up the WindowManager, and kept for as long as the
     * singleton lives.
     */
    private Context mContext;

    private WindowManager wm = null;
    private FloatVideoLayout mScreenlView = null;
    private FrameLayout floatingViewObj = null;
    /**
     * Holds the current display state, one of the four SCREEN_ constants. It starts at
     * SCREEN_DEFAULT, so a first call to setVideoScale(SCREEN_DEFAULT) returns early and leaves
     * the window at the 0x0 size that init gives it.
     */
    private int mScreenStatus = SCREEN_DEFAULT;

    /**
     * The values of SCREEN_DEFAULT and SCREEN_HOME, 0 and 1, also serve as indices into the
     * DEFAULT_ZOOM_STATE arrays, so these two values must stay in that range.
     */
    public static final int SCREEN_DEFAULT = 0; //非全屏
    public static final int SCREEN_HOME = 1;    //主页背景视频
    public static final int SCREEN_FULL = 2;    //全屏
    public static final int SCREEN_HIDE = 3;    //隐藏

    /**
     * Remembers the loading state set by loadingSong, so that a later switch to full screen can
     * show the loading overlay again.
     */
    private boolean isSongLoading = false;
    /**
     * Window size in pixels for the hidden state; setVideoScale also moves the window off screen
     * in that state.
     */
    private static final int hideW = 4;   //隐藏时宽高
    private static final int hideH = 4;


    // 背景视频窗口的位置参数
    public static int[] DEFAULT_ZOOM_STATE_X = {-10, -10};
    /**
     * Index 0 holds the SCREEN_DEFAULT geometry and index 1 the SCREEN_HOME geometry. Until
     * setWindowsPoint overwrites an entry, that state places a 2x2 window at (-10, -10).
     */
    public static int[] DEFAULT_ZOOM_STATE_Y = {-10, -10};
    public static int[] DEFAULT_ZOOM_STATE_WIDTH = {2, 2};
    public static int[] DEFAULT_ZOOM_STATE_HEIGHT = {2, 2};


    //进度条
    private ProgressBar playProgressBar;
    /**
     * Counts the non-zero progress calls since the bar was last redrawn. It drops back to 0 on
     * each redraw and on each call with current equal to 0.
     */
    private int playProgressCount = 0;

    //首次全屏提示
    private CountDownTimer firstTipTimer;
    private NoFocusKeyListenerRelativeLayout firstTipRl;
    private Button btnCloseTip;
    private Button btnNoshowTip;
    /**
     * Cleared only when the tip countdown finishes. hideFirstTip leaves it set, so a tip closed
     * early appears again the next time full screen is entered.
     */
    private boolean isFirstTip = true;

    //网络状态
    private View tvNetWork;

    //加载中
    private View songLoadingView;


    //实时网速
    private TextView songLoadingSpeedTv;




    //评分
    private TextView totalScoreTv, szScoreTv, yzScoreTv, wzdScoreTv;
    /**
     * These widgets are looked up only when SUPPORT_RECORD is on and the score layout inflates, so
     * they stay null otherwise.
     */
    private ProgressBar szPgb, yzPgb, wzdPgb;

    //总分
    private View layoutToatalScore;
    private TextView tvScoreTotal, tvLikeScore, tvStableScore, tvOverScore;


    /**
     * Final because they are assigned once in the constructor; they are the backgrounds that the
     * total-score handler replaces and hideTotalScore clears.
     */
    private final View bgSocre, bgTotal;

    //视频容器SurfaceView
    private MySurfaceView mySurfaceView;
    /**
     * Container for the player SurfaceView. removeView sets it to null.
     */
    private FrameLayout mMyVideoView;

    //播放暂停切换icon
    private TextView playcontrolStatusIv;

    //视频顶部歌名，歌手
    private View mrlVieoTop;
    private TextView mtvVideoTopTextSong;
    private TextView mtvVideoTopTextSinger;


    //MV全屏播放时的tips
    private View mllScreenTips;
    private TextView mtvScreenPlayingSong;
    private TextView mtvScreenNextSong;
    private ImageView mivScreenWechatQrcode;

    /**
     * Single shared instance, created by createInstance and cleared by unInstance.
     */
    private static FloatVideoWindow sInstance;

    /**
     * The instance is created lazily on the first call. Later calls ignore their context argument
     * and return the existing instance.
     */
    public static FloatVideoWindow createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FloatVideoWindow(context);
        }
        return sInstance;
    }

    /**
     * Returns null before createInstance has run and after unInstance.
     */
    public static FloatVideoWindow get() {
        return sInstance;
    }

    /**
     * Clears only the static reference. The window stays attached until removeView runs, and the
     * object stays registered on the event bus.
     */
    public static void unInstance() {
        if (sInstance != null) {
            sInstance = null;
        }
    }

    /**
     * Steps run in this order: inflate the layout, find the views and wire their listeners, set up
     * the optional score section, add the surface view, read the screen size, then call init. init
     * must come last because it adds the window and uses mScreenHeight.
     */
    private FloatVideoWindow(Context context) {
        mContext = context;

        // Registration makes the three @Subscribe handlers below receive their events on the main
        // thread.
        EventBusManager.register(this);

        // The layout is inflated with no parent, so it has no layout params until init supplies
        // WindowManager params.
        floatingViewObj = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_mv, null);

        mScreenlView = (FloatVideoLayout) floatingViewObj.findViewById(R.id.float_screen_control);
        songLoadingView = floatingViewObj.findViewById(R.id.song_loading_rl);
        songLoadingSpeedTv = (TextView) floatingViewObj.findViewById(R.id.loading_speed);
        firstTipRl = (NoFocusKeyListenerRelativeLayout) floatingViewObj.findViewById(R.id.mv_first_tip_rl);
        btnCloseTip = (Button) floatingViewObj.findViewById(R.id.btn_close_tip);
        btnNoshowTip = (Button) floatingViewObj.findViewById(R.id.btn_noshow_tip);

        playProgressBar = (ProgressBar) floatingViewObj.findViewById(R.id.mv_progressbar);

        // Back on the first-run tip hides only the tip and consumes the key. Every other key
        // returns false and goes on to normal handling.
        firstTipRl.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        //隐藏首次提示
                        hideFirstTip();
                        return true;
                    }
                }
                return false;
            }
        });
        // Both tip buttons share onClickListener, which tells them apart by view id.
        btnCloseTip.setOnClickListener(onClickListener);
        btnNoshowTip.setOnClickListener(onClickListener);

        tvNetWork = floatingViewObj.findViewById(R.id.tv_net_work);
        layoutToatalScore = floatingViewObj.findViewById(R.id.rl_top);
        tvScoreTotal = floatingViewObj.findViewById(R.id.tv_total_score);
        tvLikeScore = floatingViewObj.findViewById(R.id.score_like_tv);
        tvOverScore = floatingViewObj.findViewById(R.id.score_over_tv);
        tvStableScore = floatingViewObj.findViewById(R.id.score_stable_tv);
        bgSocre = floatingViewObj.findViewById(R.id.bg_2);
        bgTotal = floatingViewObj.findViewById(R.id.bg_3);

        // With SUPPORT_RECORD off, mvScoreView and mvScoreResultContainer stay null, and
        // showScoreView and the reset case of the score handler return early.
        if (AppConstants.System.SUPPORT_RECORD){
            mvScoreResultContainer = floatingViewObj.findViewById(R.id.mv_score_result_container);

            mvScoreView = floatingViewObj.findViewById(R.id.mv_score_container);
            // The score layout is added into mvScoreView first; only then can its child ids be
            // found through floatingViewObj, because they are now part of its view tree.
            View inflateView = LayoutInflater.from(mContext).inflate(R.layout.layout_tv_score,null,false);
            if (inflateView != null){
                mvScoreView.addView(inflateView);
                szPgb = floatingViewObj.findViewById(R.id.sz_pgb);
                yzPgb = floatingViewObj.findViewById(R.id.yz_pgb);
                wzdPgb = floatingViewObj.findViewById(R.id.wzd_pgb);
                szScoreTv = floatingViewObj.findViewById(R.id.sz_score_tv);
                yzScoreTv = floatingViewObj.findViewById(R.id.yz_score_tv);
                wzdScoreTv = floatingViewObj.findViewById(R.id.wzd_score_tv);
                totalScoreTv = floatingViewObj.findViewById(R.id.total_score_tv);
                // The live-score panel starts hidden until showScoreView(true) or a score event
                // with what equal to 1540 shows it.
                mvScoreView.setVisibility(View.GONE);
            }

            // onShow reveals the result container only in full screen; onClose hides it in every
            // state.
            ScoreManager.getInstance().registerScoreListener(new ScoreManager.ScoreResultListener() {
                @Override
                public void onShow() {
                    KLog.i("========MV面板显示评分结果");
                    if (mScreenStatus == SCREEN_FULL){
                        mvScoreResultContainer.setVisibility(View.VISIBLE);
                        ScoreManager.getInstance().showMvPanelScoreResult();
                    }

                }

                @Override
                public void onClose() {
                    KLog.i("========MV面板关闭评分结果");
                    mvScoreResultContainer.setVisibility(View.GONE);
                }
            });

            ScoreManager.getInstance().addMvPanelScoreResult(mvScoreResultContainer);
            mvScoreResultContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBusManager.post(new EventScoreValue(1544));
                }
            });
        }



        floatingViewObj.setOnTouchListener((v, event) -> {

            if (OnclickUtil.isFastDoubleClickDelay(100)) {
                return false;
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                switch (mScreenStatus) {
                    case SCREEN_FULL:
                        showScreenControl(true);
                        break;
                    case SCREEN_DEFAULT:
                    case SCREEN_HOME:
                        setVideoScale(SCREEN_FULL, true);
                        break;

                }

            }
            return false;
        });

        KLog.d("set surfaceview begin");

        // A screen mode of 2 selects the multi-player surface and any other value the
        // single-player one. Both are built with MyApplication.sActivity rather than mContext.
        mMyVideoView = (FrameLayout) floatingViewObj.findViewById(R.id.video_float_view);
        SurfaceView surfaceView;
        if (SPUtil.getScreenMode() == 2){
            surfaceView = new MultiPlayerSurfaceView(MyApplication.sActivity);
        }else{
            surfaceView = new SinglePlayerSurfaceView(MyApplication.sActivity);
        }
        mMyVideoView.addView(surfaceView);

        KLog.d("set surfaceview end");

        // In the DEFAULT and HOME states a click expands the video to full screen through the
        // singleton. In any other state it toggles the control overlay.
        mMyVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mScreenlView != null) {
                    if (mScreenStatus == SCREEN_DEFAULT || mScreenStatus == SCREEN_HOME) {
                        FloatVideoWindow window = FloatVideoWindow.get();
                        if (window != null) {
                            window.setVideoScale(FloatVideoWindow.SCREEN_FULL, true);
                        }
                    } else {
                        showScreenControl(!mScreenlView.isShow());
                    }
                }
            }
        });

        playcontrolStatusIv = (TextView) floatingViewObj.findViewById(R.id.playcontrol_status);
        playcontrolStatusIv.setOnClickListener(onClickListener);

        // getRealMetrics gives the full physical display size. Full screen uses it as the window
        // size, and the hidden state uses it as the off-screen offset.
        DisplayMetrics dm = new DisplayMetrics();
        wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        mrlVieoTop = floatingViewObj.findViewById(R.id.rl_video_top_text_out);
        mtvVideoTopTextSong = (TextView) floatingViewObj.findViewById(R.id.video_top_text_out_song);
        mtvVideoTopTextSinger = (TextView) floatingViewObj.findViewById(R.id.video_top_text_out_singer);

        mllScreenTips = floatingViewObj.findViewById(R.id.ll_screen_tips);
        mtvScreenPlayingSong = (TextView) floatingViewObj.findViewById(R.id.tv_screen_playing_song_name);
        mtvScreenNextSong = (TextView) floatingViewObj.findViewById(R.id.tv_screen_next_song_name);
        mivScreenWechatQrcode = (ImageView) floatingViewObj.findViewById(R.id.iv_screen_wechat_qrcode);
        // The QR code image is loaded once, when the window is built.
        QrcodeUtil.loadWechartQrcode(mivScreenWechatQrcode);

        // Adds the window to the WindowManager; this needs the views and screen size set up above.
        init();

    }

    /**
     * Pending timer that hides the play icon. closeIocnTimer cancels it when the icon must stay
     * visible.
     */
    private CountDownTimer iconTimer;

    /**
     * After millisFull milliseconds the play icon is hidden. onTick does nothing, so only the end
     * of the countdown has any effect.
     */
    private void startIconTimer(int millisFull){
        iconTimer = new CountDownTimer(millisFull, 1000){
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                playcontrolStatusIv.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Cancels a pending hide so the icon stays on screen, as the paused state needs.
     */
    private void closeIocnTimer(){
        if (iconTimer != null){
            iconTimer.cancel();
            iconTimer = null;
        }
    }

    /**
     * Outside full screen and home, the icon is hidden. Inside them, it is shown when the video
     * view reports ready and playback is paused; otherwise its visibility is left as it was.
     */
    private void setMvIcon(){
        if (mScreenStatus != SCREEN_FULL && mScreenStatus != SCREEN_HOME){
            playcontrolStatusIv.setVisibility(View.GONE);
            return;
        }
        if (MyVideoView.INSTANCE.isOk() && PlayStatus.getInstance().isPause()){
            playcontrolStatusIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Outside the full-screen and home states, the icon is hidden whatever the status code.
     */
    public void setMvIcon(int status){
        if (mScreenStatus != SCREEN_FULL && mScreenStatus != SCREEN_HOME){
            playcontrolStatusIv.setVisibility(View.GONE);
            return;
        }
        // REPLAY and PLAY show the play icon and hide it after three seconds. PAUSE shows the
        // pause icon and keeps it up. Any other code just makes the icon visible.
        switch (status){
            case PlayEventKeys.REPLAY:
            case PlayEventKeys.PLAY:
                playcontrolStatusIv.setBackgroundResource(R.drawable.playcontrol_play_mv);
                playcontrolStatusIv.setText(R.string.screen_control_btn_play);
                startIconTimer(3000);
                break;
            case PlayEventKeys.PAUSE:
                closeIocnTimer();
                playcontrolStatusIv.setBackgroundResource(R.drawable.playcontrol_pause_mv);
                playcontrolStatusIv.setText(R.string.screen_control_btn_pause);
                break;
            default:
                break;
        }
        playcontrolStatusIv.setVisibility(View.VISIBLE);
    }

    /**
     * Both texts change only when song and singer are both non-null; if either is null, both keep
     * their old text. setVideoScale decides whether the banner is visible.
     */
    public void setVideoTopText(String song, String singer) {
        if (mrlVieoTop != null) {
            if (song != null && singer != null) {
                if (mtvVideoTopTextSong != null) {
                    mtvVideoTopTextSong.setText(song);
                }
                if (mtvVideoTopTextSinger != null) {
                    mtvVideoTopTextSinger.setText(singer);
                }
            }
        }
    }

    /**
     * Once the tips container exists, both text views are expected to exist too, so they are
     * written without their own null checks.
     */
    public void setScreenPlayingTips(String playingName, String nextName) {
        if (mllScreenTips != null) {
            mtvScreenPlayingSong.setText(playingName);
            mtvScreenNextSong.setText(nextName);
        }
    }

    /**
     * Showing takes effect only in full screen while the control overlay is hidden, so the tips
     * and the control panel never appear together. Hiding takes effect in every state.
     */
    public void showOrHideScreenTips(boolean show) {
        if (mllScreenTips == null) {
            return;
        }
        if (show) {
            if (mScreenStatus == SCREEN_FULL) {
                if (!mScreenlView.isShow()) {
                    mllScreenTips.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mllScreenTips.setVisibility(View.GONE);
        }
    }

    //总分
    private ReferenceQueue<Bitmap> referenceQueue = new ReferenceQueue<>();
    /**
     * Bitmaps and drawables behind the total-score panel. Each total-score event loads them, and
     * hideTotalScore detaches and recycles them.
     */
    private Bitmap bitmapSore, bitmapTotalTxt, bitmpaScoreBg;
    private BitmapDrawable layoutToatalScoreDrawable, bgSocreDrawable, bgTotalDrawable;
    /**
     * Both containers are assigned only when SUPPORT_RECORD is on; otherwise they stay null.
     */
    private FrameLayout mvScoreView,mvScoreResultContainer;
    /**
     * Showing needs scoring to be on in PlayStatus and the playing song to be non-null and marked
     * as scored; if any check fails, visibility is left unchanged. Hiding always applies. The
     * method does nothing when the feature is off or the panel does not exist.
     */
    public void showScoreView(boolean show){
        if (!AppConstants.System.SUPPORT_RECORD){
            return;
        }
        if (mvScoreView == null){
            return;
        }
        KLog.e("showScoreView: show = "+show );
        if (show){
            SongInfo songInfo = ControlCenter.getPlayingSong();
            KLog.e("showScoreView: score = "+PlayStatus.getInstance().isScoring()  );
            if (PlayStatus.getInstance().isScoring() && songInfo != null && songInfo.isScore()){
                mvScoreView.setVisibility(View.VISIBLE);
            }
        }else{
            mvScoreView.setVisibility(View.GONE);
        }
    }

    /**
     * Codes 1540 and 1541 both reset the four score texts to "0"; 1540 then shows the panel and
     * 1541 hides it. Code 1543 copies the static ScoreManager values into the three bars and the
     * texts. Any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventScoreValue eventScoreValue) {
        switch (eventScoreValue.what){
            case 1540:
            case 1541:
                if (mvScoreView == null){
                    return;
                }
                totalScoreTv.setText("0");
                szScoreTv.setText("0");
                yzScoreTv.setText("0");
                wzdScoreTv.setText("0");
                mvScoreView.setVisibility(eventScoreValue.what == 1540? View.VISIBLE:View.GONE);
                break;
            case 1543:
                if (totalScoreTv == null){
                    return;
                }
                if (szPgb != null){
                    szPgb.setProgress(ScoreManager.shengzhun);
                    // The layout request follows the progress change so the bar is measured and
                    // drawn again.
                    szPgb.requestLayout();
                }
                if (yzPgb != null){
                    yzPgb.setProgress(ScoreManager.yinzhun);
                    yzPgb.requestLayout();
                }
                if (wzdPgb != null){
                    wzdPgb.setProgress(ScoreManager.wzd);
                    wzdPgb.requestLayout();
                }

                if (szScoreTv != null){
                    szScoreTv.setText(""+ScoreManager.shengzhun);
                }
                if (yzScoreTv != null){
                    yzScoreTv.setText(""+ScoreManager.yinzhun);
                }
                if (wzdScoreTv != null){
                    wzdScoreTv.setText(""+ScoreManager.wzd);
                }
                // A current score of zero or below is shown as "0". For example, -5 displays "0"
                // and 87 displays "87".
                if (ScoreManager.curScore > 0){
                    totalScoreTv.setText(""+ScoreManager.curScore);
                }else {
                    totalScoreTv.setText("0");
                }

                break;


        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("DefaultLocale")
    public void getEventBus(EventScoreTotal mTotalScore) {
        // A total score of -100 hides and releases the panel. Any other value loads the three
        // bitmaps, wraps them in drawables, sets them as backgrounds, fills in the four score
        // texts and shows the panel.
        if (mTotalScore.getTotalScore() != -100) {
            bitmapSore = new WeakReference<>(QrcodeUtil.getBitmap(MyApplication.getInstance(), R.drawable.socre_bg),
                    referenceQueue).get();

            bitmapTotalTxt = new WeakReference<>(QrcodeUtil.getBitmap(MyApplication.getInstance(), R.drawable.score_total_txt),
                    referenceQueue).get();

            bitmpaScoreBg = new WeakReference<>(QrcodeUtil.getBitmap(MyApplication.getInstance(), R.drawable.socre_total_bg),
                    referenceQueue).get();


            layoutToatalScoreDrawable = new BitmapDrawable(MyApplication.getInstance().getResources(), bitmapSore);
            layoutToatalScore.setBackground(layoutToatalScoreDrawable);


            bgSocreDrawable = new BitmapDrawable(MyApplication.getInstance().getResources(), bitmpaScoreBg);
            bgSocre.setBackground(bgSocreDrawable);


            bgTotalDrawable = new BitmapDrawable(MyApplication.getInstance().getResources(), bitmapTotalTxt);
            bgTotal.setBackground(bgTotalDrawable);


            tvScoreTotal.setText("" + mTotalScore.getTotalScore());


            tvLikeScore.setText("" + mTotalScore.getLikeScore());
            tvStableScore.setText("" + mTotalScore.getStableScore());
            tvOverScore.setText("" + mTotalScore.getOverLapScore());

            layoutToatalScore.setVisibility(View.VISIBLE);
        } else {
            hideTotalScore();
        }
    }

    /**
     * Backgrounds are detached from the views before the bitmaps are recycled, because Android
     * throws when a view draws a recycled bitmap. The three drawables are all created in the same
     * handler, so a non-null bitmpaScoreBg is taken to mean all three drawables exist. The method
     * ends by clearing ScoreWindow.showScoreTotal.
     */
    private void hideTotalScore(){
        layoutToatalScore.setVisibility(View.GONE);
        layoutToatalScore.setBackground(null);
        bgSocre.setBackground(null);
        bgTotal.setBackground(null);

        if (bitmpaScoreBg != null) {
            layoutToatalScoreDrawable.setCallback(null);
            layoutToatalScoreDrawable = null;

            bgSocreDrawable.setCallback(null);
            bgSocreDrawable = null;

            bgTotalDrawable.setCallback(null);
            bgTotalDrawable = null;

            bitmpaScoreBg.recycle();
            bitmpaScoreBg = null;
        }

        if (bitmapSore != null) {
            bitmapSore.recycle();
            bitmapSore = null;
        }

        if (bitmapTotalTxt != null) {
            bitmapTotalTxt.recycle();
            bitmapTotalTxt = null;
        }
        // Only a request to the runtime to collect garbage; it does not force a collection.
        System.gc();

        ScoreWindow.showScoreTotal = false;
    }

    /**
     * Physical screen size read in the constructor through getRealMetrics.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    /**
     * A press resets the automatic MV-display timer in MyViewManager. Returning false lets the
     * touch go on to normal click handling.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                MyViewManager.getInstance().resetAutoShowMvTime();
            }
            return false;
        }
    };


    /**
     * Only ACTION_UP triggers an action, but every key event resets the automatic MV-display timer
     * at the end, except a fast repeated Back, which returns before the reset. The listener always
     * returns false, so keys also go on to default handling.
     */
    private View.OnKeyListener KeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_NEXT:   //切歌
                        ControlCenter.sendEmptyMessage(PlayEventKeys.NEXT_SONG);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:     //播放暂停
                        ControlCenter.sendEmptyMessage(PlayEventKeys.PLAY_PAUSE);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        ControlCenter.sendEmptyMessage(PlayEventKeys.PLAY);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        ControlCenter.sendEmptyMessage(PlayEventKeys.PAUSE);
                        break;
                    // The left and right double-click shortcuts are blocked while the total-score
                    // panel is visible.
                    case KeyEvent.KEYCODE_DPAD_LEFT:    //双击左键切原伴唱，双击右键切歌
                        if (layoutToatalScore.getVisibility() == View.GONE) {
                            dbClickLeft();
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (layoutToatalScore.getVisibility() == View.GONE) {
                            dbClickRight();
                        }
                        break;
                    // Center and Enter toggle play or pause only while the next-song tips are
                    // visible.
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        if (mllScreenTips.getVisibility() == View.VISIBLE) {
                            ControlCenter.sendEmptyMessage(PlayEventKeys.PLAY_PAUSE);
                        }
                        break;
                    // Up and Down open the control overlay unless the total-score panel is
                    // showing.
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (layoutToatalScore.getVisibility() == View.GONE) {
                            showScreenControl(true);
                        }
                        break;
                    case KeyEvent.KEYCODE_HOME:
                        break;
                    // A fast repeated Back is ignored. Otherwise, if the control overlay is
                    // showing, Back closes only the overlay. If not, it leaves full screen for a
                    // state chosen by the current page: the home page gives SCREEN_HOME, the four
                    // listed pages give SCREEN_HIDE, and any other page gives SCREEN_DEFAULT.
                    case KeyEvent.KEYCODE_BACK:
                        if (OnclickUtil.isFastDoubleBackClick()) {
                            return false;
                        }

                        if (mScreenlView != null && mScreenlView.isShow()) {
                            //退出遥控器菜单
                            mScreenlView.showScreenView(false);
                        } else {
                            //关闭全屏播放
                            PageKeyEnum pageKeyEnum = MyViewManager.getInstance().getCurPageKey();
                            if (pageKeyEnum == PageKeyEnum.PAGE_HOME) {
                                setVideoScale(FloatVideoWindow.SCREEN_HOME, true);
                            } else if (pageKeyEnum == PageKeyEnum.PAGE_MYSELF || pageKeyEnum == PageKeyEnum.PAGE_THEME_LIST
                                    || pageKeyEnum == PageKeyEnum.PAGE_VARIETY_LIST || pageKeyEnum == PageKeyEnum.PAGE_VIP) {
                                setVideoScale(FloatVideoWindow.SCREEN_HIDE, true);
                            } else {
                                setVideoScale(FloatVideoWindow.SCREEN_DEFAULT, true);
                            }
                        }
                        break;
                    default:
                        // Keys with no case above are passed to KeyDownManager.
                        KeyDownManager.customKeyDown(keyCode, event);
                        break;
                }
            }
            MyViewManager.getInstance().resetAutoShowMvTime();
            return false;
        }
    };

    /**
     * The window starts with zero size at the bottom-left of the screen (x 0, y equal to the
     * screen height), so nothing shows until setVideoScale resizes it. FLAG_NOT_FOCUSABLE keeps
     * keys with the activity, and FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the
     * windows behind it.
     */
    private void init() {
        WindowManager.LayoutParams wmParamsVideo = new WindowManager.LayoutParams();

        wmParamsVideo.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        wmParamsVideo.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmParamsVideo.gravity = Gravity.LEFT | Gravity.TOP;
        wmParamsVideo.height = 0;
        wmParamsVideo.width = 0;
        wmParamsVideo.x = 0;
        wmParamsVideo.y = mScreenHeight;

        wm.addView(floatingViewObj, wmParamsVideo);
        // The root view is made focusable so KeyListener can receive keys once full screen drops
        // FLAG_NOT_FOCUSABLE from the window.
        floatingViewObj.setFocusable(true);
        floatingViewObj.setFocusableInTouchMode(true);
        floatingViewObj.setOnKeyListener(KeyListener);
        // This call sets the root's only touch listener to onTouchListener.
        floatingViewObj.setOnTouchListener(onTouchListener);
    }


    /**
     * Detaches the window and clears both view references.
     */
    public void removeView() {
        if (floatingViewObj != null) {
            wm.removeView(floatingViewObj);
            wm.removeViewImmediate(floatingViewObj);
            floatingViewObj = null;
        }

        if (mMyVideoView != null) {
            mMyVideoView = null;
        }
    }


    /**
     * Fast repeated clicks are ignored. The play icon sends PLAY when paused and PAUSE otherwise.
     * The close button hides the tip. The no-show button also stores false through
     * SPUtil.setFirstFullScreen, which showFirstTip checks through isFirstFullScreen.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            int id = view.getId();
            if (id == R.id.playcontrol_status) {
                if (PlayStatus.getInstance().isPause()) {
                    ControlCenter.sendEmptyMessage(PlayEventKeys.PLAY);
                } else {
                    ControlCenter.sendEmptyMessage(PlayEventKeys.PAUSE);

                }
            } else if (id == R.id.btn_close_tip) {
                hideFirstTip();

            } else if (id == R.id.btn_noshow_tip) {
                SPUtil.setFirstFullScreen(false);
                hideFirstTip();

            }
        }
    };

    /**
     * Records the state first. In full screen, showing reveals the overlay and starts the speed
     * display. In other states, it only shows the network warning, and only when IS_NETWORK_OK is
     * false; it never hides that warning. Hiding always removes the overlay and stops the speed
     * display.
     */
    public void loadingSong(boolean show) {
        isSongLoading = show;
        if (show) {
            if (mScreenStatus == SCREEN_FULL) {
                songLoadingView.setVisibility(View.VISIBLE);
                NetWorkSpeedUtils.getInstance().startShowNetSpeed();
            } else {
                if (!AppConstants.System.IS_NETWORK_OK) {
                    showOrHideNetWorkState(true);
                }
            }
        } else {
            songLoadingView.setVisibility(View.GONE);
            NetWorkSpeedUtils.getInstance().stopShowNetSpeed();
        }
    }

    /**
     * 加载网速
     */
    public void loadingSpeed(String content) {
        songLoadingSpeedTv.setText(content);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgNetSpeed msg) {
        // Events whose speed is null or empty are ignored, so the last speed shown stays on
        // screen.
        if (!TextUtils.isEmpty(msg.speed)) {
            loadingSpeed(msg.speed);
        }
    }

    /**
     * 播放进度
     */
    public void playProgress(int current, int total) {
        // A current of 0 marks the start of playback. It redraws at once and resets both the
        // counter and the maximum, so a new total takes effect right away.
        if (current == 0) {
            playProgressCount = 0;
            playProgressBar.setMax(total);
            playProgressBar.setProgress(current);
        } else {
            playProgressCount++;
            // While playing, the bar redraws only on every sixth non-zero call. For example, calls
            // with current=1..6 update only on the sixth call, at current=6. A call with current=0
            // always redraws and resets the counter.
            if (playProgressCount > 5) {
                playProgressCount = 0;
                playProgressBar.setMax(total);
                playProgressBar.setProgress(current);
            }
        }
    }

    /**
     * Returns early if the video container has been removed or the state has not changed.
     * Otherwise it hides the banner, the first tip and the tips, updates the icon, applies the
     * geometry and flags for the new state, and posts EventMsgMvStatus. changeVideoViewSize
     * matters only for SCREEN_HIDE.
     */
    public void setVideoScale(final int screenStatus, boolean changeVideoViewSize) {

        WindowManager.LayoutParams wmParamsVideo = (WindowManager.LayoutParams) floatingViewObj.getLayoutParams();

        if (mMyVideoView == null) {
            return;
        }

        if (mScreenStatus == screenStatus) {
            return;
        }
        // Assigned before the helper calls below, because setMvIcon, showOrHideScreenTips and
        // showScoreView read the new state.
        mScreenStatus = screenStatus;


        //视频顶部歌名，歌手信息
        mrlVieoTop.setVisibility(View.GONE);

        //首次提示
        hideFirstTip();

        //全屏播放提示下一首
        showOrHideScreenTips(false);

        setMvIcon();

        switch (mScreenStatus) {
            // The window shrinks to 4x4 and moves off screen. When changeVideoViewSize is true, it
            // moves up by one screen height; when false, it moves left by one screen width and
            // keeps its old y. For example, on a 1920x1080 screen with true, y becomes -1080.
            // FLAG_LAYOUT_NO_LIMITS lets the window sit outside the screen.
            case SCREEN_HIDE:
                mMyVideoView.setVisibility(View.GONE);
                songLoadingView.setVisibility(View.GONE);
                wmParamsVideo.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                if (changeVideoViewSize) {
                    wmParamsVideo.y = -mScreenHeight;
                } else {
                    wmParamsVideo.x = -mScreenWidth;
                }
                wmParamsVideo.height = hideH;
                wmParamsVideo.width = hideW;
                wm.updateViewLayout(floatingViewObj, wmParamsVideo);
                floatingViewObj.requestLayout();
                break;
            //全屏
            case SCREEN_FULL:
                // The loading overlay comes back if a song is still loading, as recorded by
                // loadingSong.
                songLoadingView.setVisibility(isSongLoading ? View.VISIBLE : View.GONE);
                // The tip must come before showScreenControl, which returns early while the tip is
                // visible, so the control overlay stays hidden whenever the tip is shown.
                showFirstTip();

                //显示按键控制
                showScreenControl(true);

                showScoreView(true);

                mMyVideoView.setVisibility(View.VISIBLE);
                // FLAG_NOT_FOCUSABLE is left out here, so the window can take focus and
                // KeyListener receives remote keys only in full screen. The window covers the
                // whole screen from (0, 0).
                wmParamsVideo.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

                wmParamsVideo.width = mScreenWidth;
                wmParamsVideo.height = mScreenHeight;
                wmParamsVideo.x = 0;
                wmParamsVideo.y = 0;
                wm.updateViewLayout(floatingViewObj, wmParamsVideo);
                floatingViewObj.requestLayout();

                break;
            //非全屏或首页背景视频
            case SCREEN_DEFAULT:
            // Geometry comes from the zoom arrays, indexed by the state value, 0 or 1. For
            // example, after setWindowsPoint records an image at (100, 200) sized 640x360 in index
            // 1, SCREEN_HOME places a 640x360 window at (100, 200). FLAG_NOT_FOCUSABLE returns, so
            // keys go back to the activity.
            case SCREEN_HOME:
                // Only the home state shows the song and singer banner.
                if (mScreenStatus == SCREEN_HOME) {
                    //显示视频顶部歌名，歌手信息
                    mrlVieoTop.setVisibility(View.VISIBLE);
                }
                mMyVideoView.setVisibility(View.VISIBLE);
                songLoadingView.setVisibility(View.GONE);
                showScreenControl(false);

                showScoreView(false);

                wmParamsVideo.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                wmParamsVideo.width = DEFAULT_ZOOM_STATE_WIDTH[mScreenStatus];
                wmParamsVideo.height = DEFAULT_ZOOM_STATE_HEIGHT[mScreenStatus];
                wmParamsVideo.x = DEFAULT_ZOOM_STATE_X[mScreenStatus];
                wmParamsVideo.y = DEFAULT_ZOOM_STATE_Y[mScreenStatus];
                wm.updateViewLayout(floatingViewObj, wmParamsVideo);
                floatingViewObj.requestLayout();
                break;
            default:
                break;
        }


        // Posted after every real state change, carrying the new state.
        EventBusManager.post(new EventMsgMvStatus(mScreenStatus));
    }

    public int getScreenStatus() {
        return mScreenStatus;
    }

    /**
     * Does nothing while the first-run tip is visible, so the overlay cannot cover the tip.
     */
    private void showScreenControl(boolean show) {
        if (firstTipRl.getVisibility() == View.VISIBLE) {
            return;
        }
        if (mScreenlView != null) {
            mScreenlView.showScreenView(show);
        }

    }

    /**
     * The slot is screen % 2: screen 0 writes index 0 (SCREEN_DEFAULT), 1 writes index 1
     * (SCREEN_HOME), 2 writes index 0 again. The image's position in its window and its
     * layout-param width and height become that slot's window geometry. Slot 1 also applies
     * SCREEN_HOME straight away.
     */
    public void setWindowsPoint(ImageView iv, int screen) {
        int[] location = new int[2];
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv.getLayoutParams();

        int side = 0;
        switch (screen) {

            default:
                side = screen % 2;
                break;
        }
        // The image's position in its window is used as the floating window's x and y, which work
        // from the top-left because of the gravity set in init.
        iv.getLocationInWindow(location);


        KLog.d("location x= " + location[0] + " y = " + location[1]);
        DEFAULT_ZOOM_STATE_X[side] = location[0];
        DEFAULT_ZOOM_STATE_Y[side] = location[1];
        DEFAULT_ZOOM_STATE_WIDTH[side] = params.width;
        DEFAULT_ZOOM_STATE_HEIGHT[side] = params.height;

        KLog.i("setWindowsPoint: x = "+DEFAULT_ZOOM_STATE_X[side]+", y = "+DEFAULT_ZOOM_STATE_Y[side]
        + ", width = "+DEFAULT_ZOOM_STATE_WIDTH[side]+", height = "+DEFAULT_ZOOM_STATE_HEIGHT[side]);

        if (side == 1) {
            //点播列表位置需设置为首页视频
            setVideoScale(SCREEN_HOME, true);
        }
    }


    public void showOrHideNetWorkState(boolean isShow) {
        tvNetWork.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


    /**
     * Double-press state for each direction: a flag set on the first press, and a Timer that
     * clears it 1000 ms later.
     */
    private boolean clickRight = false;
    private Timer timerRight;
    private boolean clickLeft = false;
    private Timer timerLeft;

    /**
     * The first press sets the flag and starts a one-second Timer. A second press while the flag
     * is set clears it and sends VOCAL_KARAOKE. For example, presses at 0 and 600 ms switch the
     * track, while presses at 0 and 1200 ms just start a new wait. After a double press, further
     * presses do nothing until the old timer fires and sets timerLeft to null.
     */
    private synchronized void dbClickLeft() {
        if (!clickLeft) {
            if (timerLeft == null) {
                clickLeft = true;
                timerLeft = new Timer();
                timerLeft.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        clickLeft = false;
                        if (timerLeft != null) {
                            timerLeft.cancel();
                            timerLeft = null;
                        }
                    }
                }, 1000);
            }
        } else {
            clickLeft = false;
            KLog.i("双击左键, 切换原伴唱");
            ControlCenter.sendEmptyMessage(PlayEventKeys.VOCAL_KARAOKE);
        }
    }

    /**
     * Same double-press logic as the left key, but the second press within a second sends
     * NEXT_SONG.
     */
    private synchronized void dbClickRight() {
        if (!clickRight) {
            if (timerRight == null) {
                clickRight = true;
                timerRight = new Timer();
                timerRight.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        clickRight = false;
                        if (timerRight != null) {
                            timerRight.cancel();
                            timerRight = null;
                        }
                    }
                }, 1000);
            }
        } else {
            clickRight = false;
            KLog.i("双击右键, 切歌");
            ControlCenter.sendEmptyMessage(PlayEventKeys.NEXT_SONG);
        }
    }


    /**
     * Runs only while the first-full-screen preference is set and isFirstTip is still true. The
     * close button is disabled, dimmed and focused, and its label counts down from 10. When the
     * countdown ends, the button is enabled with new text, the no-show button appears, and
     * isFirstTip is cleared so later full-screen entries skip the tip.
     */
    private void showFirstTip() {
        if (SPUtil.isFirstFullScreen() && isFirstTip) {
            firstTipRl.setVisibility(View.VISIBLE);

            btnCloseTip.setClickable(false);
            btnCloseTip.setAlpha(0.4f);
            btnCloseTip.requestFocus();

            ResManager.getInstance().setTextReplaceXXX(btnCloseTip, R.string.float_close_tip, "10");
            firstTipTimer = new CountDownTimer(10 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Remaining seconds use integer division, so 4,980 ms left shows as "4".
                    ResManager.getInstance().setTextReplaceXXX(btnCloseTip, R.string.float_close_tip, "" + millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    isFirstTip = false;
                    // The enable-and-refocus steps are posted through MyApplication.HANDLER rather
                    // than run inside onFinish.
                    MyApplication.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            btnCloseTip.setClickable(true);
                            btnCloseTip.setAlpha(1.0f);
                            btnCloseTip.setText(R.string.screen_control_btn_unscore);
                            btnCloseTip.requestFocus();

                            btnNoshowTip.setVisibility(View.VISIBLE);
                        }
                    });

                }
            };
            firstTipTimer.start();
        }
    }


    /**
     * Called on every state change and by both tip buttons. It cancels the countdown but leaves
     * isFirstTip set, so a tip closed early comes back on the next entry to full screen.
     */
    private void hideFirstTip() {
        firstTipRl.setVisibility(View.GONE);
        if (firstTipTimer != null) {
            firstTipTimer.cancel();
            firstTipTimer = null;
        }
    }
}
