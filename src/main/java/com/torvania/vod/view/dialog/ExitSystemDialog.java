/*
 * Asks for confirmation before closing the system. The submit button calls Callback.onConfirm and
 * then dismisses; cancel only dismisses.
 */
package com.torvania.vod.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.speech.dialog.BaseDialog;

/**
 * 关闭系统弹窗
 */
public class ExitSystemDialog extends BaseDialog {

    public static ExitSystemDialog mInstance;

    private TextView tvContent;
    private Button btnCancel;
    private Callback mCallback;

    /**
     * Builds the dialog with the first caller's context; later calls return that instance and
     * ignore their ctx.
     */
    public static ExitSystemDialog getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new ExitSystemDialog(ctx);
        }
        return mInstance;
    }

    public ExitSystemDialog(Context context) {
        super(context);
        setView(LayoutInflater.from(context).inflate(R.layout.dialog_exit_system, null, false));
        initView();
    }

    private void initView() {
        if (mView == null) {
            return;
        }
        tvContent = mView.findViewById(R.id.tv_content);
        btnCancel = mView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // mCallback is not cleared on dismiss, so it stays set until the next show replaces it.
        mView.findViewById(R.id.btn_sumbit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.onConfirm();
                }
                dismiss();
            }
        });

    }

    public void show(Callback callback) {
        mCallback = callback;
        // The dialog appears 50 ms later on the app handler. Focus is reset to cancel each time,
        // so a plain key press on the focused button cancels rather than confirms.
        MyApplication.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                show();
                // 位置重置
                btnCancel.requestFocus();
            }
        }, 50L);
    }

    public interface Callback {

        void onConfirm();

    }
}
