package com.torvania.vod.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torvania.vod.MainActivity;
import com.torvania.vod.R;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.certercontrol.PlayStatus;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.host.AppHost;
import com.torvania.vod.host.StandIn;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.mycomponents.MyVideoView;
import com.torvania.vod.db.song.SongInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.net.URLEncoder;

/**
 * Voice commands in the CMD parameter of a torvania://vod URI, at launch (through
 * LauncherActivity) or sent to the running app (LauncherActivity hands it on to MainActivity's
 * onNewIntent), do what SpeechCmdManager maps them to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1920dp-h1080dp-land-mdpi")
public class VoiceCommandsTest {
    /**
     * Set by each test so close can reset and close it; it stays null if a test fails before an
     * AppHost exists.
     */
    private AppHost app;

    @After
    public void close() throws Exception {
        if (app != null) {
            backToIdle(app);
            app.close();
        }
    }

    /** Empties the queue and plays the idle songs again, as the TV was before the test. */
    static void backToIdle(AppHost app) throws Exception {
        for (SongInfo song : SelectSongList.getInstance().cloneList()) {
            // Deletes every song that cloneList returns, by its id, which leaves the queue empty.
            SelectSongList.getInstance().deleteSong(song.getSongId());
        }
        ControlCenter.sendEmptyMessage(2001);
        // The app runs 500 after message 2001 so its handlers have acted before the next test or
        // close.
        app.run(500);
    }

    static boolean resultDialogShown(AppHost app) throws Exception {
        // The result dialog's page-number view stands for the dialog: found means shown.
        return app.find(R.id.frag_song_name_pagenumber) != null;
    }

    static String uri(String cmd) throws Exception {
        // The JSON is URL-encoded as UTF-8, e.g. {"cmd":"pause"} becomes
        // %7B%22cmd%22%3A%22pause%22%7D, so quotes, braces and Chinese names survive the query
        // string.
        return "torvania://vod?CMD=" + URLEncoder.encode(cmd, "UTF-8");
    }

    /** The system's voice assistant says a command to the running app. */
    static void say(AppHost app, String cmd) throws Exception {
        app.view(uri(cmd));
        // Each command is followed by 500 of running, so the assertions after say see its effect.
        app.run(500);
    }

    @Test
    public void aCommandAtLaunchIsCarriedOutOnceTheMainPageIsUp() throws Exception {
        StandIn.start();
        AppConstants.System.STORE_ID = "1001";
        AppHost host = new AppHost(true, null);
        // The command comes in the launch intent, so by the time start returns the main page must
        // already have jumped to the selected list.
        MainActivity main = host.start(AppHost.launchIntent(uri("{\"cmd\":\"page_jump\",\"code\":\"selected\"}")));
        try {
            assertNotNull(main);
            assertEquals(PageKeyEnum.PAGE_SELECTED_LIST, MyViewManager.getInstance().getCurPageKey());
            // The first broadcast the application sent must be the start-success one.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
            assertEquals("com.torvania.vod_START_SUCCESS", started.getAction());
        } finally {
            // Assigned in finally so close cleans up the host even when an assertion above fails.
            app = host;
        }
    }

    @Test
    public void playControlCommandsChangeThePlayer() throws Exception {
        app = AppHost.direct();
        // Pause is only sent once playback is known to have begun, waiting up to 20000 for it.
        assertTrue(app.until(() -> MyVideoView.INSTANCE.isPlaying(), 20000));
        say(app, "{\"cmd\":\"pause\"}");
        // Both commands go out before any check, so the volume change must leave the pause in
        // place.
        say(app, "{\"cmd\":\"set_volume\",\"volume\":30}");
        assertTrue(PlayStatus.getInstance().isPause());
        assertFalse(MyVideoView.INSTANCE.isPlaying());
        assertEquals(30, PlayStatus.getInstance().getMusicVolume());
        say(app, "{\"cmd\":\"resume_play\"}");
        // Resuming is polled for up to 5000 rather than checked once.
        assertTrue(app.until(() -> MyVideoView.INSTANCE.isPlaying(), 5000));
    }

    @Test
    public void pageCommandsOpenPages() throws Exception {
        app = AppHost.direct();
        say(app, "{\"cmd\":\"home_page_jump\",\"code\":\"singer\"}");
        assertEquals(PageKeyEnum.PAGE_SINGER, MyViewManager.getInstance().getCurPageKey());
        // page_back from the singer page returns to the home page it was opened from.
        say(app, "{\"cmd\":\"page_back\"}");
        assertEquals(PageKeyEnum.PAGE_HOME, MyViewManager.getInstance().getCurPageKey());
        // The code profile maps to PAGE_MYSELF.
        say(app, "{\"cmd\":\"page_jump\",\"code\":\"profile\"}");
        assertEquals(PageKeyEnum.PAGE_MYSELF, MyViewManager.getInstance().getCurPageKey());
    }

    @Test
    public void searchCommandsListTheSongsFoundAndAddTheOnlyOne() throws Exception {
        app = AppHost.direct();
        // by name: the songs whose name holds it
        say(app, "{\"cmd\":\"song_by_name\",\"song_name\":\"星\"}");
        // After the first match shows, the whole screen must include the other names holding 星 and
        // leave out the singer 周沐.
        assertTrue(app.shows("星光旅人"));
        String screen = app.screen();
        assertTrue(screen, screen.contains("星河晚风") && screen.contains("小星星眨眼睛") && !screen.contains("周沐"));
        // by singer
        say(app, "{\"cmd\":\"song_by_singer\",\"singer_name\":\"周沐\"}");
        assertTrue(app.shows("山海之间"));
        screen = app.screen();
        assertTrue(screen, screen.contains("心之所向") && screen.contains("向北的列车") && !screen.contains("星光旅人"));
        // by both: one song, which the open list adds at the head of the queue
        say(app, "{\"cmd\":\"song_by_combine\",\"song_name\":\"雪落\",\"singer_name\":\"林夏\"}");
        // Either outcome counts for song 10002: already playing, or at index 0 of the queue.
        assertTrue(app.until(() -> ControlCenter.isPlayingSong("10002") || SelectSongList.getInstance().getIndexById("10002") == 0, 10000));
        say(app, "{\"cmd\":\"page_close\"}");
        // page_close must take the result dialog away.
        assertFalse(resultDialogShown(app));
    }

    @Test
    public void anUnknownCommandIsIgnored() throws Exception {
        app = AppHost.direct();
        assertTrue(app.until(() -> MyVideoView.INSTANCE.isPlaying(), 20000));
        // The queue length is recorded so that a song added by the unknown command would show up
        // as a difference.
        int queued = SelectSongList.getInstance().getCount();
        say(app, "{\"cmd\":\"make_coffee\",\"code\":\"selected\"}");
        app.view("torvania://vod?X=1");
        app.run(500);
        assertEquals(PageKeyEnum.PAGE_HOME, MyViewManager.getInstance().getCurPageKey());
        assertTrue(MyVideoView.INSTANCE.isPlaying());
        assertEquals(queued, SelectSongList.getInstance().getCount());
        // The screen text is the failure message, to show what was left open.
        assertFalse(app.screen(), resultDialogShown(app));
    }
}
