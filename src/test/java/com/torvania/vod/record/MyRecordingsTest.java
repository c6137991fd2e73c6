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
import com.torvania.vod.manager.WechatLoginManager;
import com.torvania.vod.mycomponents.MyVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** J24: my recordings list what was recorded, play a recording back and delete it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class MyRecordingsTest {

    @After
    public void micOff() {
        ControlCenter.sendEmptyMessage(2402);
        AudioRecordManager.getInstance().stopRecord();
        WechatLoginManager.getInstance().clearUser();
    }

    @Test
    public void aRecordingIsListedPlaysItsFileAndIsDeletedWithIt() throws Exception {
        WechatUser user = new WechatUser();
        user.userid = "union-70003";
        user.name = "Singer one";
        WechatLoginManager.getInstance().addUser(user);
        SongInfo record = RecordMp3Test.recordASong("70003", user.userid);
        File mp3 = new File(record.getRecordPath());
        assertTrue(mp3.exists());

        RunningApp.<View>find(R.id.btn_myself).performClick();
        RunningApp.run(1000);
        RunningApp.<View>find(R.id.btn_wechat_opus).performClick();
        RunningApp.run(1000);
        View row = RunningApp.find(R.id.list_item0);
        assertTrue(row.isShown());
        assertEquals("1 Song 70003", ((TextView) row.findViewById(R.id.tv_song_name)).getText().toString());

        row.findViewById(R.id.btn_play).performClick();
        RunningApp.until(() -> ControlCenter.getPlayingSong().getMajorType() == SongInfo.SONG_MAJOR_PLAYBACK
                && MyVideoView.INSTANCE.isOk(), 5000);
        assertEquals(mp3.getPath(), ControlCenter.getPlayingSong().getRecordPath());

        RunningApp.run(1000);
        row.findViewById(R.id.btn_delete).performClick();
        RunningApp.run(500);
        assertFalse(mp3.exists());
        assertFalse(row.isShown());
        View page = row;
        while (page.findViewById(R.id.layout_no_result) == null) {
            page = (View) page.getParent();
        }
        assertTrue(page.findViewById(R.id.layout_no_result).isShown());
    }
}
