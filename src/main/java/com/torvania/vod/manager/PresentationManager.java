package com.torvania.vod.manager;

import android.app.Presentation;
import android.graphics.Point;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvania.vod.MyApplication;
import com.torvania.vod.player.MultiPlayerSurfaceView;
import com.torvania.vod.utils.log.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The presentation on the TV display in screen mode 2 (HdmiDeviceManager): the MV through a
 * MultiPlayerSurfaceView, and above it the TV overlays that other managers add. The overlays are
 * kept across destroy and initDisplay; with one screen they are only kept.
 */
public class PresentationManager {
    private static volatile PresentationManager mInstance;

    public static PresentationManager getInstance() {
        if (mInstance == null) {
            synchronized (PresentationManager.class) {
                if (mInstance == null) {
                    mInstance = new PresentationManager();
                }
            }
        }
        return mInstance;
    }

    private final List<View> mViews = new ArrayList<>();
    private volatile Presentation mPresentation;
    private FrameLayout mOverlay;
    private boolean isTvInit = false;

    /**
     * Runs on the main thread.
     */
    public void initDisplay(Display display) {
        KLog.i("initDisplay: display = " + display);
        // The presentation belongs to the main window; HdmiDeviceManager asks again every 5 s.
        if (MyApplication.sActivity == null) {
            return;
        }
        Presentation presentation = new Presentation(MyApplication.sActivity, display);
        FrameLayout root = new FrameLayout(presentation.getContext());
        root.addView(new MultiPlayerSurfaceView(presentation.getContext()));
        // The overlays are laid out for the main screen, scaled to the TV and moved by the TV
        // picture adjustment.
        mOverlay = new FrameLayout(presentation.getContext());
        mOverlay.setPivotX(0);
        mOverlay.setPivotY(0);
        mOverlay.setScaleX(HdmiDeviceManager.tvScaleNewX);
        mOverlay.setScaleY(HdmiDeviceManager.tvScaleNewY);
        mOverlay.setTranslationX(HdmiDeviceManager.tvOffsetX);
        mOverlay.setTranslationY(HdmiDeviceManager.tvOffsetY);
        Point size = new Point();
        display.getRealSize(size);
        root.addView(mOverlay, new FrameLayout.LayoutParams((int) (size.x / HdmiDeviceManager.tvScaleNewX),
                (int) (size.y / HdmiDeviceManager.tvScaleNewY)));
        for (View view : mViews) {
            attach(view);
        }
        presentation.setContentView(root);
        presentation.show();
        mPresentation = presentation;
        // The TV widgets add their views once, when the first presentation is there.
        if (!isTvInit) {
            isTvInit = true;
            TvManager.getInstance().init();
            TvOsdIconManager.getInstance().init();
        }
    }

    /**
     * Can be called from any thread and when nothing is shown.
     */
    public void destroy() {
        if (mPresentation == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MyApplication.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    destroy();
                }
            });
            return;
        }
        KLog.i("destroy presentation");
        mOverlay.removeAllViews();
        mOverlay = null;
        mPresentation.dismiss();
        mPresentation = null;
    }

    /**
     * Lays the shown presentation out again on its display, as HdmiDeviceManager shows one, so that
     * a new TV picture adjustment takes effect. Runs on the main thread; does nothing when nothing
     * is shown.
     */
    public void relayout() {
        Presentation presentation = mPresentation;
        if (presentation == null) {
            return;
        }
        Display display = presentation.getDisplay();
        HdmiDeviceManager.getInstance().resetTvDisplay(display);
        destroy();
        initDisplay(display);
    }

    public boolean isShowing() {
        Presentation presentation = mPresentation;
        return presentation != null && presentation.isShowing();
    }

    public void addView(View view) {
        if (view == null || mViews.contains(view)) {
            return;
        }
        mViews.add(view);
        if (mOverlay != null) {
            attach(view);
        }
    }

    private void attach(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mOverlay.addView(view);
    }
}
