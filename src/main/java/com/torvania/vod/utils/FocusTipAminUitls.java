/*
 * Makes a focused view shake along one axis when a D-pad press finds no further focus target in
 * that direction. bindShakeAnimator checks the key with isNeedShake and picks the axis with
 * getDirectorFlag. It rebuilds the animator only when the target view changes, and ends the other
 * axis's animator before starting. One lazily created shared instance keeps both animators and the
 * last view per axis between calls. Callers stop the endless loop with completeOneShakeCycle,
 * which lets the current pass finish, or with cancelAllShakeAnimator.
 */
package com.torvania.vod.utils;

import android.animation.ObjectAnimator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 聚焦提示动画工具类
 *
 */
public class FocusTipAminUitls {

    public static final int HORIZONTAL_FLAG = 0;
    public static final int VERTICAL_FLAG = 1;
    private static FocusTipAminUitls mInstance;
    /**
     * Length in milliseconds of one full shake cycle, shared by both axes.
     */
    private static final int DURATION = 300;
    /**
     * The last view each axis animator was built for, used to decide whether the animator can be
     * reused.
     */
    private View oldViewX, oldViewY;
    private ObjectAnimator translationAnimatorX, translationAnimatorY;


    private FocusTipAminUitls() {

    }

    public static FocusTipAminUitls getInstance() {
        if (mInstance == null) {
            synchronized (FocusTipAminUitls.class) {
                if (mInstance == null) {
                    mInstance = new FocusTipAminUitls();
                }
            }
        }
        return mInstance;
    }

    /**
     * 水平方向移动
     */
    private void setHorizontalShakeAnimator(View view) {
        float amplitude = 15f;
        // Nine keyframes give eight linear segments of 37.5 ms each in a 300 ms cycle: out to +15,
        // back, out to -15, back, twice.
        translationAnimatorX = ObjectAnimator.ofFloat(view, "translationX", 0f, amplitude, 0f, -amplitude, 0f, amplitude, 0f, -amplitude, 0f);
        translationAnimatorX.setInterpolator(new LinearInterpolator());
        translationAnimatorX.setRepeatCount(ObjectAnimator.INFINITE);
        translationAnimatorX.setDuration(DURATION);
    }

    /**
     * 垂直方向移动
     */
    private void setVerticalShakeAnimator(View view) {
        float amplitude = 15f;
        translationAnimatorY = ObjectAnimator.ofFloat(view, "translationY", 0f, amplitude, 0f, -amplitude, 0f, amplitude, 0f, -amplitude, 0f);
        translationAnimatorY.setInterpolator(new LinearInterpolator());
        translationAnimatorY.setRepeatCount(ObjectAnimator.INFINITE);
        translationAnimatorY.setDuration(DURATION);
    }

    /**
     * 启动水平方向移动动画
     */
    private void startHorizontalShakeAnimator(){
        if (translationAnimatorX != null && !translationAnimatorX.isRunning()) {
            // end() jumps the vertical animator to its final value 0, so the view returns to rest
            // before the horizontal shake starts.
            endVerticalAnimator();
            // The count is set again because completeOneShakeCycle may have set it to 0, and
            // without this the restarted shake would play only once.
            translationAnimatorX.setRepeatCount(ObjectAnimator.INFINITE);
            translationAnimatorX.start();
        }
    }

    /**
     * 启动垂直方向移动动画
     */
    private void startVerticalShakeAnimator(){
        if (translationAnimatorY != null && !translationAnimatorY.isRunning()) {
            endHorizontalAnimator();
            translationAnimatorY.setRepeatCount(ObjectAnimator.INFINITE);
            translationAnimatorY.start();
        }
    }

    /**
     * 结束垂直方向移动动画
     */
    private void endVerticalAnimator() {
        if (translationAnimatorY != null) {
            translationAnimatorY.end();
        }
    }

    /**
     * 结束水平方向移动动画
     */
    private void endHorizontalAnimator() {
        if (translationAnimatorX != null) {
            translationAnimatorX.end();
        }
    }


    /**
     * 是否需要执行动画
     */
    private boolean isNeedShake(View view, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // A null result means no focusable view lies in that direction, so the key press
                // has hit an edge.
                if (view.focusSearch(View.FOCUS_UP) == null) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (view.focusSearch(View.FOCUS_DOWN) == null) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (view.focusSearch(View.FOCUS_LEFT) == null) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (view.focusSearch(View.FOCUS_RIGHT) == null) {
                    return true;
                }
                break;
            default:
        }
        return false;
    }

    /**
     * 绑定动画
     */
    public void bindShakeAnimator(View view, KeyEvent keyEvent) {
        if (view != null && isNeedShake(view, keyEvent)) {
            if (getDirectorFlag(keyEvent) == HORIZONTAL_FLAG) {
                // The animator is reused for the same view. For a new view, the old animator is
                // ended first so the previous view settles at offset 0.
                if (oldViewX == null || oldViewX != view) {
                    endHorizontalAnimator();
                    setHorizontalShakeAnimator(view);
                }
                startHorizontalShakeAnimator();
                oldViewX = view;
            } else if (getDirectorFlag(keyEvent) == VERTICAL_FLAG) {
                if (oldViewY == null || oldViewY != view) {
                    endVerticalAnimator();
                    setVerticalShakeAnimator(view);
                }
                startVerticalShakeAnimator();
                oldViewY = view;
            }
        }
    }

    /**
     * 获取移动方向
     */
    private int getDirectorFlag(KeyEvent keyEvent) {
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return VERTICAL_FLAG;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return HORIZONTAL_FLAG;
            default:
                // Other keys never reach this return from bindShakeAnimator, since isNeedShake
                // already returns false for them.
                return -1;
        }
    }

    /**
     * 完成一次震动循环
     */
    public void completeOneShakeCycle() {
        if (translationAnimatorX != null && translationAnimatorX.isRunning()) {
            // With a repeat count of 0, the running cycle plays out and then stops, leaving the
            // view at offset 0.
            translationAnimatorX.setRepeatCount(0);
        }
        if (translationAnimatorY != null && translationAnimatorY.isRunning()) {
            translationAnimatorY.setRepeatCount(0);
        }
    }

    /**
     * 取消所有震动动画
     */
    public void cancelAllShakeAnimator() {
        if (translationAnimatorX != null ) {
            // cancel() stops at the current value, unlike end(), so the view may be left up to 15
            // px off its rest position.
            translationAnimatorX.cancel();
        }
        if (translationAnimatorY != null) {
            translationAnimatorY.cancel();
        }
    }

}
