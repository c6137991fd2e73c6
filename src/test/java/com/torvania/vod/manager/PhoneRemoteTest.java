/*
 * Acts as a phone against the TV through StandIn. phone() POSTs a JSON message for the room to the
 * server's /phone endpoint, the server passes it to the TV's websocket, and phoneState() reads
 * back the server's view, including the connection count and the from_tv messages. start() gives
 * the test its own board id, starts the app, waits for the party and the connection, then idles
 * the player; close() idles again, closes the app and restores the board id. The TV acts on its
 * own threads, so every check waits with app.until.
 */
package com.torvania.vod.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvania.vod.R;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.certercontrol.PlayStatus;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.host.AppHost;
import com.torvania.vod.host.StandIn;
import com.torvania.vod.mycomponents.MyVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A phone orders songs and controls playback over the TV's websocket. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1920dp-h1080dp-land-mdpi")
public class PhoneRemoteTest {
    /**
     * The board id as it was when the class loaded, so close() can restore it after start()
     * changes it.
     */
    private static final String BOARD = AppConstants.System.CPU_ID;
    private AppHost app;

    @Before
    public void start() throws Exception {
        // a room of its own (the cloud's room is the box's store, MAC and board): a TV socket that
        // an earlier test left opening in AppHost's room would get the phone's messages too
        AppConstants.System.CPU_ID = "phone-remote-test";
        app = AppHost.direct();
        // the TV's websocket is up once the room is known and the stand-in holds its connection
        assertTrue(app.until(() -> !ServerManager.PARTY_ID.isEmpty() && phoneState().getValueInt("connected") > 0, 30000));
        idle();
    }

    /** The queue emptied and the idle songs played, as a TV that nobody has ordered from yet. */
    private void idle() throws Exception {
        // Every queued song is deleted by id, then message 2001 goes to ControlCenter and 500 ms
        // of app time run so its effects settle.
        for (SongInfo song : SelectSongList.getInstance().cloneList()) {
            SelectSongList.getInstance().deleteSong(song.getSongId());
        }
        ControlCenter.sendEmptyMessage(2001);
        app.run(500);
    }

    @After
    public void close() throws Exception {
        idle();
        app.close();
        AppConstants.System.CPU_ID = BOARD;
    }

    private static JsonData phoneState() {
        try {
            return new JsonData(StandIn.call("GET", "/phone?room_id=" + ServerManager.ROOM_ID, null)).getSection("result");
        } catch (Exception e) {
            // The exception is wrapped as unchecked so phoneState can be called inside app.until
            // lambdas.
            throw new IllegalStateException(e);
        }
    }

    private static void phone(String json) throws Exception {
        StandIn.call("POST", "/phone?room_id=" + ServerManager.ROOM_ID, json);
    }

    private static String song(String id, String name, String singer, String first) {
        // Values are spliced into the JSON text as they are, so they must contain no double quote
        // or backslash.
        return "{\"message_type\":101,\"content\":{\"unionid\":\"u-ann\",\"first\":\"" + first + "\",\"vodsong\":"
                + "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"singer\":\"" + singer + "\",\"language\":\"1\",\"version\":\"1\"}}}";
    }

    /** What the TV last reported to the phone of this message type. */
    private static String reported(int type) {
        // Keeps the last message of the type. It returns the empty string when the TV has sent
        // none, and then any matches or contains check fails.
        String last = "";
        for (String message : phoneState().getValueStringArray("from_tv")) {
            if (new JsonData(message).getValueInt("message_type") == type) last = message;
        }
        return last;
    }

    @Test
    public void selectedSongsQueueAndTheTvReportsTheQueue() throws Exception {
        // the first song takes over from the idle song, the next ones queue; "first" puts one on top
        phone(song("10003", "心之所向", "周沐", "0"));
        // Waiting here makes 10003 the playing song, so the queue checked below holds only 10004
        // and 10005.
        assertTrue(app.until(() -> ControlCenter.isPlayingSong("10003"), 10000));
        phone(song("10004", "向北的列车", "周沐", "0"));
        phone(song("10005", "夏日信笺", "苏晚", "1"));
        assertTrue(app.until(() -> SelectSongList.getInstance().getIndexById("10004") > 0, 10000));
        // 10005, sent as first, sits at index 0 with 10004 after it, and the top song carries the
        // sender's unionid as its user id.
        assertEquals(0, SelectSongList.getInstance().getIndexById("10005"));
        assertEquals("u-ann", SelectSongList.getInstance().getTopSong().getUserid());

        app.click(R.id.btn_selected);
        String screen = app.screen();
        assertTrue(screen, screen.indexOf("夏日信笺") >= 0 && screen.indexOf("夏日信笺") < screen.indexOf("向北的列车"));
        // The regex needs 10005 before 10004 in the last type-119 report, the same order as the
        // queue.
        assertTrue(app.until(() -> reported(119).matches(".*10005.*10004.*"), 10000));
    }

    @Test
    public void playControlsChangeThePlayerAndTheTvReportsThem() throws Exception {
        assertTrue(app.until(() -> MyVideoView.INSTANCE.isPlaying(), 10000));
        // play goes as a string and the volume as a number. The TV's type-117 report carries both
        // back as numbers.
        phone("{\"message_type\":105,\"play\":\"0\"}");
        phone("{\"message_type\":106,\"music_volume\":30}");
        assertTrue(app.until(() -> PlayStatus.getInstance().isPause() && PlayStatus.getInstance().getMusicVolume() == 30, 10000));
        // Pause is checked on the video view as well as on PlayStatus.
        assertFalse(MyVideoView.INSTANCE.isPlaying());
        assertTrue(app.until(() -> reported(117).contains("\"play\":0,\"music_volume\":30"), 10000));

        phone("{\"message_type\":105,\"play\":\"1\"}");
        assertTrue(app.until(() -> MyVideoView.INSTANCE.isPlaying(), 10000));
    }
}
