/*
 * Hosts the floating screen overlay: it inflates the screen layout through ResManager, builds the
 * control bar, the song-list panel and the selected-list panel, and drives them through a static
 * Handler keyed by the message constants here. Both panels receive that handler, so they can post
 * show or hide requests back. Showing the overlay starts an 8-second countdown that hides it, and
 * any touch-down or key-down restarts the countdown; BACK hides the overlay after 200 ms. Opening
 * one panel hides the others and sets the control bar's selected state: 2 for the song list, 3 for
 * the selected list, 0 for none.
 */
package com.torvania.vod.view.fragment.floatsreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.torvania.vod.R;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.SongQuery;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.http.SStarSystemUtils;

public class FloatVideoLayout extends RelativeLayout {
    public static final int SHOW_FLOAT = 0;
    public static final int HIDE_FLOAT = 1;

    public static final int RESET_FOCUS_VIEW = 2;
    public static final int SHOW_HIDE_SONGLIST = 3;
    public static final int SHOW_SONGLIST = 4;

    public static final int HIDE_SONGLIST = 5;
    public static final int SHOW_HIDE_SELECTEDLIST = 6;
    public static final int SHOW_SELECTEDLIST = 7;

    public static final int HIDE_SELECTEDLIST = 8;
    public static final int SHOW_HIDE_AUDIO = 9;

    private View mScreemView;
    private FloatScreenControl mFloatScreenControl;
    private FloatSongList floatSongList;
    private FloatSelectedList floatSelectedList;

    /**
     * Static and reassigned by every new layout, so messages sent through it reach the most
     * recently constructed instance.
     */
    public static Handler handler;
    Context mContext;

    public FloatVideoLayout(Context context) {
        this(context, null);
    }

