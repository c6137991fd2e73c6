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
import android.widget.TextView;

import com.torvania.vod.LauncherActivity;
import com.torvania.vod.MainActivity;
import com.torvania.vod.R;
import com.torvania.vod.data.constants.Configurator;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.data.custom.IniData;
import com.torvania.vod.host.AppHost;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.PresentationManager;
import com.torvania.vod.player.MultiPlayerSurfaceView;
import com.torvania.vod.view.dialog.GeneralDialogManager;
import com.torvania.vod.view.dialog.MyToast;
import com.torvania.vod.view.fragment.floatsreen.FloatVideoWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import java.lang.reflect.Field;

/**
 * The settings page of the box (Myself → "function set", ProfileFragment): the full-screen idle
 * time and the UI language.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1920dp-h1080dp-land-mdpi")
public class ProfileFragmentTest {
    private AppHost host;
    private MainActivity main;
    private int tv;

    @Before
    public void newProcess() throws Exception {
        // each test is a fresh start of the app, whose dialog and toast singletons keep the first
        // main window they are given
        for (Class<?> windows : new Class<?>[]{GeneralDialogManager.class, MyToast.class}) {
            Field instance = windows.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    @SuppressWarnings("removal")
    public void tearDown() {
        if (tv != 0) ShadowDisplayManager.removeDisplay(tv);  // the HDMI watch, which goes on in this JVM, finds none
        PresentationManager.getInstance().destroy();
        System.setSecurityManager(null);  // AppHost's, which would also stop the test JVM's own exit
    }

    private void openSettings() throws Exception {
        host = new AppHost(true, null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.run(300);
        click(main.findViewById(R.id.btn_myself));
        click(main.findViewById(R.id.btn_function_set));
    }

    private void click(View v) throws Exception {
        Thread.sleep(550);  // past OnclickUtil's double-click guard, which reads the real clock
        assertTrue(v.performClick());
        host.run(300);
    }

    private View dialogButton(int id) throws Exception {
        View v = ShadowDialog.getLatestDialog().findViewById(id);
        assertTrue(v.isShown());
        return v;
    }

    /** Confirms the "restart to switch" question; the app schedules its launcher and ends, as on the box. */
    private void restartConfirmed() throws Exception {
        host.run(100);
        click(dialogButton(R.id.btn_dialog_sumbit));
        try {
            host.run(6000);
            fail("the app was not restarted");
        } catch (AppHost.ExitCalled exit) {
            assertEquals(0, exit.status);
        }
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        Intent launch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void idleTimeIsSavedInConfigIniAndStartsTheFullScreenTimer() throws Exception {
        openSettings();
        click(main.findViewById(R.id.fullscreen_time_btn));
        click(dialogButton(R.id.btn_time_30));
        click(dialogButton(R.id.btn_ok));

        IniData config = new IniData(PathConstants.PATH_SDCARD_CONFIG + "/config.ini");
        assertEquals("30", config.get("SYSTEM", "FULLSCREEN_TIME", ""));

        // 31 s without a key: the timer (a 3 s tick) turns the MV to full screen
        Field idleSince = MyViewManager.class.getDeclaredField("showMvRecordTime");
        idleSince.setAccessible(true);
        idleSince.setLong(MyViewManager.getInstance(), System.currentTimeMillis() - 31000);
        for (long end = System.currentTimeMillis() + 4000; FloatVideoWindow.get().getScreenStatus() != 2
                && System.currentTimeMillis() < end; ) {
            host.run(100);
        }
        assertEquals(2, FloatVideoWindow.get().getScreenStatus());
    }

    @Test
    public void englishSwitchesThePageTextsAndSurvivesTheRestart() throws Exception {
        openSettings();
        assertEquals("语言设置", ((TextView) main.findViewById(R.id.language_btn)).getText().toString());
        click(main.findViewById(R.id.language_btn));
        click(dialogButton(R.id.btn_en));
        click(dialogButton(R.id.btn_ok));
        restartConfirmed();
        Configurator.getInstance().withSP().withLanguage();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.run(300);
        click(main.findViewById(R.id.btn_myself));
        click(main.findViewById(R.id.btn_function_set));
        assertEquals("Language", ((TextView) main.findViewById(R.id.language_btn)).getText().toString());
        assertEquals("Auto full-screen time", ((TextView) main.findViewById(R.id.fullscreen_time_btn)).getText().toString());
    }

    @Test
    public void doubleScreenShowsTheMvOnTheTv() throws Exception {
        tv = ShadowDisplayManager.addDisplay("w1280dp-h720dp", Display.TYPE_EXTERNAL);  // on HDMI
        openSettings();
        click(main.findViewById(R.id.switch_double_screen_btn));
        restartConfirmed();

        // the new process: its start steps (screen mode 2 starts the HDMI watch) and the main window
        Configurator.getInstance().withSP().withHdmiDevice();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (long end = System.currentTimeMillis() + 6000; !PresentationManager.getInstance().isShowing()
                && System.currentTimeMillis() < end; ) {
            host.run(100);  // the watch looks every 5 s
        }

        Presentation onTv = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof Presentation && d.isShowing()) onTv = (Presentation) d;
        }
        assertEquals(tv, onTv.getDisplay().getDisplayId());
        View mv = ((ViewGroup) onTv.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((ViewGroup) mv).getChildAt(0) instanceof MultiPlayerSurfaceView);
        assertTrue(((ViewGroup) mv).getChildAt(0).isShown());
    }
}
