/*
 * Settings page that shows the build version, MAC address and store name and offers fullscreen
 * time, TV adjustment, update check, single or double screen mode and language. initView runs from
 * onCreateView, binds one shared click listener that dispatches on view id, and creates the three
 * dialogs once per view. Screen-mode and language changes go through a GeneralDialog whose
 * onConfirm saves the choice and whose onFinish restarts the app. The screen mode is read from
 * SPUtil, where 2 means double screen and any other value single.
 */
package com.torvania.vod.view.fragment.myself;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.manager.AppUpdateManager;
import com.torvania.vod.manager.ConfigManager;
import com.torvania.vod.manager.LanguageManager;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.MultiLanguageUtils;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.SPUtil;
import com.torvania.vod.utils.SystemUtil;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseBottomFragment;
import com.torvania.vod.view.dialog.FullscreenTimeDialog;
import com.torvania.vod.view.dialog.GeneralDialog;
import com.torvania.vod.view.dialog.GeneralDialogManager;
import com.torvania.vod.view.dialog.LanguageDialog;
import com.torvania.vod.view.dialog.TvAdjustDialog;

@SuppressLint("ValidFragment")
public class ProfileFragment extends BaseBottomFragment {

    /**
     * Root view returned by the base class; initView does nothing while it is null.
     */
    private View mView;
    private Button singleScreenBtn;
    private Button doubleScreenBtn;
    /**
     * Built in initView, so before that showLanguageDialog does nothing and isShowLanguageDialog
     * returns false.
     */
    private FullscreenTimeDialog fullscreenTimeDialog;
    private TvAdjustDialog tvAdjustDialog;
    private LanguageDialog languageDialog;

    @Override
    public Object setLayout() {
        return R.layout.fragment_profile;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView runs after super so that the view it searches exists.
        mView = super.onCreateView(inflater, container, savedInstanceState);
        initView();
        return mView;
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        if (mView == null) {
            return;
        }
        Button fullscreenTimeBtn = mView.findViewById(R.id.fullscreen_time_btn);
        Button tvAdjustBtn = mView.findViewById(R.id.tv_adjust_btn);
        Button updateBtn = mView.findViewById(R.id.update_btn);
        singleScreenBtn = mView.findViewById(R.id.switch_single_screen_btn);
        doubleScreenBtn = mView.findViewById(R.id.switch_double_screen_btn);
        Button languageBtn = mView.findViewById(R.id.language_btn);
        TextView versionTv = mView.findViewById(R.id.version_tv);
        TextView macTv = mView.findViewById(R.id.mac_tv);
        TextView storeNameTv = mView.findViewById(R.id.store_name_tv);

        fullscreenTimeBtn.setOnClickListener(onClickListener);
        tvAdjustBtn.setOnClickListener(onClickListener);
        updateBtn.setOnClickListener(onClickListener);
        singleScreenBtn.setOnClickListener(onClickListener);
        doubleScreenBtn.setOnClickListener(onClickListener);
        languageBtn.setOnClickListener(onClickListener);

        versionTv.setText(ResManager.getInstance().getString(R.string.setting_system_version) + "1.0.28.13");
        // The MAC source is shown in parentheses after the address.
        macTv.setText(ResManager.getInstance().getString(R.string.setting_mac_address) + AppConstants.System.MAC_ADDRESS + "(" + AppConstants.System.MAC_SRC + ")");
        storeNameTv.setText(AppConstants.System.STORE_NAME);

        fullscreenTimeDialog = new FullscreenTimeDialog(getContext());
        tvAdjustDialog = new TvAdjustDialog(getContext());
        languageDialog = new LanguageDialog(getContext());

        // Marks the button of the mode already stored as selected.
        refreshScreenModeBtn();
    }

    private void refreshScreenModeBtn() {
        // Only 2 selects double screen; 1, 0 or any other stored value selects single.
        if (SPUtil.getScreenMode() == 2) {
            doubleScreenBtn.setSelected(true);
            singleScreenBtn.setSelected(false);
        } else {
            doubleScreenBtn.setSelected(false);
            singleScreenBtn.setSelected(true);
        }
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            // Ids not listed below fall through and do nothing.
            int id = v.getId();
            if (id == R.id.fullscreen_time_btn) {
                fullscreenTimeDialog.show(new FullscreenTimeDialog.ISetTimeListener() {
                    @Override
                    public void onConfirm(int seconds) {
                        KLog.i("onConfirm: fullscreen time = " + seconds);
                        // The new time is saved before startAutoShowMv is called.
                        ConfigManager.SYSTEM.setFullscreenTime(seconds);
                        MyViewManager.getInstance().startAutoShowMv();
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            } else if (id == R.id.tv_adjust_btn) {
                tvAdjustDialog.show();
            } else if (id == R.id.update_btn) {
                AppUpdateManager.getInstance().checkUpdate();
            } else if (id == R.id.switch_single_screen_btn) {
                // Clicking the mode already in use returns with no prompt and no restart.
                if (SPUtil.getScreenMode() == 1) return;
                // The mode is saved and the buttons updated in onConfirm, and the app restarts in
                // onFinish; onCancel is empty, so cancelling leaves the stored mode unchanged.
                GeneralDialogManager.getInstance().show(ResManager.getInstance().getString(R.string.setting_screen_mode_switch_tips), 5000, true, new GeneralDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        SPUtil.setScreenMode(1);
                        refreshScreenModeBtn();
                    }

                    @Override
                    public void onFinish() {
                        SystemUtil.restartApp();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else if (id == R.id.switch_double_screen_btn) {
                // Same flow as the single-screen button, storing 2.
                if (SPUtil.getScreenMode() == 2) return;
                GeneralDialogManager.getInstance().show(ResManager.getInstance().getString(R.string.setting_screen_mode_switch_tips), 5000, true, new GeneralDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        SPUtil.setScreenMode(2);
                        refreshScreenModeBtn();
                    }

                    @Override
                    public void onFinish() {
                        SystemUtil.restartApp();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else if (id == R.id.language_btn) {
                showLanguageDialog();
            }
        }
    };

    public boolean isShowLanguageDialog() {
        // False both before initView has created the dialog and while it is hidden.
        return languageDialog != null && languageDialog.isShowing();
    }

    public void showLanguageDialog() {
        if (languageDialog == null) {
            return;
        }
        languageDialog.show(new LanguageDialog.ISetLanguageListener() {
            @Override
            public void onConfirm(final String lang) {
                // Picking the language already in use returns without the restart prompt.
                if (LanguageManager.getCurrentLang().equals(lang)) {
                    return;
                }
                GeneralDialogManager.getInstance().show(ResManager.getInstance().getString(R.string.setting_language_switch_tips), 5000, true, new GeneralDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        // lang is final so this inner callback can read it; the change is applied
                        // to the application instance, and onFinish then restarts the app.
                        MultiLanguageUtils.changeLanguage(MyApplication.getInstance(), lang);
                    }

                    @Override
                    public void onFinish() {
                        SystemUtil.restartApp();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
