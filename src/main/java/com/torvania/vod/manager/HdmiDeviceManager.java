/*
 * Watches for an external presentation display and, in screen mode 2, shows a second screen on it.
 * `init` starts one background thread that polls `DisplayManager` every five seconds. When a
 * presentation-category display exists, the thread shows the presentation on the first one and
 * posts event 525; otherwise it tears the presentation down. Showing is posted to the main
 * handler, where `resetTvDisplay` recomputes the public static scale factors from the real sizes
 * of the default and external displays. Only after that is `PresentationManager` rebuilt for that
 * display.
 */
package com.torvania.vod.manager;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.torvania.vod.MyApplication;
import com.torvania.vod.data.eventbusmsg.EventMsgSong;
import com.torvania.vod.utils.SPUtil;
import com.torvania.vod.utils.log.KLog;

public class HdmiDeviceManager {
    private volatile static HdmiDeviceManager mInstance;

    /**
     * Reference layout size that both scale factors are normalised against; it never changes.
     */
    private final int uiWidth = 1920;
    private final int uiHeight = 1080;
    /**
     * Screen and TV sizes keep these 1920x1080 defaults only until `resetTvDisplay` overwrites
     * them with measured values.
     */
    private int screenWidth = 1920;
    private int screenHeight = 1080;
    private int tvWidth = 1920;
    private int tvHeight = 1080;

    /**
     * Multiplies both axes in `resetTvDisplay`, so a change only takes effect the next time a
     * presentation is set up.
     */
    public static float tvManualScale = 1.0f;
    public static int tvOffsetX = 0;
    public static int tvOffsetY = 0;
    /**
     * Written by `resetTvDisplay` on the main thread before the presentation is created.
     */
    public static float tvScaleNewX = 1.0f;
    public static float tvScaleNewY = 1.0f;

    /**
     * Double-checked locking; the `volatile` field keeps other threads from seeing a partly built
     * instance.
     */
    public static HdmiDeviceManager getInstance() {
        if (mInstance == null) {
            synchronized (HdmiDeviceManager.class) {
                if (mInstance == null) {
                    mInstance = new HdmiDeviceManager();
                }
            }
        }
        return mInstance;
    }

    private DisplayManager displayManager;
    private Thread threadSearchHdmi;

    public void init() {
        // Any screen mode other than 2 leaves `displayManager` null and starts no polling thread.
        if(SPUtil.getScreenMode()!=2){
            return;
        }

        displayManager = (DisplayManager) MyApplication.getInstance().getSystemService(Context.DISPLAY_SERVICE);

        // A repeated `init` call reuses the thread already started instead of adding a second
        // poller.
        if (threadSearchHdmi == null) {
            threadSearchHdmi = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop has no exit; an interrupt is only printed and polling carries on.
                    while (true) {
                        try {
                            // Sleeping first means a connected display is noticed no sooner than
                            // five seconds after `init`.
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
                        if(displays!=null) {
                            KLog.d("hdmi: displays size = " + displays.length);
                            if (displays.length > 0) {
                                // Only the first presentation display is used, and event 525 is
                                // posted on every poll while one is present, not just the first
                                // time.
                                showPresentation(displays[0]);
                                EventBusManager.post(new EventMsgSong(525, null));
                            } else {
                                // An empty or null display list both lead to the presentation
                                // being destroyed.
                                hidePresentation();
                            }
                        }else{
                            hidePresentation();
                        }
                    }
                }
            });
            threadSearchHdmi.setName("HdmiDevice");
            threadSearchHdmi.start();
        }
    }

    private void showPresentation(Display display) {
        // Checked on the polling thread; while a presentation is showing, nothing is posted, so
        // the TV size is not re-measured.
        if(!PresentationManager.getInstance().isShowing()) {
            // The UI work is posted to the main handler, and scales are computed before
            // `initDisplay` so the new presentation reads fresh values; `destroy` first drops any
            // stale instance.
            MyApplication.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    resetTvDisplay(display);
                    PresentationManager.getInstance().destroy();
                    PresentationManager.getInstance().initDisplay(display);
                }
            });
        }
    }

    private void hidePresentation() {
        PresentationManager.getInstance().destroy();
    }

    /**
     * Net effect is `tvWidth * tvManualScale / screenWidth`. For example, a 1280x720 screen with a
     * 3840x2160 TV and manual scale 1.0 gives X = 1920/1280 = 1.5, then 1.5 * (3840/1920 * 1.0) =
     * 3.0.
     */
    public void resetTvDisplay(Display display){
        WindowManager wm = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // `getRealMetrics` measures the full panel, including system bar areas.
        wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        Point outSize = new Point();
        display.getRealSize(outSize);
        tvWidth = outSize.x;
        tvHeight = outSize.y;
        tvScaleNewX = uiWidth * 1.0f / screenWidth;
        tvScaleNewY = uiHeight * 1.0f / screenHeight;
        tvScaleNewX = tvScaleNewX*(tvWidth * 1.0f / uiWidth * tvManualScale);
        tvScaleNewY = tvScaleNewY*(tvHeight * 1.0f / uiHeight * tvManualScale);
        KLog.d("displayMetrics  tvW:"+tvWidth+"====tvH:"+tvHeight+"====tvScaleNewX:"+tvScaleNewX+"====tvScaleNewY:"+tvScaleNewY);
    }
}
