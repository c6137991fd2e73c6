/*
 * Shows a language picker with six choice buttons, a confirm button and a close button. show
 * stores the listener, displays the dialog and preselects the language read from SPUtil. Each
 * choice click goes through setBtnStatus, which records the code and moves the selected state and
 * focus. Confirm reports the recorded code and close reports a cancel, each before dismiss clears
 * the listener.
 */
package com.torvania.vod.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.torvania.vod.R;
import com.torvania.vod.speech.dialog.BaseDialog;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.SPUtil;

/**
 * @description: 语言选择对话框
 */
public class LanguageDialog extends BaseDialog {
    private ISetLanguageListener listener;
    /**
     * Code of the currently picked language, overwritten on every setBtnStatus call; it is what
     * onConfirm receives.
     */
    private String language = "zh_cn";
    private final Button btnZhCn;
    private final Button btnZhTw;
    private final Button btnEn;
    private final Button btnIn;
    private final Button btnMa;
    private final Button btnEs;

    @SuppressLint("InflateParams")
    public LanguageDialog(Context context) {
        super(context);
        setView(LayoutInflater.from(context).inflate(R.layout.dialog_language, null, false));

        btnZhCn = mView.findViewById(R.id.btn_zh_cn);
        btnZhTw = mView.findViewById(R.id.btn_zh_tw);
        btnEn = mView.findViewById(R.id.btn_en);
        btnIn = mView.findViewById(R.id.btn_in);
        btnMa = mView.findViewById(R.id.btn_ma);
        btnEs = mView.findViewById(R.id.btn_es);
        Button btnOk = mView.findViewById(R.id.btn_ok);

        mView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be called before dismiss, because dismiss sets it to null.
                if (listener != null) listener.onCancel();
                dismiss();
            }
        });

        btnZhCn.setOnClickListener(onClickListener);
        btnZhTw.setOnClickListener(onClickListener);
        btnEn.setOnClickListener(onClickListener);
        btnIn.setOnClickListener(onClickListener);
        btnMa.setOnClickListener(onClickListener);
        btnEs.setOnClickListener(onClickListener);
        btnOk.setOnClickListener(onClickListener);
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A rapid repeat click is ignored for every button, confirm included.
            if (OnclickUtil.isFastDoubleClick()) return;
            int id = v.getId();
            if (id == R.id.btn_zh_cn) {
                setBtnStatus("zh_cn");
            } else if (id == R.id.btn_zh_tw) {
                setBtnStatus("zh_tw");
            } else if (id == R.id.btn_en) {
                setBtnStatus("en_us");
            } else if (id == R.id.btn_in) {
                setBtnStatus("in_id");
            } else if (id == R.id.btn_ma) {
                setBtnStatus("ms_my");
            } else if (id == R.id.btn_es) {
                setBtnStatus("es_es");
            } else if (id == R.id.btn_ok) {
                // Reports whichever code setBtnStatus last stored. For example, it is es_es after
                // the Spanish button, or the saved app language if no choice was tapped.
                if (listener != null) listener.onConfirm(language);
                dismiss();
            }
        }
    };

    @SuppressLint("ResourceAsColor")
    private void setBtnStatus(String language) {
        // Marks exactly the button whose code equals the argument as selected. An unknown code
        // selects none, falls to the default branch that focuses the zh_cn button, and is still
        // kept in the language field.
        this.language = language;
        btnZhCn.setSelected(TextUtils.equals("zh_cn", language));
        btnZhTw.setSelected(TextUtils.equals("zh_tw", language));
        btnEn.setSelected(TextUtils.equals("en_us", language));
        btnIn.setSelected(TextUtils.equals("in_id", language));
        btnMa.setSelected(TextUtils.equals("ms_my", language));
        btnEs.setSelected(TextUtils.equals("es_es", language));

        switch (language) {
            case "zh_tw":{
                btnZhTw.requestFocus();
                break;
            }

            case "en_us":{
                btnEn.requestFocus();
                break;
            }

            case "in_id":{
                btnIn.requestFocus();
                break;
            }

            case "ms_my":{
                btnMa.requestFocus();
                break;
            }

            case "es_es":{
                btnEs.requestFocus();
                break;
            }

            default:{
                btnZhCn.requestFocus();
                break;
            }
        }
    }

    /**
     * 显示对话框。
     */
    public synchronized void show(ISetLanguageListener listener) {
        if (mView == null) return;
        this.listener = listener;
        // The saved language is applied after show(), so the selection and focus are reset each
        // time the dialog opens.
        show();

        String language = SPUtil.getAppLangage();
        setBtnStatus(language);
    }

    /**
     * 隐藏对话框
     */
    public synchronized void dismiss() {
        super.dismiss();
        if (mView == null) return;
        // Dropping the listener after dismiss keeps the caller's reference only while the dialog
        // is open.
        listener = null;
    }


    public interface ISetLanguageListener {
        /** 选择的语言*/
        void onConfirm(String language);
        /** 取消*/
        void onCancel();
    }

}
