/*
 * Lets the user choose a fullscreen timer value of 30, 45, 60, 90 or 120, or off (0), and reports
 * it. show(listener) shows the dialog and preselects the value from
 * ConfigManager.SYSTEM.getFullscreenTime(). Clicking a time button only records and highlights
 * that value; OK passes the recorded value to onConfirm, and close calls onCancel. dismiss clears
 * the listener.
 */
package com.torvania.vod.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.torvania.vod.R;
import com.torvania.vod.manager.ConfigManager;
import com.torvania.vod.speech.dialog.BaseDialog;
import com.torvania.vod.utils.OnclickUtil;

/**
 * 大屏计时模式选择
 */
public class FullscreenTimeDialog extends BaseDialog {

    /**
     * The last value picked or preselected; 0 means off.
     */
    private int time = 0;
    private ISetTimeListener listener;

    public interface ISetTimeListener {
        /**
         * 设置回调
         *
         * @param time
         */
        void onConfirm(int time);

        /**
         * 不设置，取消
         */
        void onCancel();
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fast double-click filter applies to every button routed here, OK included.
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            int id = v.getId();
            if (id == R.id.btn_time_30) {
                setTimeStatus(30);

            } else if (id == R.id.btn_time_45) {
                setTimeStatus(45);

            } else if (id == R.id.btn_time_60) {
                setTimeStatus(60);

            } else if (id == R.id.btn_time_90) {
                setTimeStatus(90);

            } else if (id == R.id.btn_time_120) {
                setTimeStatus(120);

            } else if (id == R.id.btn_time_close) {
                setTimeStatus(0);

            } else if (id == R.id.btn_ok) {
                // onConfirm runs before dismiss, while the listener is still set.
                if (listener != null) {
                    listener.onConfirm(time);
                }
                dismiss();

            }
        }
    };

    private final Button btnTime30;
    private final Button btnTime45;
    private final Button btnTime60;
    private final Button btnTime90;
    private final Button btnTime120;
    private final Button btnTimeClose;

    public FullscreenTimeDialog(Context ctx) {
        super(ctx);
        setView(LayoutInflater.from(ctx).inflate(R.layout.dialog_fullscreen_time, null, false));

        btnTime30 = mView.findViewById(R.id.btn_time_30);
        btnTime45 = mView.findViewById(R.id.btn_time_45);
        btnTime60 = mView.findViewById(R.id.btn_time_60);
        btnTime90 = mView.findViewById(R.id.btn_time_90);
        btnTime120 = mView.findViewById(R.id.btn_time_120);
        btnTimeClose = mView.findViewById(R.id.btn_time_close);
        Button btnOk = mView.findViewById(R.id.btn_ok);

        // The close button does not go through the shared listener, so it has no double-click
        // filter.
        mView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });

        btnTime30.setOnClickListener(onClickListener);
        btnTime45.setOnClickListener(onClickListener);
        btnTime60.setOnClickListener(onClickListener);
        btnTime90.setOnClickListener(onClickListener);
        btnTime120.setOnClickListener(onClickListener);
        btnTimeClose.setOnClickListener(onClickListener);
        btnOk.setOnClickListener(onClickListener);
    }


    @SuppressLint("ResourceAsColor")
    private void setTimeStatus(int time) {
        // The highlight and the stored value can differ. A configured 75, for example, highlights
        // the off button but keeps time at 75, so OK reports 75 unless the user picks another
        // button.
        this.time = time;
        btnTime30.setSelected(time == 30);
        btnTime45.setSelected(time == 45);
        btnTime60.setSelected(time == 60);
        btnTime90.setSelected(time == 90);
        btnTime120.setSelected(time == 120);
        btnTimeClose.setSelected(time != 30 && time != 45 && time != 60 && time != 90 && time != 120);

        // Focus follows the highlighted button, with the off button taking every unknown value.
        switch (time) {
            case 30:
                btnTime30.requestFocus();
                break;
            case 45:
                btnTime45.requestFocus();
                break;
            case 60:
                btnTime60.requestFocus();
                break;
            case 90:
                btnTime90.requestFocus();
                break;
            case 120:
                btnTime120.requestFocus();
                break;
            default:
                btnTimeClose.requestFocus();
                break;
        }
    }

    /**
     * 显示
     *
     * @param listener
     */
    public synchronized void show(ISetTimeListener listener) {
        if (mView == null) {
            return;
        }
        this.listener = listener;
        // show runs before setTimeStatus, so the focus request happens once the dialog is visible.
        show();
        setTimeStatus(ConfigManager.SYSTEM.getFullscreenTime());
    }

    @Override
    public synchronized void dismiss() {
        super.dismiss();
        // After dismiss, clicks report nothing until the next show supplies a listener.
        listener = null;
    }
}
