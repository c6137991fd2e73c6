package com.torvania.vod.view.fragment.myself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torvania.vod.LauncherActivity;
import com.torvania.vod.MainActivity;
import com.torvania.vod.R;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.data.custom.IniData;
import com.torvania.vod.host.AppHost;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.utils.SPUtil;
import com.torvania.vod.view.fragment.floatsreen.FloatVideoWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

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

    @After
    @SuppressWarnings("removal")
    public void tearDown() {
        System.setSecurityManager(null);  // AppHost's, which would also stop the test JVM's own exit
    }

    private void openSettings() throws Exception {
        host = new AppHost(true, null);
        main = host.start(AppHost.launchIntent(null));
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
        for (int i = 0; i < 40 && FloatVideoWindow.get().getScreenStatus() != 2; i++) host.run(200);
        assertEquals(2, FloatVideoWindow.get().getScreenStatus());
    }

    @Test
    public void englishSwitchesThePageTextsAndSurvivesTheRestart() throws Exception {
        openSettings();
        assertEquals("语言设置", ((TextView) main.findViewById(R.id.language_btn)).getText().toString());
        click(main.findViewById(R.id.language_btn));
        click(dialogButton(R.id.btn_en));
        click(dialogButton(R.id.btn_ok));
        host.run(100);
        click(dialogButton(R.id.btn_dialog_sumbit));  // "switching restarts the app": OK
        try {
            host.run(6000);
            fail("the app was not restarted");
        } catch (AppHost.ExitCalled exit) {
            assertEquals(0, exit.status);
        }

        // the app scheduled its launcher; the new process reads its settings again
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        Intent launch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        SPUtil.init();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.run(300);
        click(main.findViewById(R.id.btn_myself));
        click(main.findViewById(R.id.btn_function_set));
        assertEquals("Language", ((TextView) main.findViewById(R.id.language_btn)).getText().toString());
        assertEquals("Auto full-screen time", ((TextView) main.findViewById(R.id.fullscreen_time_btn)).getText().toString());
    }
}
