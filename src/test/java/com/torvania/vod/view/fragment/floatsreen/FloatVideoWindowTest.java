/*
 * Checks the MV window's screen modes: a click turns it full screen over the whole display, and
 * the remote then drives a control panel. It also checks that the idle timer turns the window full
 * screen once no key has come for the set time. Each test starts its own Tv in a temporary folder,
 * and close() ends it after the test. The first test queues every song from the database, so that
 * "next song" has something to move to.
 */
package com.torvania.vod.view.fragment.floatsreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.WindowManager;

import com.torvania.vod.R;
import com.torvania.vod.certercontrol.Tv;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.dbhelper.DbHelper;
import com.torvania.vod.dbhelper.condition.SongCondition;
import com.torvania.vod.manager.ConfigManager;
import com.torvania.vod.manager.MyViewManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The MV window and its automatic full screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1920dp-h1080dp-land-mdpi")
public class FloatVideoWindowTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Tv tv;

    @After
    public void close() throws Exception {
        // The guard keeps close() from failing when a test stops before tv is assigned.
        if (tv != null) tv.close();
    }

    @Test
    public void mvGoesFullScreenAndItsPanelTakesTheRemote() throws Exception {
        tv = Tv.start(tmp.newFolder(), 60, "70001", "一", "70002", "二", "70003", "三");
        // An empty SongCondition queries every song row, and each one is queued in the order
        // returned.
        for (SongInfo song : DbHelper.getInstance().query(new SongCondition(), SongInfo.class)) {
            SelectSongList.getInstance().addSong(song);
        }
        // Lets the queue begin before the window's status is read.
        tv.run(500);
        FloatVideoWindow window = FloatVideoWindow.get();
        assertEquals(FloatVideoWindow.SCREEN_HOME, window.getScreenStatus());

        tv.click(R.id.video_float_view);
        assertEquals(FloatVideoWindow.SCREEN_FULL, window.getScreenStatus());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) tv.find(R.id.video_float_view).getRootView().getLayoutParams();
        // The window is 1920 by 1080 because the configured qualifiers are w1920dp-h1080dp at
        // mdpi, where one dp is one pixel.
        assertEquals(1920, lp.width);
        assertEquals(1080, lp.height);
        // the first time, a tip tells how to open the panel; BACK closes it
        assertTrue(tv.find(R.id.btn_close_tip).isFocused());
        tv.press(KeyEvent.KEYCODE_BACK);
        assertNull(tv.find(R.id.mv_first_tip_rl));

        // up opens the panel with "next song" focused; OK on it moves on to the next song
        tv.press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(tv.find(R.id.screen_control_btn_playnext).isFocused());
        String first = Tv.playing();
        tv.press(KeyEvent.KEYCODE_DPAD_CENTER);
        String second = Tv.playing();
        assertNotEquals(first, second);
        // Three songs were queued. After two have started, one is left, and the selected button
        // shows that count.
        assertEquals("已点 1", Tv.text(tv.find(R.id.screen_control_btn_selected)));

        // BACK closes the panel; then right twice within a second moves on again
        Thread.sleep(600);
        tv.press(KeyEvent.KEYCODE_BACK);
        assertNull(tv.find(R.id.screen_control_bar));
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertNotEquals(second, Tv.playing());
        // The third skip has started the last queued song, so the queue is now empty.
        assertEquals(0, SelectSongList.getInstance().getCount());

        // and BACK leaves full screen for the home page's window
        Thread.sleep(600);
        tv.press(KeyEvent.KEYCODE_BACK);
        assertEquals(FloatVideoWindow.SCREEN_HOME, window.getScreenStatus());
    }

    @Test
    public void mvGoesFullScreenWhenTheRemoteRestsForTheSetTime() throws Exception {
        tv = Tv.start(tmp.newFolder(), 60, "71001", "一");
        FloatVideoWindow window = FloatVideoWindow.get();
        // the time set as the settings' dialog sets it (its shortest choice is longer than a test)
        ConfigManager.SYSTEM.setFullscreenTime(3);
        // The timer is started only after the time is set, so it runs with the 3 s value.
        MyViewManager.getInstance().startAutoShowMv();
        // keys keep the window where it is
        for (int i = 0; i < 3; i++) {
            tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);
            // The three presses span 4.5 s, longer than the 3 s set. The window still staying at
            // home therefore shows that each key restarts the idle count.
            Thread.sleep(1500);
        }
        assertEquals(FloatVideoWindow.SCREEN_HOME, window.getScreenStatus());
        // the timer runs on the wall clock, checking every 3 s
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end
                && window.getScreenStatus() != FloatVideoWindow.SCREEN_FULL; ) {
            Thread.sleep(100);
            tv.run(100);
        }
        assertEquals(FloatVideoWindow.SCREEN_FULL, window.getScreenStatus());
    }
}
