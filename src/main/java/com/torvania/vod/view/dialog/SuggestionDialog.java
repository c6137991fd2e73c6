/*
 * Shows a feedback QR code dialog. The constructor inflates the layout and hides its progress bar
 * for good. Each show() then asks QrcodeManager to render an "OPINION" code into the image view
 * through its no-loading variant.
 */
package com.torvania.vod.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torvania.vod.R;
import com.torvania.vod.manager.QrcodeManager;
import com.torvania.vod.speech.dialog.BaseDialog;

/**
 * 意见反馈二维码弹框
 */
public class SuggestionDialog extends BaseDialog {

    private ImageView imageView;


    public SuggestionDialog(Context context) {
        super(context);
        setView(LayoutInflater.from(context).inflate(R.layout.dialog_suggestion, null, false));
        initView();
    }

    private void initView() {
        if (mView == null) return;
        imageView = mView.findViewById(R.id.dialog_suggestion_qrcode);
        ProgressBar mProgress = mView.findViewById(R.id.dialog_suggestion_progress);
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        super.show();
        // This runs on every show, so the code is requested again each time the dialog opens.
        QrcodeManager.getInstance().createQrcodeWithTypeNoLoading(imageView, "OPINION", 15);
    }
}
