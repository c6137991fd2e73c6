/*
 * Base AlertDialog that sizes its window to the content view on the first show, can change the dim
 * behind it, and reports show and dismiss to an optional Listener. Setting the content view also
 * registers the dialog on the event bus, so a full-screen video status dismisses a showing dialog
 * unless it was built to ignore that. Touch-down events pass a 100 ms repeat filter, and both
 * touch-down and key-down reset the manager's auto-show timer through two overridable hooks. The
 * static isShow flag is shared by every instance and follows the last show or dismiss call.
 */
package com.torvania.vod.speech.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.torvania.vod.data.eventbusmsg.EventMsgMvStatus;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.fragment.floatsreen.FloatVideoWindow;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseDialog extends AlertDialog {

    protected View mView;
    /**
     * Guards the one-time measuring in show(); later shows keep the window size computed on the
     * first one.
     */
    private boolean isFirst = true;
    private float alphaBg = 0.6f;
    /**
     * When true, the full-screen video event is ignored and the dialog stays open.
     */
    private boolean ignorFullscreenVideo = false;

    /**
     * Static, so it reflects whichever dialog was last shown or dismissed, not this instance
     * alone.
     */
    public static boolean isShow = false;
    private long lastClickTime = 0;
    /**
     * Milliseconds; two touch-downs this close together or closer count as a repeat.
     */
    private long RESTRICT_TIME = 100; //内部控制间隔点击，不要频繁点击

    private Listener listener;

    public interface Listener {
        void onShow();

        void onUpdateLanguage();

        void onDismiss();
    }

    public BaseDialog(Context context) {
        this(context, null);
    }

    /**
     * 全屏视频播放时是否强制关闭所有Dialog
     *
     * @param ignorFullscreenVideo 忽略：true,否则：false
     */
    public BaseDialog(Context context, boolean ignorFullscreenVideo) {
        this(context, null);
        this.ignorFullscreenVideo = ignorFullscreenVideo;
    }

    public BaseDialog(Context context, Listener listener) {
        super(context);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.listener = listener;
    }

    @Override
    public void setView(View view) {
        super.setView(view);
        this.mView = view;
        // Registering here rather than in the constructor means subscriber methods, subclass ones
        // included, only receive events once a content view has been set.
        EventBusManager.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgMvStatus eventMsgMvStatus) {
        if (ignorFullscreenVideo) {
            return;
        }
        // 全屏状态（SCREEN_FULL）：全屏视频播放
        if (eventMsgMvStatus.status == FloatVideoWindow.SCREEN_FULL) {
            if (isShowing()) {
                dismiss();
            }
        }
    }

    public void setBackgroundAlpha(float alpha) {
        this.alphaBg = alpha;
    }

    @Override
    public void show() {
        super.show();
        setBackgroundAlpha();
        if (isFirst) {
            isFirst = false;
            // UNSPECIFIED specs let the view report its natural size, which then becomes the
            // window size instead of the dialog's default width; mView must already be set by
            // setView or the measure call fails.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mView.measure(widthSpec, heightSpec);
            int reqHeight = mView.getMeasuredHeight();
            int reqWidth = mView.getMeasuredWidth();
            getWindow().setLayout(reqWidth, reqHeight);
        }
        if (listener != null) {
            // Runs on every show, onShow first and then onUpdateLanguage.
            listener.onShow();
            listener.onUpdateLanguage();
        }
        isShow = true;
    }

    private void setBackgroundAlpha() {
        if (alphaBg == 0.6) {
            return;
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = alphaBg;
        getWindow().setAttributes(params);
        // Without FLAG_DIM_BEHIND the dimAmount set above has no visible effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onDismiss();
        }
        isShow = false;
    }

    // =======================防连按=======================================
    // 点击时判断是否是频繁点击
    public boolean isFrequentlyClick() {
        long timeD;
        long nowTime = System.currentTimeMillis();
        timeD = nowTime - lastClickTime;
        // The timestamp is updated even when the click is rejected, so taps that keep coming
        // within 100 ms of each other stay blocked; downs at 1000 and 1080 ms differ by 80, so the
        // second is swallowed.
        lastClickTime = nowTime;
        if (timeD <= RESTRICT_TIME) {
            return true;
        } else {
            return false;
        }
    }

    //拦截点击Dialog，防止误操作到底层页面
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isFrequentlyClick()) {
                KLog.e("不要频繁点击！");
                // Returning true consumes the down event, so no child view sees the start of this
                // gesture.
                return true;
            }
            interceptTouchDownSendToChild(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            event.getAction();
        }
        return super.dispatchKeyEvent(event);
    }

    /* 拦截键盘事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //处理键盘事件
        interceptKeyDownEventSendToChild(event);
        return super.onKeyDown(keyCode, event);
    }

    /* 拦截触摸事件
     */
    protected void interceptTouchDownSendToChild(MotionEvent dispatchEvent) {
        // Subclasses may override this; keep the reset call if the timer should still restart on
        // touch.
        MyViewManager.getInstance().resetAutoShowMvTime();
    }

    /* 拦截键盘事件
     */
    protected void interceptKeyDownEventSendToChild(KeyEvent event) {
        MyViewManager.getInstance().resetAutoShowMvTime();
    }
}
