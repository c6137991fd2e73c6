package com.torvania.vod.glsurfacetv.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.torvania.vod.R;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.host.Microphone;
import com.torvania.vod.host.StandIn;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.utils.JsonDataParser;
import com.torvania.vod.host.RunningApp;
import com.torvania.vod.mycomponents.MyVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/** The singing is scored line by line from the microphone, and the result shows at the end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class ScoreTest {

    @After
    public void close() throws Exception {
        // Message 2302 goes out while the app still runs, before RunningApp.close.
        ControlCenter.sendEmptyMessage(2302);
        RunningApp.close();
    }

    @Test
    public void theScoreFollowsTheSingingAndTheResultShowsAtTheSongsEnd() throws Exception {
        Microphone mic = Microphone.install();
        RunningApp.start();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        try (FileWriter bco = new FileWriter(PathConstants.PATH_SDCARD_BCO + "10002.bco")) {
            bco.write("# line start_ms end_ms midi\n0 1000 2000 69\n0 2000 3000 72\n1 4000 5000 64\n1 5000 6000 67\n");
        }
        SongInfo song = new SongInfo();
        song.setSongId("10002");
        song.setSongName("Scored song");
        song.setTag("1");
        // The song's media is a 9-second wav, so the song ends at about 9 s of the app's clock.
        song.setSongPath(Microphone.wav(new File(dir, "10002.wav"), 9).getPath());

        ControlCenter.sendEmptyMessage(2301);
        RunningApp.<View>find(R.id.video_float_view).performClick();
        SelectSongList.getInstance().playSong(song);
        // Waits up to 5000 ms for song 10002 to be playing and the video view ready before any
        // singing.
        RunningApp.until(() -> ControlCenter.isPlayingSong("10002") && MyVideoView.INSTANCE.isOk(), 5000);
        // The first line is sung in tune, the second not at all.
        mic.sing(Microphone.wav(new File(dir, "voice.wav"), 9, new double[]{1, 2, 69}, new double[]{2, 3, 72}));
        TextView total = RunningApp.find(R.id.total_score_tv);
        View result = RunningApp.find(R.id.mv_score_result_container);

        RunningApp.run(3500);
        assertTrue(((View) total.getParent()).isShown());
        int firstLine = Integer.parseInt(total.getText().toString());
        assertTrue("first line " + firstLine, firstLine >= 80);
        assertEquals(View.GONE, result.getVisibility());

        RunningApp.run(3000);
        assertEquals("0", total.getText().toString());

        // At 9.5 s the 9-second song is over and the result container shows.
        RunningApp.run(3000);
        assertEquals(View.VISIBLE, result.getVisibility());
    }

    @Test
    public void aCloudSongWithAScoreIsScoredFromTheScoreFileOfTheCloud() throws Exception {
        Microphone mic = Microphone.install();
        RunningApp.start();
        // Waits for ServerManager.ROOM_ID to be set before asking StandIn for songs.
        RunningApp.until(() -> !ServerManager.ROOM_ID.isEmpty(), 10000);
        List<SongInfo> songs = new ArrayList<>();
        JsonDataParser.getSongInfoList(new JsonData(StandIn.call("POST", "/selectsong/vodsong/song", "logogram=XZSX")), songs);

        ControlCenter.sendEmptyMessage(2301);
        RunningApp.<View>find(R.id.video_float_view).performClick();
        SelectSongList.getInstance().playSong(songs.get(0));
        // The first song returned is 10003, the id waited for here.
        RunningApp.until(() -> ControlCenter.isPlayingSong("10003") && MyVideoView.INSTANCE.isOk(), 5000);
        // A 3-second voice holding pitch 69 from 0 to 3 s.
        mic.sing(Microphone.wav(new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.wav"), 3, new double[]{0, 3, 69}));
        TextView total = RunningApp.find(R.id.total_score_tv);
        RunningApp.run(2500);
        // After 2.5 s the total must be at least 80; its text becomes the failure message.
        assertTrue(total.getText().toString(), Integer.parseInt(total.getText().toString()) >= 80);
    }
}
