/*
 * Settings page shown as a bottom fragment. On view creation, initView finds its views, loads a QR
 * image, writes the version and MAC text, builds three reusable dialogs and marks the button for
 * the stored screen mode. One shared click listener dispatches by view id to the dialogs, the
 * update check, back navigation, floating video scaling, and screen-mode or language switching.
 * Screen-mode and language changes go through a GeneralDialog whose onConfirm saves the choice and
 * whose onFinish restarts the app. Each time the fragment is unhidden, showPageView reloads the
 * header image and page name from pageParams and restores focus.
 */
package com.torvania.vod.view.fragment.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.eventbusmsg.EventMsgPage;
import com.torvania.vod.manager.AppUpdateManager;
import com.torvania.vod.manager.ConfigManager;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.LanguageManager;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.MultiLanguageUtils;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.QrcodeUtil;
import com.torvania.vod.utils.SPUtil;
import com.torvania.vod.utils.SystemUtil;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseBottomFragment;
import com.torvania.vod.view.dialog.FullscreenTimeDialog;
import com.torvania.vod.view.dialog.GeneralDialog;
import com.torvania.vod.view.dialog.GeneralDialogManager;
import com.torvania.vod.view.dialog.LanguageDialog;
import com.torvania.vod.view.dialog.TvAdjustDialog;
import com.torvania.vod.view.fragment.floatsreen.FloatVideoWindow;

@SuppressLint("ValidFragment")
public class SettingFragment extends BaseBottomFragment {

    /**
     * Set in onAttach and used by Glide in showPageView, so showPageView depends on onAttach
     * having run first.
     */
    private Context mContext = null;
    private View mView;

    private Button btnBack;
    private TextView tvPageName;
    private ImageView ivImage;

    /**
     * The three dialogs are built once in initView and reused on every click.
     */
    private FullscreenTimeDialog fullscreenTimeDialog;
    private TvAdjustDialog tvAdjustDialog;
    private LanguageDialog languageDialog;
    /**
     * Kept as fields so refreshScreenModeBtn can update their selected state after a mode change
     * is confirmed.
     */
    private Button singleScreenBtn;
    private Button doubleScreenBtn;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_setting;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView needs the inflated view; if the base class returns null, initView returns at
        // once and no listeners are set.
        mView = super.onCreateView(inflater, container, savedInstanceState);
        initView();
        return mView;
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        if (mView == null) {
            return;
        }
        ivImage = mView.findViewById(R.id.iv_page_image);
        tvPageName = mView.findViewById(R.id.tv_page_name);

        btnBack = mView.findViewById(R.id.btn_back);

        View ltVideo = mView.findViewById(R.id.lt_video);
        ImageView ivWechat = mView.findViewById(R.id.wechat_qrcode_iv);
        QrcodeUtil.loadWechartQrcode(ivWechat);

        Button fullscreenTimeBtn = mView.findViewById(R.id.fullscreen_time_btn);
        Button adjustBtn = mView.findViewById(R.id.tv_adjust_btn);
        Button btnUpdate = mView.findViewById(R.id.update_btn);
        singleScreenBtn = mView.findViewById(R.id.switch_single_screen_btn);
        doubleScreenBtn = mView.findViewById(R.id.switch_double_screen_btn);
        Button languageBtn = mView.findViewById(R.id.language_btn);

        TextView tvVersion = mView.findViewById(R.id.version_tv);
        TextView tvMac = mView.findViewById(R.id.mac_tv);

        fullscreenTimeBtn.setOnClickListener(onClickListener);
        adjustBtn.setOnClickListener(onClickListener);
        btnUpdate.setOnClickListener(onClickListener);
        singleScreenBtn.setOnClickListener(onClickListener);
        doubleScreenBtn.setOnClickListener(onClickListener);
        languageBtn.setOnClickListener(onClickListener);

        btnBack.setOnClickListener(onClickListener);
        ltVideo.setOnClickListener(onClickListener);

        // Moving right from the video area sends focus to the language button.
        ltVideo.setNextFocusRightId(R.id.language_btn);
        //Version
        tvVersion.setText(ResManager.getInstance().getString(R.string.setting_system_version) + "1.0.28.13");
        // The MAC line is the label, then the address, then its source in parentheses.
        tvMac.setText(ResManager.getInstance().getString(R.string.setting_mac_address) + AppConstants.System.MAC_ADDRESS + "(" + AppConstants.System.MAC_SRC + ")");

        fullscreenTimeDialog = new FullscreenTimeDialog(getContext());
        tvAdjustDialog = new TvAdjustDialog(getContext());
        languageDialog = new LanguageDialog(getContext());

