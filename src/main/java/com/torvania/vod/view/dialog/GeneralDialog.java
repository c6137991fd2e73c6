/*
 * Shows a hint text with cancel and confirm buttons, optionally with a countdown that closes the
 * dialog and calls onFinish. Each show overload stores the display time, button-countdown flag and
 * callback at once, then posts the actual showing 50 ms later on MyApplication.HANDLER. showDialog
 * stops any running countdown, resets the confirm button and focuses cancel. Only show(String,
 * int) and show(String) start the countdown on showing. The callback overloads with showTime > 0
 * start it on the first confirm click instead. The callback is cleared after it fires on cancel,
 * on confirm without a time, or on finish.
 */
package com.torvania.vod.view.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.UiThread;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.speech.dialog.BaseDialog;

/**
 * 弹窗：左按钮=取消，右按钮=确定
 */
public class GeneralDialog extends BaseDialog {

    private Callback callback;
    private CountDownTimer countDownTimer;
    // 显示提示文本
    private TextView txtDialogHint;
    // 按钮容器
    private View layoutBtnContainer;
    // 取消按钮
    private View btnCancel;
    // 确定按钮
    private Button btnSumbit;
    // 显示计时（毫秒）
    private int showTime = 0;
    // 是否开启按钮计时, 计时中按钮文本显示为：button(time)
    private boolean btnTime = false;
    /**
     * Whole seconds left in the countdown, shown on the confirm button when btnTime is true.
     */
    private int curTime = 0;

    public GeneralDialog(Context ctx) {
        super(ctx);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        setView(inflater.inflate(R.layout.dialog_general, null, false));
        initView();
    }

