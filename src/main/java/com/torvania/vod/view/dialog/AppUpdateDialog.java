/*
 * Shows an app update prompt with a version line, change notes and an optional hint, and reports
 * the user's choice through IUpdateListener. show(listener) stores the listener, shows the dialog
 * with the confirm button disabled, then applies force-update mode read from SPUtil, which hides
 * the close button and disables the decline button. Callers fill the text with setUpdateVersion
 * and setHint and unlock confirming with enableYesButton. dismiss clears the listener and all
 * text, so content has to be set again for each showing. While force update is on, the back key is
 * ignored.
 */
package com.torvania.vod.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvania.vod.R;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.speech.dialog.BaseDialog;
import com.torvania.vod.utils.SPUtil;
import com.torvania.vod.utils.log.KLog;

public class AppUpdateDialog extends BaseDialog {

    private final Button closeBtn;
    private final Button updateYesBtn;
    private final Button updateNoBtn;
    private final TextView updateContentTv;
    private final TextView updateVersionTv;
    private final TextView updateHintTv;
    /**
     * Set by show and cleared by dismiss, so each click reaches it at most once before the dialog
     * closes.
     */
    private IUpdateListener listener;

    public interface IUpdateListener {
        /**
         * 升级
         */
        void onConfirm();

        /**
         * 取消升级
         */
        void onCancel();
    }


    public AppUpdateDialog(Context ctx) {
        super(ctx);
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_app_update, null, false);
        setView(view);

        closeBtn = view.findViewById(R.id.btn_close);
        updateYesBtn = view.findViewById(R.id.btn_update_yes);
        updateNoBtn = view.findViewById(R.id.btn_update_no);
        updateContentTv = view.findViewById(R.id.tv_update_content);
        updateVersionTv = view.findViewById(R.id.tv_update_version);
        updateHintTv = view.findViewById(R.id.tv_update_hint);

        // The close and decline buttons behave the same: report onCancel, then dismiss. Because
        // dismiss nulls the listener, a later click without a new show reports nothing.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });

        updateNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });

        updateYesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });

    }

    public synchronized void show(IUpdateListener listener) {

        if (mView == null) {
            return;
        }
        // The listener is stored before the isShowing check, so calling show again while visible
        // replaces the listener but skips the button setup below.
        this.listener = listener;
        if (isShowing()) return;
        show();
        // Confirm starts disabled on every showing; onConfirm can only be reached after the caller
        // calls enableYesButton(true).
        enableYesButton(false);
        checkForceUpdate();

    }

    /**
     * 设置系统强制升级的弹窗
     */
    private void checkForceUpdate() {
        // The same instance may have been shown in force mode earlier, so the else branch
        // re-enables the decline button and gives it initial focus.
        if (SPUtil.isForceUpdateApp()) {
            setCanceledOnTouchOutside(false);
            closeBtn.setVisibility(View.GONE);
            updateNoBtn.setEnabled(false);
            updateNoBtn.setFocusable(false);
            updateNoBtn.setAlpha(0.4f);
        } else {
            updateNoBtn.setEnabled(true);
            updateNoBtn.setFocusable(true);
            updateNoBtn.setAlpha(1f);
            updateNoBtn.requestFocus();
        }
    }

    /**
     * 设置 升级按钮的状态
     *
     * @param enable
     */
    public synchronized void enableYesButton(boolean enable) {
        if (mView == null) {
            return;
        }
        updateYesBtn.setEnabled(enable);
        // A disabled confirm button is dimmed to 40% opacity.
        updateYesBtn.setAlpha(enable ? 1.0f : 0.4f);
    }

    /**
     * 设置升级信息
     *
     * @param version
     * @param strUpdateContent
     */
    @SuppressLint("SetTextI18n")
    public synchronized AppUpdateDialog setUpdateVersion(String version, String strUpdateContent) {
        if (mView == null) {
            return this;
        }
        // The version string is appended directly to the localized version label.
        updateVersionTv.setText(ResManager.getInstance().getString(R.string.setting_app_version) + version);
        String[] strUpdatelist = new String[0];
        // The full-width semicolon is checked first, so if it is present any ASCII semicolons stay
        // inside the pieces. For example, "Fix A；Fix B" splits into ["Fix A","Fix B"] and becomes
        // "\nFix A\nFix B". The text must not be null, because contains would throw.
        if (strUpdateContent.contains("；")) {// 使用中文分号分割
            strUpdatelist = strUpdateContent.split("；");
        } else if (strUpdateContent.contains(";")) {
            strUpdatelist = strUpdateContent.split(";");
        }

        // When neither separator is present, the array stays empty and the text is shown
        // unchanged.
        if (strUpdatelist.length > 0) {
            strUpdateContent = "";
            for (String str : strUpdatelist) {
                // Only non-empty pieces get a leading newline, so an empty piece from ";;" adds
                // nothing, and the result always starts with a line break.
                if (!TextUtils.isEmpty(str)) {
                    strUpdateContent = strUpdateContent + "\n";
                }
                strUpdateContent = strUpdateContent + str;
            }
        }

        updateContentTv.setText(strUpdateContent);
        return this;
    }

    /**
     * 设置升级提示
     *
     * @param hint
     */
    public synchronized AppUpdateDialog setHint(String hint) {
        if (mView == null) {
            return this;
        }
        // A null or empty hint hides the hint view; any other value shows it.
        updateHintTv.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
        updateHintTv.setText(hint);
        return this;
    }

    @Override
    public synchronized void dismiss() {
        // The parent is dismissed first; the reset below runs only when a view exists.
        super.dismiss();
        if (mView == null) {
            return;
        }
        listener = null;
        updateVersionTv.setText("");
        updateContentTv.setText("");
        updateHintTv.setVisibility(View.GONE);
        updateHintTv.setText("");
    }

    @Override
    public void onBackPressed() {
        // In force-update mode the back key is swallowed and logged, so only the confirm button
        // can close the dialog.
        if (SPUtil.isForceUpdateApp()) {// 系统强制升级不允许关闭
            KLog.e("强制升级, 不可关闭");
            return;
        }
        super.onBackPressed();
    }
}
