/*
 * A dialog of buttons that adjust the TV picture's scale and offsets. Each accepted click changes
 * this dialog's own scale and offset fields and clamps them. It then copies all three into
 * HdmiDeviceManager's static fields and calls PresentationManager.relayout(). The fields start at
 * 0, 0 and 1 for each new dialog, not at HdmiDeviceManager's current values. So the first click on
 * a new dialog pushes values built from those defaults.
 */
package com.torvania.vod.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.torvania.vod.R;
import com.torvania.vod.manager.HdmiDeviceManager;
import com.torvania.vod.manager.PresentationManager;
import com.torvania.vod.speech.dialog.BaseDialog;
import com.torvania.vod.utils.OnclickUtil;

/**
 * 电视画面调整弹窗
 */
public class TvAdjustDialog extends BaseDialog {

    /**
     * Offsets move in steps of 5 px. Up and left stop at 0, while down and right have no upper
     * bound.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Scale moves in steps of 0.05 and is kept between 0.5 and 1.
     */
    private float scale = 1;

    public TvAdjustDialog(Context context) {
        super(context);
        setView(LayoutInflater.from(context).inflate(R.layout.dialog_tv_adjust, null, false));

        Button btnMinus = (Button) mView.findViewById(R.id.btn_tv_minus);
        Button btnPlus = (Button) mView.findViewById(R.id.btn_tv_plus);
        Button btnUp = (Button) mView.findViewById(R.id.btn_tv_up);
        Button btnDown = (Button) mView.findViewById(R.id.btn_tv_down);
        Button btnLeft = (Button) mView.findViewById(R.id.btn_tv_left);
        Button btnRight = (Button) mView.findViewById(R.id.btn_tv_right);
        Button btnReset = (Button) mView.findViewById(R.id.btn_tv_reset);

        mView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnMinus.setOnClickListener(onClickListener);
        btnPlus.setOnClickListener(onClickListener);
        btnUp.setOnClickListener(onClickListener);
        btnDown.setOnClickListener(onClickListener);
        btnLeft.setOnClickListener(onClickListener);
        btnRight.setOnClickListener(onClickListener);
        btnReset.setOnClickListener(onClickListener);
    }

    @Override
    public synchronized void show() {
        // Without an inflated view the dialog is never shown.
        if (mView == null) return;
        super.show();
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click that comes too soon after the previous one is dropped, with no change and no
            // relayout.
            if (OnclickUtil.isFastDoubleClick()) return;
            int id = v.getId();
            if (id == R.id.btn_tv_minus) {
                // 0.05 is a double, so each step is computed in double and narrowed back to float.
                // From 0.52, one press gives 0.47, which is clamped to 0.5.
                scale -= 0.05;
                if (scale < 0.5) scale = 0.5f;
            } else if (id == R.id.btn_tv_plus) {
                scale += 0.05;
                if (scale > 1) scale = 1;
            } else if (id == R.id.btn_tv_up) {
                // Offsets only change in steps of 5 from 0, so pressing up at 0 stays at 0.
                offsetY -= 5;
                if (offsetY < 0) offsetY = 0;
            } else if (id == R.id.btn_tv_down) {
                offsetY += 5;
            } else if (id == R.id.btn_tv_left) {
                offsetX -= 5;
                if (offsetX < 0) offsetX = 0;
            } else if (id == R.id.btn_tv_right) {
                offsetX += 5;
            } else if (id == R.id.btn_tv_reset) {
                // Reset returns all three values to their defaults, and they are still pushed and
                // laid out below.
                offsetX = 0;
                offsetY = 0;
                scale = 1;
            }
            // The TV picture's manual scale and offsets, applied when the TV presentation is laid
            // out: the one shown is laid out again at once.
            HdmiDeviceManager.tvManualScale = scale;
            HdmiDeviceManager.tvOffsetX = offsetX;
            HdmiDeviceManager.tvOffsetY = offsetY;
            PresentationManager.getInstance().relayout();
        }
    };
}
