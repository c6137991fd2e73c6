/*
 * Records a song whose upload fails, then works through the running app's My recordings page. The
 * recording is listed there, uploaded again once the party is open, played back from its mp3 file
 * and deleted. When it is deleted, the file goes with it and the page shows its empty state.
 * RunningApp holds the app across the steps and is closed after the test.
 */
package com.torvania.vod.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.torvania.vod.R;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.data.entity.WechatUser;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.host.RunningApp;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.manager.WechatLoginManager;
import com.torvania.vod.mycomponents.MyVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** My recordings list what was recorded, upload again what failed, play a recording back and delete it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class MyRecordingsTest {

    @After
    public void close() throws Exception {
        RunningApp.close();
    }

    @Test
    public void aRecordingIsListedUploadedAgainPlaysItsFileAndIsDeletedWithIt() throws Exception {
        WechatUser user = new WechatUser();
        user.userid = "union-10003";
        user.name = "Singer one";
        // The user must be known to WechatLoginManager before recording, as the recording is made
        // under its userid.
        WechatLoginManager.getInstance().addUser(user);
        // its upload fails: the room has no party when it is sent
        SongInfo record = RecordMp3Test.recordASong("10003", user.userid, () -> ServerManager.PARTY_ID = "");
        File mp3 = new File(record.getRecordPath());
        assertTrue(mp3.exists());

        RunningApp.<View>find(R.id.btn_myself).performClick();
        RunningApp.run(1000);
        RunningApp.<View>find(R.id.btn_wechat_opus).performClick();
        RunningApp.run(1000);
        View row = RunningApp.find(R.id.list_item0);
        assertTrue(row.isShown());
        // The row shows its place in the list, 1, before the song's name.
        assertEquals("1 Song 10003", ((TextView) row.findViewById(R.id.tv_song_name)).getText().toString());

        // with the party open again, OK on the row's upload button sends it to the OSS endpoint
        ServerManager.getInstance().sendOpenRoomMsg();
        RunningApp.until(() -> !ServerManager.PARTY_ID.isEmpty(), 5000);
        // Where the OSS endpoint stores the object; it must not exist before the upload again.
        File object = new File("target/standin-oss/records/records/" + mp3.getName());
        assertFalse(object.exists());
        // Focus first, so the click acts as OK on the focused upload button.
        row.findViewById(R.id.btn_upload).requestFocus();
        row.findViewById(R.id.btn_upload).performClick();
        // The upload is complete when the stored object is as long as the mp3.
        RunningApp.until(() -> object.length() == mp3.length(), 20000);
        RunningApp.run(1000);

        row.findViewById(R.id.btn_play).performClick();
        // Playback is the recording itself: the playing song has the playback type and the video
        // view reports it is ready.
        RunningApp.until(() -> ControlCenter.getPlayingSong().getMajorType() == SongInfo.SONG_MAJOR_PLAYBACK
                && MyVideoView.INSTANCE.isOk(), 5000);
        assertEquals(mp3.getPath(), ControlCenter.getPlayingSong().getRecordPath());

        RunningApp.run(1000);
        row.findViewById(R.id.btn_delete).performClick();
        RunningApp.run(500);
        assertFalse(mp3.exists());
        assertFalse(row.isShown());
        View page = row;
        // Walks up from the row to the page that holds the empty-state layout.
        while (page.findViewById(R.id.layout_no_result) == null) {
            page = (View) page.getParent();
        }
        assertTrue(page.findViewById(R.id.layout_no_result).isShown());
    }
}
