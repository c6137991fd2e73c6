/*
 * Searches by singer through VoiceCommandsTest.say and checks that the result dialog lists that
 * singer's songs, in order, on a single page. It then picks one row with a click and another with
 * a choose_song command. Last, it closes the dialog with the dialog's own button. close reuses
 * backToIdle, so the queue and playback are reset for the next test.
 */
package com.torvania.vod.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.torvania.vod.R;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.host.AppHost;
import com.torvania.vod.mycomponents.MyVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A voice search with several songs found lists them in the result dialog, where one is picked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1920dp-h1080dp-land-mdpi")
public class VoiceSongSearchTest {
    private AppHost app;

    @After
    public void close() throws Exception {
        VoiceCommandsTest.backToIdle(app);
        app.close();
    }

    @Test
    public void theSongsFoundAreListedAndAPickedOneIsQueued() throws Exception {
        app = AppHost.direct();
        assertTrue(app.until(() -> MyVideoView.INSTANCE.isPlaying(), 20000));
        VoiceCommandsTest.say(app, "{\"cmd\":\"song_by_singer\",\"singer_name\":\"周沐\"}");
        assertTrue(app.shows("你好明天"));
        String screen = app.screen();
        // (?s) lets .* cross line breaks, so this checks the order on screen: singer, the four
        // songs, then the page count 1/1.
        assertTrue(screen, screen.matches("(?s).*周沐.*心之所向.*向北的列车.*山海之间.*你好明天.*1/1.*"));

        // picked with the remote: it takes over from the idle song
        app.clickText("向北的列车");
        // The clicked row must start playing as song 10004 within 10000.
        assertTrue(app.until(() -> ControlCenter.isPlayingSong("10004"), 10000));
        // picked by voice, the third row: it queues behind the song playing, as the row shows
        VoiceCommandsTest.say(app, "{\"cmd\":\"choose_song\",\"index\":3}");
        // Row 3 is song 10012; its row must read 预约1 and the song must be first in the queue.
        assertTrue(app.shows("预约1"));
        assertEquals(0, SelectSongList.getInstance().getIndexById("10012"));

        // the dialog's own close button (the MV screen has one with the same id)
        View close = app.find(R.id.frag_song_name_pagenumber).getRootView().findViewById(R.id.btn_close);
        // Waits past the app's 500 ms guard against double clicks, as MainPagesTest.press does, so
        // the click is not dropped.
        Thread.sleep(550);
        close.performClick();
        // Runs 800 so the dialog has finished closing before the checks.
        app.run(800);
        assertFalse(VoiceCommandsTest.resultDialogShown(app));
        assertFalse(app.screen().contains("你好明天"));
    }
}
