package com.torvania.vod.view.fragment.myself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Presentation;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.torvania.vod.LauncherActivity;
import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.data.constants.Configurator;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.data.custom.IniData;
import com.torvania.vod.host.AppHost;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.PresentationManager;
import com.torvania.vod.player.MultiPlayerSurfaceView;
import com.torvania.vod.view.dialog.GeneralDialogManager;
import com.torvania.vod.view.fragment.floatsreen.FloatVideoWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import java.lang.reflect.Field;

/**
 * The settings page of the box (Myself → "function set", ProfileFragment): the full-screen idle
 * time, the UI language, the double screen and its TV picture adjustment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1920dp-h1080dp-land-mdpi")
public class ProfileFragmentTest {
    private AppHost host;
    private int tv;

    @Before
    public void newProcess() throws Exception {
        // each test is a fresh start of the app, whose dialog manager keeps the first main window it is given
        Field dialogs = GeneralDialogManager.class.getDeclaredField("mInstance");
        dialogs.setAccessible(true);
        dialogs.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        if (tv != 0) ShadowDisplayManager.removeDisplay(tv);  // the HDMI watch, which goes on in this JVM, finds none
        PresentationManager.getInstance().destroy();
        host.close();
    }

    private void openSettings() throws Exception {
        host = AppHost.direct();
        host.run(300);
        host.click(R.id.btn_myself);
        host.click(R.id.btn_function_set);
    }

    private String text(int id) throws Exception {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** Confirms the "restart to switch" question; the app schedules its launcher and ends, as on the box. */
    private void restartConfirmed() throws Exception {
        host.run(100);
        host.click(R.id.btn_dialog_sumbit);
        try {
            host.run(6000);
            fail("the app was not restarted");
        } catch (AppHost.ExitCalled exit) {
            assertEquals(0, exit.status);
        }
        AlarmManager alarms = (AlarmManager) MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        Intent launch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        host.close();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();  // the old process's windows go with it
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
    }

    @Test
    public void idleTimeIsSavedInConfigIniAndStartsTheFullScreenTimer() throws Exception {
        openSettings();
        host.click(R.id.fullscreen_time_btn);
        assertTrue(host.find(R.id.btn_time_60).isFocused());  // the time set now
        host.click(R.id.btn_time_30);
        host.click(R.id.btn_ok);

        IniData config = new IniData(PathConstants.PATH_SDCARD_CONFIG + "/config.ini");
        assertEquals("30", config.get("SYSTEM", "FULLSCREEN_TIME", ""));

        // 31 s without a key: the timer (a 3 s tick of the wall clock) turns the MV to full screen
        Field idleSince = MyViewManager.class.getDeclaredField("showMvRecordTime");
        idleSince.setAccessible(true);
        idleSince.setLong(MyViewManager.getInstance(), System.currentTimeMillis() - 31000);
        for (long end = System.currentTimeMillis() + 4000; FloatVideoWindow.get().getScreenStatus() != 2
                && System.currentTimeMillis() < end; ) {
            host.run(100);
        }
        assertEquals(FloatVideoWindow.SCREEN_FULL, FloatVideoWindow.get().getScreenStatus());
    }

    @Test
    public void englishSwitchesThePageTextsAndSurvivesTheRestart() throws Exception {
        openSettings();
        assertEquals("语言设置", text(R.id.language_btn));
        host.click(R.id.language_btn);
        assertTrue(host.find(R.id.btn_zh_cn).isFocused());  // the language set now
        host.click(R.id.btn_en);
        host.click(R.id.btn_ok);
        restartConfirmed();

        // the new process: its start steps and the main window
        Configurator.getInstance().withSP().withLanguage();
        host = AppHost.direct();
        host.run(300);
        host.click(R.id.btn_myself);
        host.click(R.id.btn_function_set);
        assertEquals("Language", text(R.id.language_btn));
        assertEquals("Auto full-screen time", text(R.id.fullscreen_time_btn));
    }

    @Test
    public void doubleScreenShowsTheMvOnTheTv() throws Exception {
        tv = ShadowDisplayManager.addDisplay("w1280dp-h720dp", Display.TYPE_EXTERNAL);  // on HDMI
        openSettings();
        host.click(R.id.switch_double_screen_btn);
        restartConfirmed();

        // the new process: its start steps (screen mode 2 starts the HDMI watch) and the main window
        Configurator.getInstance().withSP().withHdmiDevice();
        host = AppHost.direct();
        for (long end = System.currentTimeMillis() + 6000; !PresentationManager.getInstance().isShowing()
                && System.currentTimeMillis() < end; ) {
            host.run(100);  // the watch looks every 5 s
        }

        ViewGroup onTv = tvScreen();
        View mv = onTv.getChildAt(0);
        assertTrue(mv instanceof MultiPlayerSurfaceView);
        assertTrue(mv.isShown());

        // the TV picture adjustment moves what is laid over the MV on the TV at once
        host.click(R.id.btn_myself);
        host.click(R.id.btn_function_set);
        host.click(R.id.tv_adjust_btn);
        host.click(R.id.btn_tv_down);
        host.click(R.id.btn_tv_right);
        View overlay = tvScreen().getChildAt(1);
        assertEquals(5f, overlay.getTranslationX(), 0f);
        assertEquals(5f, overlay.getTranslationY(), 0f);
        host.click(R.id.btn_tv_reset);
    }

    /** The root of what the TV display shows. */
    private ViewGroup tvScreen() {
        Presentation onTv = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof Presentation && d.isShowing()) onTv = (Presentation) d;
        }
        assertEquals(tv, onTv.getDisplay().getDisplayId());
        return (ViewGroup) ((ViewGroup) onTv.findViewById(android.R.id.content)).getChildAt(0);
    }
}
