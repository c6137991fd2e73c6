/*
 * Shows short on-screen status icons, each with a name and a value, over the playing MV. When
 * nothing else is shown, it falls back to a pause or mute icon that stays on screen. init() adds
 * the layout and leaves only the empty container visible. showOsd() and hideOsd() post their work
 * to MyApplication.HANDLER, where setIconInfo() fills in the icon and texts and starts the shared
 * CountDownTimer for transient icons. When that timer ends, resetIconInfo() reads PlayStatus and
 * either shows PAUSE or MUTE again with no timer, or hides the icon and texts.
 */
package com.torvania.vod.manager;

import android.os.CountDownTimer;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.certercontrol.PlayStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * TV OSD图标管理器,处于播放MV时显示OSD图标和文字的管理器
 *
 */
public class TvOsdIconManager {
    private static volatile TvOsdIconManager mInstance = null;

    public static TvOsdIconManager getInstance() {
        if (mInstance == null) {
            synchronized (TvOsdIconManager.class) {
                if (mInstance == null) {
                    mInstance = new TvOsdIconManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 图标类型列表
     *
     */
    public enum IconType {
        PAUSE,
        PLAY,
        MUTE,
        REPLAY,
        ORIGINAL,
        ACCOMPANY,
        MELODY,
        LEARN_SING,
        NEXT,
        SCORE_OPEN,
        SCORE_CLOSE,
        RECORD_OPEN,
        RECORD_CLOSE,
        VOLUME,
        MIC,
        TONE_PLUS,
        TONE_ORIGINAL,
        TONE_MINUS,
    }

    /**
     * 电视图标和文字信息数据类
     *
     */
    private class IconInfo {
        public IconType iconType = null;       //图标类型
        /**
         * The class is non-static so that it can default to defaultShowTime. A value of 0 means
         * the icon stays until it is replaced; any other value is the hide delay in milliseconds.
         */
        public int showTime = defaultShowTime; //显示时间
        public String name = "";               //文字名称
        /**
         * 0 means no icon, and setIconInfo() then hides the image view.
         */
        @DrawableRes
        public int drawableid = 0;             //图标ID
        public String data = "";               //文字数据
    }

    private View root;
    private View layoutTvIcon;                 //电视MV播放小部件主布局控件
    private ImageView imageTvIcon;             //电视MV播放小部件图标布局控件
    private TextView textTvIconValue;
    private TextView textTvIconName;
    private CountDownTimer countDownTimer;
    /**
     * The hide delay for transient icons, in milliseconds.
     */
    private int defaultShowTime = 3000;

    /**
     * Only PAUSE and PLAY are looked up here; every other type names its drawable directly in
     * setIconInfo().
     */
    private Map<IconType, Integer> iconMap = new HashMap<IconType, Integer>() {{
        put(IconType.PAUSE, R.drawable.tv_osd_icon_pause);
        put(IconType.PLAY, R.drawable.tv_osd_icon_play);
    }};

    /**
     * 初始化电视播放小部件各控件
     */
    public void init() {
        // Returns before adding anything if the layout is missing. Every other method checks root
        // and does nothing in that case.
        root = ResManager.getInstance().getView(R.layout.layout_tv_osd);
        if (root == null) {
            return;
        }
        PresentationManager.getInstance().addView(root);
        layoutTvIcon = root.findViewById(R.id.layout_tv_icon);
        imageTvIcon = (ImageView) root.findViewById(R.id.image_tv_icon);
        textTvIconValue = (TextView) root.findViewById(R.id.text_tv_icon_value);
        textTvIconName = (TextView) root.findViewById(R.id.text_tv_icon_name);
        // Leaves the container visible, with the icon and texts hidden until the first showOsd().
        show();
    }

    /**
     * 显示电视小部件
     */
    public void show() {
        if (root == null) {
            return;
        }
        layoutTvIcon.setVisibility(View.VISIBLE);
        imageTvIcon.setVisibility(View.GONE);
        textTvIconValue.setVisibility(View.GONE);
        textTvIconName.setVisibility(View.GONE);
    }

    /**
     * 隐藏电视小部件
     */
    public void hide() {
        if (root == null) {
            return;
        }
        // Unlike resetIconInfo(), this also hides the container and cancels the timer, so no
        // pending reset runs afterwards.
        layoutTvIcon.setVisibility(View.GONE);
        imageTvIcon.setVisibility(View.GONE);
        textTvIconValue.setVisibility(View.GONE);
        textTvIconName.setVisibility(View.GONE);
        closeCountTimer();
    }

    /**
     * 显示图标信息
     */
    public void showOsd(IconType iconType) {
        showOsd(iconType, null);
    }

    /**
     * 显示图标信息
     */
    public void showOsd(IconType iconType, Object obj) {
        // Posting instead of running inline lets callers on any thread get the view changes on
        // HANDLER's thread, in the order they were posted.
        MyApplication.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                setIconInfo(iconType, obj);
            }
        });
    }

    /**
     * 隐藏图标信息
     */
    public void hideOsd() {
        MyApplication.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                resetIconInfo();
            }
        });
    }

    /**
     * 开启定时隐藏图标信息
     */
    private void startCountTimer(int time) {
        // Cancelling first keeps one timer alive, so each new icon restarts the delay. With the
        // 3000 ms default, VOLUME shown at 0 s and MIC at 2 s hide at 5 s, not at 3 s.
        closeCountTimer();
        // The 1000 ms tick interval has no effect because onTick is empty; only onFinish matters.
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                resetIconInfo();
            }
        }.start();
    }

    /**
     * 关闭定时隐藏图标信息
     */
    private void closeCountTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 管理播放时图标显示信息: 当前状态为暂停,应显示'暂停'图标; 当前状态为静音,应显示'静音'图标, 当前状态为正常播放,应隐藏所有图标信息
     */
    private void resetIconInfo() {
        if (root == null) {
            return;
        }
        // Pause is checked before mute, so a player that is both paused and muted shows PAUSE.
        if (PlayStatus.getInstance().isPause()) {
            showOsd(IconType.PAUSE);
        } else if (PlayStatus.getInstance().isMute()) {
            showOsd(IconType.MUTE);
        } else {
            // Only the icon and texts are hidden; the container stays visible for the next icon.
            imageTvIcon.setVisibility(View.GONE);
            textTvIconValue.setVisibility(View.GONE);
            textTvIconName.setVisibility(View.GONE);
        }
    }

    /**
     * 设置图标信息
     */
    private void setIconInfo(IconType iconType, Object iconData) {
        if (root == null) {
            return;
        }
        IconInfo iconInfo = new IconInfo();
        iconInfo.iconType = iconType;
        // An Integer is shown as its decimal text and a String as it is; any other object, or
        // null, leaves the value text empty.
        if (iconData instanceof Integer) {
            iconInfo.data = String.valueOf(iconData);
        } else if (iconData instanceof String) {
            iconInfo.data = (String) iconData;
        }
        switch (iconType) {
            case PAUSE:
                // PAUSE starts no timer, but a timer that is already running is not cancelled.
                // When that timer ends, resetIconInfo() shows PAUSE again if the player is still
                // paused.
                iconInfo.showTime = 0;
                iconInfo.drawableid = iconMap.get(IconType.PAUSE);
                iconInfo.name = "暂停";
                break;
            case PLAY:
                iconInfo.drawableid = iconMap.get(IconType.PLAY);
                iconInfo.name = "播放";
                break;
            case MUTE:
                // While paused, MUTE shows for the default delay and the reset then switches to
                // PAUSE. Otherwise MUTE stays with no timer.
                if (PlayStatus.getInstance().isPause()) {
                    iconInfo.showTime = defaultShowTime;
                } else {
                    iconInfo.showTime = 0;
                }
                iconInfo.drawableid = R.drawable.tv_osd_icon_mute;
                iconInfo.name = "静音";
                break;
            case REPLAY:
                iconInfo.drawableid = R.drawable.tv_osd_icon_replay;
                iconInfo.name = "重唱";
                break;
            case ORIGINAL:
                iconInfo.drawableid = R.drawable.tv_osd_icon_original;
                iconInfo.name = "原唱";
                break;
            case ACCOMPANY:
                iconInfo.drawableid = R.drawable.tv_osd_icon_accompany;
                iconInfo.name = "伴唱";
                break;
            case MELODY:
                iconInfo.drawableid = R.drawable.tv_osd_icon_melody;
                iconInfo.name = "主旋导唱";
                break;
            case LEARN_SING:
                iconInfo.drawableid = R.drawable.tv_osd_icon_learn_sing;
                iconInfo.name = "人声导唱";
                break;
            case NEXT:
                iconInfo.drawableid = R.drawable.tv_osd_icon_next;
                iconInfo.name = "切歌";
                break;
            case SCORE_OPEN:
                iconInfo.drawableid = R.drawable.tv_osd_icon_score_open;
                iconInfo.name = "评分开";
                break;
            case SCORE_CLOSE:
                iconInfo.drawableid = R.drawable.tv_osd_icon_score_close;
                iconInfo.name = "评分关";
                break;
            case RECORD_OPEN:
                iconInfo.drawableid = R.drawable.tv_osd_icon_record_open;
                iconInfo.name = "录音开";
                break;
            case RECORD_CLOSE:
                iconInfo.drawableid = R.drawable.tv_osd_icon_record_close;
                iconInfo.name = "录音关";
                break;
            case VOLUME:
                iconInfo.drawableid = R.drawable.tv_osd_icon_music_volume;
                iconInfo.name = "音乐音量";
                break;
            case MIC:
                iconInfo.drawableid = R.drawable.tv_osd_icon_mic_volume;
                iconInfo.name = "话筒音量";
                break;
            case TONE_PLUS:
                iconInfo.drawableid = R.drawable.tv_osd_icon_tone_plus;
                iconInfo.name = "升调";
                break;
            case TONE_ORIGINAL:
                iconInfo.drawableid = R.drawable.tv_osd_icon_tone_original;
                iconInfo.name = "原调";
                break;
            case TONE_MINUS:
                iconInfo.drawableid = R.drawable.tv_osd_icon_tone_minus;
                iconInfo.name = "降调";
                break;
            // Every enum value has a case, so only a value added later without a case would keep
            // drawableid at 0.
            default:
                break;
        }
        if (iconInfo.showTime != 0) {
            startCountTimer(iconInfo.showTime);
        }
        if (iconInfo.drawableid > 0) {
            imageTvIcon.setVisibility(View.VISIBLE);
            imageTvIcon.setBackgroundResource(iconInfo.drawableid);
        } else {
            imageTvIcon.setVisibility(View.GONE);
        }
        // Both texts are always made visible, so an empty data value shows as a blank line.
        textTvIconValue.setVisibility(View.VISIBLE);
        textTvIconValue.setText(iconInfo.data);
        textTvIconName.setVisibility(View.VISIBLE);
        textTvIconName.setText(iconInfo.name);
    }
}
