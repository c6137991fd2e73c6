/*
 * Shows a dialog whose QR image is loaded once by QrcodeUtil when the dialog is constructed, with
 * a close button that dismisses it.
 */
package com.torvania.vod.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.torvania.vod.R;
import com.torvania.vod.speech.dialog.BaseDialog;
import com.torvania.vod.utils.QrcodeUtil;

public class WechatLoginDialog extends BaseDialog {

    private final Button btnClose;

    public WechatLoginDialog(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_wechat_login, null, false);
        setView(view);

        ImageView imageQrcode = view.findViewById(R.id.image_qrcode);
        btnClose = view.findViewById(R.id.btn_close);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        QrcodeUtil.loadWechartQrcode(imageQrcode);
    }

    @Override
    public void show() {
        super.show();
        // Focus moves to the close button after super.show(), so remote navigation starts on it.
        btnClose.requestFocus();
    }
}
