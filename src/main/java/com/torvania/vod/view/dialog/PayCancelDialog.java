/*
 * Keeps one shared confirm/cancel dialog, built lazily from the first Context passed to create().
 * show(Callback) stores the callback and shows the dialog after a 50 ms post on the app handler,
 * then moves focus to the cancel button. Submit calls onConfirm on the stored callback and
 * dismisses, while cancel only dismisses.
 */
package com.torvania.vod.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.speech.dialog.BaseDialog;

public class PayCancelDialog extends BaseDialog {
    private static PayCancelDialog mInstancce;

    private Button btnCancel;

    private Callback mCallback;

    /**
     * Later calls ignore their context and return the instance built on the first call.
     */
    public static PayCancelDialog create(Context context) {
        if (mInstancce == null) {
            mInstancce = new PayCancelDialog(context);
        }

        return mInstancce;
    }

    private PayCancelDialog(Context context) {
        super(context);
        setView(LayoutInflater.from(context).inflate(R.layout.dialog_pay_cancel, null, false));
        initView();
    }

    private void initView() {
        if (mView == null) return;
        btnCancel = mView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mView.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCallback is never cleared, so it holds whatever the last show(Callback) passed,
                // including null.
                if (mCallback != null) {
                    mCallback.onConfirm();
                }
                dismiss();
            }
        });
    }

    public void show(Callback callback) {
        mCallback = callback;
        // Focus is requested inside the same delayed task, after show(), so the button belongs to
        // a window that is already on screen.
        MyApplication.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                show();
                btnCancel.requestFocus();
            }
        }, 50L);
    }

    public interface Callback {
        void onConfirm();
    }

}
