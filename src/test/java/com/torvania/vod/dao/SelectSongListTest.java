/*
 * Selects all three songs of the local list. It then checks the selected and sung counters as the
 * queue advances, first by a remote next key and then by a song ending. Last, it checks the order
 * of the sung list page.
 */
package com.torvania.vod.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.torvania.vod.R;
import com.torvania.vod.certercontrol.PlayStatus;
import com.torvania.vod.certercontrol.Tv;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.manager.MyViewManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Songs queued from a list page play in turn and go to the sung list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1920dp-h1080dp-land-mdpi")
public class SelectSongListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Tv tv;

    @After
    public void close() throws Exception {
        if (tv != null) tv.close();
    }

    @Test
    public void queuedSongsPlayInTurnAndGoToTheSungList() throws Exception {
        // Three songs of 20 seconds each, so skip(20) below ends exactly one.
        tv = Tv.start(tmp.newFolder(), 20, "30001", "海阔天空", "30002", "光辉岁月", "30003", "真的爱你");
        tv.click(R.id.btn_home_diangetai_localsong);
        assertEquals(PageKeyEnum.PAGE_LOCAL_SONG_LIST, MyViewManager.getInstance().getCurPageKey());
        List<String> names = tv.songNames();
        // The names are kept in list order so they can be compared with what plays.
        assertEquals(3, names.size());

        // rows returns the select buttons top to bottom, so the songs are queued in list order.
        for (View select : tv.rows(R.id.btn_select)) {
            tv.click(select);
        }
        // the first starts at once, the other two wait in the queue
        assertEquals(names.get(0), Tv.playing());
        assertTrue(PlayStatus.getInstance().isPlaying());
        // The selected counter leaves out the song playing: three selected, one playing, so 已点 2.
        assertEquals("已点 2", Tv.text(tv.find(R.id.btn_selected)));

        // The next key ends the first song early, which counts it as sung and starts the second.
        tv.host.press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(names.get(1), Tv.playing());
        assertEquals("已唱 1", Tv.text(tv.find(R.id.btn_sung)));

        // the second plays to its end and the third follows
        tv.skip(20);
        assertEquals(names.get(2), Tv.playing());
        // The queue is now empty because the third song came from it, and two songs have been
        // sung.
        assertEquals("已点 0", Tv.text(tv.find(R.id.btn_selected)));
        assertEquals("已唱 2", Tv.text(tv.find(R.id.btn_sung)));

        tv.click(R.id.btn_sung);
        assertEquals(PageKeyEnum.PAGE_SUNG_LIST, MyViewManager.getInstance().getCurPageKey());
        // The sung list shows the newest first: second, then first; the third is still playing and
        // not yet in it.
        assertEquals(Arrays.asList(names.get(1), names.get(0)), tv.songNames());
    }
}