    public FloatVideoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatVideoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    /**
     * The handler is created first because both panels are given it. If the screen view cannot be
     * obtained, the method returns with the view, control and panels left unset.
     */
    void init() {
        initHandler();
        mScreemView = ResManager.getInstance().getView(R.layout.layout_mv_screen);
        if (mScreemView == null) {
            return;
        }
        addView(mScreemView);

        mFloatScreenControl = new FloatScreenControl();
        mFloatScreenControl.initView(getContext(), mScreemView);

        floatSongList = new FloatSongList();
        floatSongList.initView(mContext, mScreemView.findViewById(R.id.songlist_screen_diangetai), handler);

        floatSelectedList = new FloatSelectedList();
        floatSelectedList.initView(getContext(), mScreemView.findViewById(R.id.songlist_screen_select), handler);
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Created without a Looper argument, so it runs on the looper of the constructing thread.
        // Codes with no case here, such as SHOW_SONGLIST and SHOW_SELECTEDLIST, are ignored.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHOW_FLOAT:
                        showScreenView(true);
                        break;
                    case HIDE_FLOAT:
                        showScreenView(false);
                        break;
                    case RESET_FOCUS_VIEW:
                        if (msg.obj != null) {
                            ResManager.getInstance().requestFocus((View) msg.obj);
                        }
                        break;
                    case SHOW_HIDE_SONGLIST:
                        showHideSongList();
                        break;
                    case SHOW_HIDE_SELECTEDLIST:
                        showHideSelectSongList();
                        break;
                    case SHOW_HIDE_AUDIO:
                        showAudio();
                        break;
                    // Closing a panel returns focus to the control-bar button that opens it and
                    // clears the selected state.
                    case HIDE_SONGLIST:
                        if (floatSongList.isShow()) {
                            floatSongList.hideView(false);
                            mFloatScreenControl.getBtnDiangetai().requestFocus();
                            mFloatScreenControl.setSelectedState(0);
                        }
                        break;
                    case HIDE_SELECTEDLIST:
                        if (floatSelectedList.isShow()) {
                            floatSelectedList.hideView(false);
                            mFloatScreenControl.setSelectedState(0);
                            mFloatScreenControl.getBtnSelectedSong().requestFocus();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Showing restarts the countdown, and the control bar is shown only if the screen was not
     * already visible. Hiding cancels the countdown, hides every panel and clears the selection.
     * The window's tips are then set to the opposite of the overlay's visibility.
     */
    public void showScreenView(boolean show) {
        if (show) {
            if (mScreemView.getVisibility() != VISIBLE) {
                mFloatScreenControl.showView(false);
            }
            startDownTimer();
        } else {
            closeDownTimer();
            mFloatScreenControl.hideView(false);
            floatSongList.hideView(false);
            floatSelectedList.hideView(false);
            mFloatScreenControl.setSelectedState(0);
        }
        mScreemView.setVisibility(show ? VISIBLE : GONE);

        if (FloatVideoWindow.get() != null) {
            FloatVideoWindow.get().showOrHideScreenTips(!show);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN restarts the countdown, so a drag does not reset it on every move.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            restCountDowntimer();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        MyViewManager.getInstance().resetAutoShowMvTime();
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            restCountDowntimer();
            MyViewManager.getInstance().resetAutoShowMvTime();
            // BACK key-down is consumed and the hide is posted 200 ms later; the BACK key-up still
            // goes to the normal dispatch.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(HIDE_FLOAT, 200);
                }
                return true;
            }
            // Up and down keys go to both panels before normal dispatch moves focus.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                    || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                floatSongList.setKeyEvent(event.getKeyCode());
                floatSelectedList.setKeyEvent(event.getKeyCode());
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean isShow() {
        return mScreemView.getVisibility() == VISIBLE;
    }

    private void showHideSongList() {
        if (!floatSongList.isShow()) {
            floatSongList.showView(false);
            floatSelectedList.hideView(false);
            mFloatScreenControl.hideAudioView(false);
            // Each time the list opens it gets a new PageParams with list type 1 and a query built
            // from the song-list URL.
            mFloatScreenControl.setSelectedState(2);

            //显示SongList之后才设置一下
            PageParams pageParams = new PageParams();
            pageParams.ltType = 1;
            pageParams.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
            floatSongList.setPageParams(pageParams);
        } else {
            floatSongList.hideView(false);
            mFloatScreenControl.setSelectedState(0);
        }
    }

    private void showHideSelectSongList() {
        if (!floatSelectedList.isShow()) {
            floatSelectedList.showView(false);
            floatSongList.hideView(false);
            mFloatScreenControl.hideAudioView(false);
            mFloatScreenControl.setSelectedState(3);

            //显示SongList之后才设置一下
            PageParams pageParams = new PageParams();
            floatSelectedList.setPageParams(pageParams);
        } else {
            floatSelectedList.hideView(false);
            mFloatScreenControl.setSelectedState(0);
        }
    }

    /**
     * Toggles the audio view; opening it hides both list panels but leaves the control bar's
     * selected state unchanged.
     */
    private void showAudio() {
        if (!mFloatScreenControl.isAudioShow()) {
            floatSongList.hideView(false);
            floatSelectedList.hideView(false);
            mFloatScreenControl.showAudioView(false);
        } else {
            mFloatScreenControl.hideAudioView(false);
        }
    }

    private CountDownTimer mtimerCountDown;

    public void restCountDowntimer() {
        startDownTimer();
    }

    /**
     * Any running timer is cancelled first, so at most one countdown exists. It runs 8000 ms with
     * unused 1000 ms ticks, then hides the overlay.
     */
    private void startDownTimer() {
        closeDownTimer();
        mtimerCountDown = new CountDownTimer(8000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                showScreenView(false);
            }
        };
        mtimerCountDown.start();
    }

    private void closeDownTimer() {
        if (mtimerCountDown != null) {
            mtimerCountDown.cancel();
            mtimerCountDown = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closeDownTimer();
    }
}