    private void initView() {
        if (mView == null) {
            return;
        }
        txtDialogHint = mView.findViewById(R.id.txt_dialog_hint);
        layoutBtnContainer = mView.findViewById(R.id.layout_btn_container);
        btnCancel = mView.findViewById(R.id.btn_dialog_cancel);
        btnSumbit = mView.findViewById(R.id.btn_dialog_sumbit);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onCancel();
                    // Cleared so the callback fires only once.
                    callback = null;
                }
                dismiss();
            }
        });

        btnSumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    // With a time set, confirm reports onConfirm but keeps the dialog open: the
                    // button is dimmed and made unclickable, and the countdown starts. The
                    // callback is kept, so onFinish also fires when the countdown ends. Example:
                    // show(hint, 5000, true, cb), then clicking confirm gives cb.onConfirm and a
                    // label of ok text plus "(5)" counting down; after 5 s, cb.onFinish runs and
                    // the dialog closes.
                    if (showTime > 0) {
                        callback.onConfirm();
                        btnSumbit.setAlpha(0.4f);
                        btnSumbit.setClickable(false);
                        btnCancel.requestFocus();
                        startCountTime();
                    } else {
                        // Without a time, the dialog is dismissed before onConfirm runs.
                        dismiss();
                        callback.onConfirm();
                        callback = null;
                    }

                } else {// 无回调时直接关闭
                    // With no callback, confirm just closes the dialog.
                    dismiss();
                }
            }
        });
    }

    /**
     * 显示，默认显示3秒
     *
     * @param _strHint
     */
    public synchronized void show(final String _strHint) {
        // Uses a default of 3000 ms, so the countdown shows 3 seconds.
        show(_strHint, 3000);
    }

    /**
     * 显示dialog，显示时间结束后自动关闭
     *
     * @param _strHint 提示
     * @param _showTime 显示时间
     */
    public synchronized void show(final String _strHint, final int _showTime) {
        if (mView == null) {
            return;
        }
        this.showTime = _showTime;
        this.btnTime = false;
        // With no callback, both buttons only close the dialog; the countdown starts inside the
        // posted task.
        this.callback = null;
        // The fields are set now but read when the task runs. A second show within 50 ms
        // overwrites them, so both posted tasks use the later time and callback, each with its own
        // hint.
        MyApplication.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDialog(_strHint);

                if (layoutBtnContainer != null) {
                    layoutBtnContainer.setVisibility(View.VISIBLE);
                }
                startCountTime();
            }
        }, 50L);
    }

    /**
     * 显示dialog 限时显示
     *
     * @param _strHint 提示
     * @param _showTime 显示时间
     * @param callback
     */
    public synchronized void show(final String _strHint, final int _showTime, final Callback callback) {
        if (mView == null) {
            return;
        }
        this.showTime = _showTime;
        this.callback = callback;
        this.btnTime = false;

        // No countdown starts here; with showTime > 0 it starts only when confirm is clicked.
        MyApplication.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDialog(_strHint);

                if (layoutBtnContainer != null) {
                    layoutBtnContainer.setVisibility(View.VISIBLE);
                }
            }
        }, 50L);
    }

    /**
     * 显示dialog 限时显示
     *
     * @param _strHint 提示
     * @param _showTime 显示时间
     * @param _btnTime 按钮是否显示倒计时
     * @param callback
     */
    public synchronized void show(final String _strHint, final int _showTime, final boolean _btnTime,
                                  final Callback callback) {
        if (mView == null) {
            return;
        }
        this.showTime = _showTime;
        this.btnTime = _btnTime;
        this.callback = callback;
        MyApplication.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDialog(_strHint);

                if (layoutBtnContainer != null) {
                    layoutBtnContainer.setVisibility(View.VISIBLE);
                }
            }
        }, 50L);
    }

    /**
     * 显示dialog，不限时
     *
     * @param _strHint 提示
     * @param callback
     */
    public synchronized void show(final String _strHint, final Callback callback) {
        if (mView == null) {
            return;
        }
        // showTime 0 makes confirm dismiss and fire onConfirm at once, and no countdown ever runs.
        this.showTime = 0;
        this.callback = callback;
        this.btnTime = false;
        MyApplication.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDialog(_strHint);

                if (layoutBtnContainer != null) {
                    layoutBtnContainer.setVisibility(View.VISIBLE);
                }
            }
        }, 50L);
    }

    private void showDialog(final String _strHint) {
        // Stops an earlier countdown so it cannot dismiss the dialog or fire onFinish over the new
        // content.
        closeCountTime();
        txtDialogHint.setText(_strHint);
        btnSumbit.setAlpha(1f);
        btnSumbit.setClickable(true);
        btnSumbit.setText(R.string.app_text_ok);
        if (!isShowing()) {
            show();
        }
        btnCancel.requestFocus();
    }

    private void startCountTime() {
        // Times under 1000 ms start no countdown, so a 500 ms dialog never closes by itself.
        if (showTime < 1000) {
            return;
        }
        closeCountTime();
        // Integer division: 3500 gives a label of 3 while the timer still runs the full 3500 ms.
        curTime = showTime / 1000;
        if (btnTime) {
            btnSumbit.setText(ResManager.getInstance().getString(R.string.app_text_ok) + "(" + curTime + ")");
        }
        countDownTimer = new CountDownTimer(showTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Counts down once per one-second tick; the label changes only when btnTime is
                // true.
                curTime--;
                if (btnTime) {
                    btnSumbit.setText(ResManager.getInstance().getString(R.string.app_text_ok) + "(" + curTime + ")");
                }
            }

            @Override
            public void onFinish() {
                // onFinish fires once, then the callback is cleared before dismissing.
                if (callback != null) {
                    callback.onFinish();
                    callback = null;
                }
                dismiss();
            }
        };
        countDownTimer.start();
    }

    private void closeCountTime() {
        // Nulled after cancel so a later closeCountTime call is a no-op.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @UiThread
    public interface Callback {

        /**
         * 确定
         */
        void onConfirm();

        /**
         * 取消
         */
        void onCancel();

        /**
         * 显示完毕回调
         */
        void onFinish();
    }

}
