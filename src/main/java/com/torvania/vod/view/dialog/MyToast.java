/*
 * Shows a short text message in a full-screen overlay window added through WindowManager, placed
 * at the centre, top or bottom. The overlay is non-focusable and non-touchable. init needs
 * MyApplication.sActivity and builds the window parameters and root view once. show posts
 * showDialog to MyApplication.HANDLER, which replaces the message view, restarts the timer and
 * attaches the root only if its tag shows it is not attached. When the timer ends, hide clears the
 * message and detaches the root but keeps it and the WindowManager for the next show.
 */
package com.torvania.vod.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.utils.SystemUtil;
import com.torvania.vod.utils.log.KLog;

/**
 * @description 提示框工具
 */
public class MyToast {
    /**
     * Position codes for show; any other value is treated like CENTER.
     */
    public static final int CENTER  = 0; // 居中显示
    public static final int TOP     = 1; // 顶部显示
    public static final int BOTTOM  = 2; // 底部显示
    private RelativeLayout mRootView;
    private RelativeLayout mContainerView;

    private CountDownTimer countDownTimer;
    private WindowManager.LayoutParams mLayoutParams;
    private WindowManager mWindowManager;

    private static volatile MyToast mInstance;
    public static MyToast getInstance() {
        if (mInstance == null) {
            synchronized (MyToast.class) {
                if (mInstance == null) {
                    mInstance = new MyToast();
                }
            }
        }
        return mInstance;
    }

    public synchronized void init() {
        // Without an activity nothing is created. A later show then finds mRootView still null and
        // tries init again.
        if (MyApplication.sActivity == null) {
            KLog.e("activity还未创建");
            return;
        }
        if (mWindowManager != null) {
            KLog.e("windowmanager已经创建好了");
            return;
        }

        mWindowManager = (WindowManager) MyApplication.sActivity.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = new WindowManager.LayoutParams();
        // The window is not focusable, not touchable and not touch-modal, so the overlay never
        // takes key or touch input and taps reach the window below.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mLayoutParams.width = SystemUtil.screenWidth;
        mLayoutParams.height = SystemUtil.screenHeight;
        mLayoutParams.format = PixelFormat.TRANSPARENT;
        initView();
    }

    private void initView() {
        if (mRootView != null) {
            KLog.e("view已经创建好了");
            return;
        }

        mRootView = (RelativeLayout) LayoutInflater.from(MyApplication.getInstance())
                .inflate(R.layout.dialog_my_toast, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        mContainerView = mRootView.findViewById(R.id.toast_container);
        mContainerView.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        mContainerView.setPadding(200, 0 , 200, 0);
    }

    public synchronized void show(String msg) {
        show(msg, 3000, CENTER);
    }

    public synchronized void show(String msg, int position) {
        show(msg, 3000, position);
    }

    public synchronized void show(final String msg, final int showTime, final int position) {
        // The first call posts init and showDialog together. Later calls wait 50 ms and skip init,
        // since the root view already exists.
        if (mRootView == null) {
            MyApplication.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    init();
                    showDialog(msg, showTime, position);
                }
            });
        } else {
            MyApplication.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDialog(msg, showTime, position);
                }
            }, 50);
        }
    }

    protected void showDialog(String msg, int showTime, int position) {
        if (mWindowManager == null) {
            KLog.e("windowmanager = null");
            return;
        }

        // Content and timer are refreshed on every call, but the window is added only when the tag
        // is null. A second message during a visible one therefore replaces the text and restarts
        // the countdown in place.
        if (mRootView != null) {
            showView(msg, position);
            startCountTimer(showTime);
            if (mRootView.getTag() == null) {
                if (MyApplication.sActivity != null) {
                    // The WindowManager is fetched again from the current activity before each
                    // attach, when an activity is set.
                    mWindowManager = (WindowManager) MyApplication.sActivity.getSystemService(Context.WINDOW_SERVICE);
                }
                mWindowManager.addView(mRootView, mLayoutParams);
                mRootView.setTag("VISIBLE");
            }
        } else {
            KLog.e("view = null");
        }
    }

    public synchronized void hide() {
        if (mWindowManager == null) {
            KLog.e("windowmanager = null");
            return;
        }

        MyApplication.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler and skips the work if the view is already detached, so
                // repeated hides do nothing extra.
                if (mRootView == null || mRootView.getTag() == null) return;
                closeCountTimer();
                if (mContainerView != null) {
                    mContainerView.removeAllViews();
                    mContainerView.setVisibility(View.GONE);
                }
                mWindowManager.removeView(mRootView);
                // The root and WindowManager are kept, so the next show takes the delayed path and
                // re-adds the same view.
                mRootView.setTag(null);
            }
        });
    }

    private void showView(String msg, int position) {
        if (mContainerView == null) {
            KLog.e("container = null");
            return;
        }
        KLog.d("显示提示信息: pos = " + position + " msg = " + msg);

        // A new TextView is built for each message and replaces whatever the container held.
        TextView view = new TextView(MyApplication.getInstance());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (position == TOP) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Top and bottom placements sit 80 px from their edge; the centre case has no margin.
            params.topMargin = 80;
        } else if (position == BOTTOM) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = 80;
        } else {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        view.setGravity(Gravity.CENTER);
        view.setPadding(30, 20, 30, 20);
        // Size 36 is in scaled pixels, the unit of the one-argument setTextSize. Text longer than
        // six lines ends in an ellipsis.
        view.setTextSize(36);
        view.setTextColor(Color.parseColor("#000000"));
        view.setBackgroundResource(R.drawable.dialog_my_toast_bg_shape);
        view.setMaxLines(6);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setText(msg);
        mContainerView.removeAllViews();
        mContainerView.addView(view, params);
        mContainerView.setVisibility(View.VISIBLE);
        mContainerView.bringToFront();
    }

    private void startCountTimer(int showTime) {
        // A non-positive time falls back to 2000 ms, as in show(msg, 0, TOP); the shorter show
        // overloads pass 3000 ms.
        if (showTime <= 0) showTime = 2000;
        // Cancelling first leaves only one timer able to call hide, so an older message cannot
        // close a newer one early.
        closeCountTimer();
        // The interval equals the total and onTick does nothing; only onFinish matters, calling
        // hide after showTime ms.
        countDownTimer = new CountDownTimer(showTime, showTime) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                hide();
            }
        }.start();
    }

    private void closeCountTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

}
