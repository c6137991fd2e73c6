/*
 * Starts the TV app on a fresh temporary folder, queues the first song of its database, then
 * changes playback three ways: key presses, panel clicks, and codes sent straight to
 * ControlCenter. Each change is checked on PlayStatus and, through Tv.player, on fields of the
 * player itself. The first test covers pause, the volume key, the track buttons, replay and the
 * panel's sound rows; the second pushes values past their ends and checks where they settle.
 */
package com.torvania.vod.certercontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.view.KeyEvent;

import com.torvania.vod.R;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.dbhelper.DbHelper;
import com.torvania.vod.dbhelper.condition.SongCondition;
import com.torvania.vod.mycomponents.MyVideoView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Playback control: the remote's keys, the MV panel's buttons and the codes as the phone
 * remote sends them change what PlayStatus and the player hold.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1920dp-h1080dp-land-mdpi")
public class ControlCenterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Tv tv;
    private PlayStatus status;

    @After
    public void close() throws Exception {
        // tv stays null if Tv.start threw, hence the guard.
        if (tv != null) tv.close();
    }

    /** A code with its value, as WechatWebSocketManager and the panel's sliders send it. */
    private void send(int what, Object obj) throws InterruptedException {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        // tv.run(300) after posting gives the handler its turn before the caller asserts.
        ControlCenter.sendMessage(msg);
        tv.run(300);
    }

    private void send(int what) throws InterruptedException {
        ControlCenter.sendEmptyMessage(what);
        tv.run(300);
    }

    /** The player's volume; a rise reaches it in steps on a thread of its own. */
    private float playerVolume(float expected) throws Exception {
        // Polls every 50 ms for up to two seconds until the left volume equals expected, then
        // returns whatever it holds, so a miss fails the assert with the actual value.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end
                && (Float) Tv.player("mVolumeLeft") != expected; ) {
            Thread.sleep(50);
        }
        return (Float) Tv.player("mVolumeLeft");
    }

    @Test
    public void remoteAndPanelControlThePlayer() throws Exception {
        tv = Tv.start(tmp.newFolder(), 60, "60001", "稻香");
        // The song is queued and run(500) gives playback time to start, which isPlaying confirms.
        SelectSongList.getInstance().addSong(DbHelper.getInstance().query(new SongCondition(), SongInfo.class).get(0));
        tv.run(500);
        status = PlayStatus.getInstance();
        assertTrue(status.isPlaying());

        tv.press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(status.isPause());
        long at = MyVideoView.INSTANCE.getCurrentPosition();
        tv.run(2000);
        // Paused through two seconds of running, the position must not move at all.
        assertEquals(at, MyVideoView.INSTANCE.getCurrentPosition());
        tv.press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(status.isPause());
        tv.run(2000);
        // Resumed, the same span must advance it by at least 2000.
        assertTrue(MyVideoView.INSTANCE.getCurrentPosition() >= at + 2000);

        tv.press(KeyEvent.KEYCODE_VOLUME_UP);
        // Here and below each volume v pairs with a player gain of v / 100: 55 with 0.55, 60 with
        // 0.6, 100 with 1.
        assertEquals(55, status.getMusicVolume());
        assertEquals(0.55f, playerVolume(0.55f), 0f);

        // the MV in full screen, its first-time tip closed and its panel opened
        tv.click(R.id.video_float_view);
        tv.press(KeyEvent.KEYCODE_BACK);
        tv.press(KeyEvent.KEYCODE_DPAD_UP);
        tv.click(R.id.screen_control_btn_banchang);
        // banchang leaves track 2 and karaoke on; the player's mPlayMode follows the track number,
        // 2 here and 1 after yuanchang.
        assertEquals(2, status.getTrack());
        assertTrue(status.isKaraoke());
        assertEquals(2, Tv.player("mPlayMode"));
        tv.click(R.id.screen_control_btn_yuanchang);
        assertEquals(1, status.getTrack());
        assertEquals(1, Tv.player("mPlayMode"));
        long before = MyVideoView.INSTANCE.getCurrentPosition();
        tv.click(R.id.screen_control_btn_replay);
        // Replay must move the position back while the same song keeps playing.
        assertTrue(MyVideoView.INSTANCE.getCurrentPosition() < before);
        assertEquals("稻香", Tv.playing());
        tv.click(R.id.screen_control_btn_pause);
        // PlayStatus and the video view must both agree on pause and play.
        assertTrue(status.isPause());
        assertFalse(MyVideoView.INSTANCE.isPlaying());
        tv.click(R.id.screen_control_btn_play);
        assertTrue(MyVideoView.INSTANCE.isPlaying());

        // the panel's sound rows: right on a row raises its value and keeps the focus there
        tv.click(R.id.screen_control_btn_audio);
        // The first right press goes to the music row: 55 becomes 60 on the label and 0.6 on the
        // player.
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("60", Tv.text(tv.find(R.id.music_volume_tv)));
        assertEquals(0.6f, playerVolume(0.6f), 0f);
        tv.press(KeyEvent.KEYCODE_DPAD_DOWN);
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(60, status.getMicVolume());
        assertEquals("60", Tv.text(tv.find(R.id.mic_volume_tv)));
        tv.press(KeyEvent.KEYCODE_DPAD_DOWN);
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // One right press on the tone row shows 1 and sets mPitch to 1.
        assertEquals("1", Tv.text(tv.find(R.id.tone_volume_tv)));
        assertEquals(1f, (Float) Tv.player("mPitch"), 0f);
    }

    @Test
    public void volumeAndToneStayWithinTheirBounds() throws Exception {
        tv = Tv.start(tmp.newFolder(), 60, "61001", "晴天");
        SelectSongList.getInstance().addSong(DbHelper.getInstance().query(new SongCondition(), SongInfo.class).get(0));
        tv.run(500);
        status = PlayStatus.getInstance();

        // Expected settling: music at 100 with gain 1; after 0, mute with gain 0; another 2201
        // clears mute.
        send(2203, 100);
        send(2201);
        assertEquals(100, status.getMusicVolume());
        assertEquals(1f, playerVolume(1f), 0f);
        send(2203, 0);
        assertTrue(status.isMute());
        assertEquals(0f, playerVolume(0f), 0f);
        send(2201);
        assertFalse(status.isMute());

        // Six sends of 2210 stop at 5 and -9 sent with 2213 lands at -5, mPitch following both
        // times; 2212 then brings the tone to 0.
        for (int i = 0; i < 6; i++) send(2210);
        assertEquals(5, status.getToneVolume());
        assertEquals(5f, (Float) Tv.player("mPitch"), 0f);
        send(2213, -9);
        assertEquals(-5, status.getToneVolume());
        assertEquals(-5f, (Float) Tv.player("mPitch"), 0f);
        send(2212);
        assertEquals(0, status.getToneVolume());

        send(2204);
        assertEquals(60, status.getMicVolume());
        // 120 sent with 2206 settles at 100.
        send(2206, 120);
        assertEquals(100, status.getMicVolume());
    }
}