        // Marks the button for the stored screen mode before any click.
        refreshScreenModeBtn();
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fast-double-click guard drops repeated presses before any dialog can open twice.
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }

            int id = v.getId();
            if (id == R.id.fullscreen_time_btn) {
                fullscreenTimeDialog.show(new FullscreenTimeDialog.ISetTimeListener() {
                    @Override
                    public void onConfirm(int setTime) {
                        KLog.i("onConfirm: fullscreen time = " + setTime);
                        // The confirmed time is saved first, and startAutoShowMv is called
                        // afterwards.
                        ConfigManager.SYSTEM.setFullscreenTime(setTime);
                        MyViewManager.getInstance().startAutoShowMv();
                    }

                    @Override
                    public void onCancel() {
                        //no-op
                    }
                });
            }else if (id == R.id.tv_adjust_btn) {
                tvAdjustDialog.show();
            }else if (id == R.id.update_btn) {
                AppUpdateManager.getInstance().checkUpdate();
            }else if (id == R.id.btn_back) {
                //返回
                EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_BACK, null));
            }else if (id == R.id.lt_video) {
                FloatVideoWindow floatVideoWindow = FloatVideoWindow.get();
                if (floatVideoWindow != null) {
                    // SCREEN_FULL with true is passed straight to the floating window; nothing
                    // happens when no window exists.
                    floatVideoWindow.setVideoScale(FloatVideoWindow.SCREEN_FULL, true);
                }
            }else if (id == R.id.switch_single_screen_btn) {
                // If mode 1 is already stored, no dialog opens and nothing restarts.
                if (SPUtil.getScreenMode() == 1) {
                    return;
                }

                GeneralDialogManager.getInstance().show(ResManager.getInstance().getString(R.string.setting_screen_mode_switch_tips), 5000, true, new GeneralDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        // onConfirm saves mode 1 and updates the buttons, while the restart
                        // happens in onFinish.
                        SPUtil.setScreenMode(1);
                        refreshScreenModeBtn();
                    }

                    @Override
                    public void onFinish() {
                        SystemUtil.restartApp();
                    }

                    @Override
                    public void onCancel() {
                        //no-op
                    }
                });
            }else if (id == R.id.switch_double_screen_btn) {
                // Same guard as above, here for mode 2.
                if (SPUtil.getScreenMode() == 2) {
                    return;
                }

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
                        //no-op
                    }
                });
            }else if (id == R.id.language_btn) {
                // Clicks that arrive while the language dialog is null are ignored.
                if (languageDialog == null) {
                    return;
                }

                languageDialog.show(new LanguageDialog.ISetLanguageListener() {
                    @Override
                    public void onConfirm(String lang) {
                        // Picking the current language closes the flow with no confirmation dialog
                        // and no restart.
                        if (LanguageManager.getCurrentLang().equals(lang)) {
                            return;
                        }

                        GeneralDialogManager.getInstance().show(ResManager.getInstance().getString(R.string.setting_language_switch_tips), 5000, true, new GeneralDialog.Callback() {
                            @Override
                            public void onConfirm() {
                                // The language is changed on the application instance, and the
                                // restart comes later in onFinish.
                                MultiLanguageUtils.changeLanguage(MyApplication.getInstance(), lang);
                            }

                            @Override
                            public void onFinish() {
                                SystemUtil.restartApp();
                            }

                            @Override
                            public void onCancel() {
                                //no-op
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        //no-op
                    }
                });
            }
        }
    };

    private void refreshScreenModeBtn() {
        // Any stored mode other than 2, including 1, marks the single-screen button as selected.
        if(SPUtil.getScreenMode() == 2){
            doubleScreenBtn.setSelected(true);
            singleScreenBtn.setSelected(false);
        }else{
            doubleScreenBtn.setSelected(false);
            singleScreenBtn.setSelected(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The page is refreshed only when it becomes visible, not when it is hidden.
        if (!hidden) {
            showPageView();
        }
    }

    private void showPageView() {
        if (mView == null) {
            return;
        }

        // The header image is reloaded from the drawable each time the page is shown.
        Glide.with(mContext).load(R.drawable.image_set_default).skipMemoryCache(false).into(ivImage);
        tvPageName.setText(pageParams.pageName);

        // With no saved focus view, the back button is used and stored in pageParams, so later
        // shows reuse it.
        if (pageParams.focusView == null) {
            pageParams.focusView = btnBack;
        }
        ResManager.getInstance().requestFocus(pageParams.focusView);
    }

}
