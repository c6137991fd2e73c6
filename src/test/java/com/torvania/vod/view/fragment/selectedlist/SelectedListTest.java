/*
 * Checks that the selected-list row buttons reorder the queue. Five songs are queued by id and the
 * first starts playing. Then move-to-top, delete and play-now each act on a row index, and the
 * list shown and the song playing are compared with the saved order.
 */
package com.torvania.vod.view.fragment.selectedlist;

import static org.junit.Assert.assertEquals;

import com.torvania.vod.R;
import com.torvania.vod.certercontrol.Tv;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.dao.SungSongList;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.dbhelper.DbHelper;
import com.torvania.vod.dbhelper.condition.SongCondition;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The selected-list page: move to top, delete and play now reorder the queue it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1920dp-h1080dp-land-mdpi")
public class SelectedListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Tv tv;

    @After
    public void close() throws Exception {
        if (tv != null) tv.close();
    }

    @Test
    public void rowButtonsReorderTheQueue() throws Exception {
        tv = Tv.start(tmp.newFolder(), 60, "40001", "一", "40002", "二", "40003", "三", "40004", "四", "40005", "五");
        // the local songs as the list pages read them, queued in id order: the first plays
        SongCondition byId = new SongCondition();
        for (SongInfo song : DbHelper.getInstance().query(byId, SongInfo.class)) {
            SelectSongList.getInstance().addSong(song);
        }
        tv.run(500);
        String first = Tv.playing();

        tv.click(R.id.btn_selected);
        java.util.List<String> queue = tv.songNames();
        // Five songs were queued and one is playing, so four are listed.
        assertEquals(4, queue.size());

        tv.click(tv.rows(R.id.btn_priority).get(2));
        // Moving the third row to the top gives 2, 0, 1, 3 in terms of the saved queue.
        assertEquals(Arrays.asList(queue.get(2), queue.get(0), queue.get(1), queue.get(3)), tv.songNames());

        tv.click(tv.rows(R.id.btn_delete).get(1));
        // The second row, then queue 0, is deleted.
        assertEquals(Arrays.asList(queue.get(2), queue.get(1), queue.get(3)), tv.songNames());

        tv.click(tv.rows(R.id.btn_play).get(2));
        // Play-now on the third row, then queue 3, starts it and takes it out of the list.
        assertEquals(queue.get(3), Tv.playing());
        assertEquals(Arrays.asList(queue.get(2), queue.get(1)), tv.songNames());
        // The song that was playing first now heads the sung list, as its newest entry.
        assertEquals(first, SungSongList.getInstance().getListByPage(0, 8).get(0).getSongName());
    }
}
