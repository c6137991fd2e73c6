/*
 * Keeps one draggable overlay window in static fields, so a process has at most one at a time.
 * showFloatView inflates a layout, adds it through WindowManager as a 400x600 window at the
 * top-left corner, and installs a touch handler that moves the window and reports taps to the
 * registered listener. setViewWidth and hideFloatView act on that same window only while isShow is
 * true, and subclasses read mView and isShow directly. showFloatView must run before the other
 * calls have any effect.
 */
package com.ralnevan.common.utils.log.logcat;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

@SuppressWarnings("ALL")
public class FloatView {

    private static WindowManager mWindowManager;
    private static WindowManager.LayoutParams wmParams;
    private static Context mContext;
    private static OnClickListener mListener;
    protected static boolean isShow = false;
    /**
     * Inflated root of the overlay. hideFloatView does not clear it, so isShow is what tells
     * whether it is attached.
     */
    protected static View mView;

    public interface OnClickListener {
        void onClick(View view);
    }

    public static void setOnClickListener(@NonNull OnClickListener l) {
        mListener = l;
    }

    public static void setViewWidth(int width) {
        // Ignored until the window is shown; only the width changes, and position and height stay
        // as they are.
        if (mView != null && isShow) {
            wmParams.width = width;
            mWindowManager.updateViewLayout(mView, wmParams);
        }
    }

    @SuppressWarnings("all")
    public static void showFloatView(@NonNull Context context, @LayoutRes int layoutId) {
        // The context is stored before the early return, so a repeat call replaces it but never
        // adds a second window.
        FloatView.mContext = context;
        if (isShow) return;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        // Above API 25 (N_MR1) overlays must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ALERT. Both need the overlay permission.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // FLAG_NOT_FOCUSABLE leaves key input with the windows underneath.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
        // Top-left gravity makes x and y plain offsets from the screen's top-left corner, which
        // the drag code below relies on.
        wmParams.gravity = Gravity.TOP | Gravity.LEFT;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.x = 0;
        wmParams.y = 0;
        wmParams.width = 400;
        wmParams.height = 600;
        // Inflated with no parent, so wmParams alone sets the window's size.
        mView = LayoutInflater.from(context).inflate(layoutId, null);
        mWindowManager.addView(mView, wmParams);
        mView.setOnTouchListener(new View.OnTouchListener() {
            // Per-gesture state, reset on every ACTION_DOWN.
            float downX = 0, downY = 0;
            int downWindowX = 0, downWindowY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        downWindowX = wmParams.x;
                        downWindowY = wmParams.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveX = event.getX();
                        float moveY = event.getY();
                        // Each move event adds a third of the finger's offset from the down point,
                        // in view coordinates. For example, a finger 30 px right of where it
                        // landed moves the window 10 px right. Because the view moves with the
                        // window, that offset shrinks as the window catches up.
                        wmParams.x = (int) (wmParams.x + (moveX - downX) / 3);
                        wmParams.y = (int) (wmParams.y + (moveY - downY) / 3);
                        if (mView != null)
                            mWindowManager.updateViewLayout(mView, wmParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap is judged by how far the window moved between down and up, not by
                        // how far the finger moved.
                        int upWindowX = wmParams.x;
                        int upWindowY = wmParams.y;
                        if (Math.abs(upWindowX - downWindowX) <= 20 && Math.abs(upWindowY - downWindowY) <= 20 && mListener != null) { // 允许有20的误差
                            mListener.onClick(mView); // 当点击事件发生时回调onClick 方法
                        }
                        break;
                }
                // Consuming every event keeps MOVE and UP coming to this listener.
                return true;
            }
        });
        // Set only after addView returns, so a failed add leaves the view marked as hidden.
        isShow = true;
    }

    public static void hideFloatView() {
        // A second call, or a call before showing, does nothing.
        if (mWindowManager != null && isShow) {
            mWindowManager.removeView(mView);
            isShow = false;
        }
    }
}
