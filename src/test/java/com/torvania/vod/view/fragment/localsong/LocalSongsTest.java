/*
 * Checks the local songs page: paging, filtering by initials or by full pinyin, choosing a row by
 * a spoken number, and deleting a song. start() writes twelve song rows into the song database,
 * calls store.file for each id, launches the main activity and opens the page. The helpers find
 * the page's fragment, its pager and the visible rows, and click() spaces and settles each click.
 * endHost() calls SongStore.newProcess again so the next test's start() begins afresh.
 */
package com.torvania.vod.view.fragment.localsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvania.vod.MainActivity;
import com.torvania.vod.R;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.host.AppHost;
import com.torvania.vod.host.SongStore;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.fragment.keyboard.KeyboardFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The local songs page lists, searches and deletes the songs of the song storage (ktv10.db, cache.db). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1920dp-h1080dp-land-mdpi")
public class LocalSongsTest {
    /**
     * Each row holds an id, a name and its initials. Twelve rows at eight per page make two pages,
     * 8 and 4.
     */
    private static final String[][] SONGS = {
            {"S01", "爱你", "AN"}, {"S02", "爱情", "AQ"}, {"S03", "爱的代价", "ADDJ"}, {"S04", "安静", "AJ"},
            {"S05", "暗香", "AX"}, {"S06", "爱如潮水", "ARCS"}, {"S07", "Love Story", "LS"}, {"S08", "爱很简单", "AHJD"},
            {"S09", "傲慢", "AM"}, {"S10", "晴天", "QT"}, {"S11", "爱我别走", "AWBZ"}, {"S12", "安和桥", "AHQ"},
    };
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    private SongStore store;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        host = new AppHost(true, tmp.getRoot());
        SongStore.newProcess();
        store = new SongStore(tmp.getRoot());
        SQLiteDatabase db = SongStore.songDb();
        for (String[] song : SONGS) {
            // A file is made for each id, and the delete test later expects sata2's S05.mpg to be
            // gone.
            store.file(song[0], 0);
            db.execSQL("INSERT INTO song (id, name, jianpin, singer_name) VALUES (?, ?, ?, ?)",
                    new Object[]{song[0], song[1], song[2], "歌手"});
        }
        // The database is closed before the app starts and opens its own connection.
        db.close();
        main = host.start(AppHost.launchIntent(null));
        assertNotNull(main);
        click(main.findViewById(R.id.btn_home_diangetai_localsong));
        assertEquals(PageKeyEnum.PAGE_LOCAL_SONG_LIST, MyViewManager.getInstance().getCurPageKey());
    }

    @After
    public void endHost() throws Exception {
        System.setSecurityManager(null);
        SongStore.newProcess(); // the next test starts afresh
    }

    private void click(View view) throws Exception {
        Thread.sleep(550); // the app drops a click within 500 ms of the last one
        // Focus comes first so the click acts on the view under focus, as a remote would.
        // performClick returns true only when a click listener ran, so a dead button fails here.
        view.requestFocus();
        assertTrue(view.performClick());
        // Lets the page reload its list before the next check.
        host.run(1000);
    }

    private View fragment(Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Matches the exact class, not a subclass. If no fragment matches, it fails with the
            // class's simple name.
            if (f.getClass() == type) return f.getView();
        }
        throw new AssertionError(type.getSimpleName());
    }

    private View page() {
        return fragment(LocalSongListFragment.class);
    }

    private View keyboard(int id) {
        return fragment(KeyboardFragment.class).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    private LtViewPager pager() {
        // Returns the first LtViewPager child of list_container, or null, in which case songs()
        // returns an empty list.
        ViewGroup container = page().findViewById(R.id.list_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof LtViewPager) return (LtViewPager) container.getChildAt(i);
        }
        return null;
    }

    /** The songs of the page on screen, as "n name". */
    private List<String> songs() {
        LtViewPager pager = pager();
        List<String> names = new ArrayList<>();
        if (pager == null || pager.getVisibility() != View.VISIBLE) return names;
        View current = pager.getCurrentPageView();
        int[] rows = {R.id.list_item0, R.id.list_item1, R.id.list_item2, R.id.list_item3,
                R.id.list_item4, R.id.list_item5, R.id.list_item6, R.id.list_item7};
        // A page has eight row views, and hidden rows are skipped. A last page of two songs
        // therefore lists only two names.
        for (int row : rows) {
            View item = current.findViewById(row);
            if (item.getVisibility() == View.VISIBLE) {
                names.add(((TextView) item.findViewById(R.id.tv_song_name)).getText().toString());
            }
        }
        return names;
    }

    @Test
    public void theListIsSearchedByInitialsAndByNameInPages() throws Exception {
        assertEquals("(12)", text(R.id.tv_total_count));
        assertEquals("1 / 2", text(R.id.page_number_tv));
        // With no filter the rows keep the inserted order, numbered per page.
        assertEquals(Arrays.asList("1 爱你", "2 爱情", "3 爱的代价", "4 安静", "5 暗香", "6 爱如潮水", "7 Love Story", "8 爱很简单"), songs());

        click(keyboard(R.id.rl_keyboard_alphabet).findViewById(R.id.btn_keyboard_A));
        assertEquals("1 / 2", text(R.id.page_number_tv));
        // The initial 'A' keeps the ten songs whose initials start with A, leaving out LS and QT.
        // That is 8 on the first page and 2 on the second.
        assertEquals(Arrays.asList("1 爱你", "2 爱情", "3 爱的代价", "4 安静", "5 暗香", "6 爱如潮水", "7 爱很简单", "8 傲慢"), songs());
        click(page().findViewById(R.id.page_next_btn));
        assertEquals("2 / 2", text(R.id.page_number_tv));
        assertEquals(Arrays.asList("1 爱我别走", "2 安和桥"), songs());

        click(keyboard(R.id.rl_keyboard_alphabet).findViewById(R.id.btn_keyboard_Q));
        assertEquals("1 / 1", text(R.id.page_number_tv));
        // After Q only AQ, 爱情, is left, so the letters are combined.
        assertEquals(Arrays.asList("1 爱情"), songs());

        // full pinyin searches the song name
        click(keyboard(R.id.btn_keyboard_quanpin));
        for (int key : new int[]{R.id.btn_keyboard_L, R.id.btn_keyboard_O, R.id.btn_keyboard_V, R.id.btn_keyboard_E}) {
            click(keyboard(R.id.rl_keyboard_quanpin).findViewById(key));
        }
        assertEquals("1 / 1", text(R.id.page_number_tv));
        assertEquals(Arrays.asList("1 Love Story"), songs());
    }

    @Test
    public void aSpokenNumberChoosesThatRowOfThePageShown() throws Exception {
        // The command travels as a URL-encoded JSON value of the CMD parameter.
        host.view("torvania://vod?CMD=" + URLEncoder.encode("{\"cmd\":\"choose_song\",\"index\":2}", "UTF-8"));
        host.run(500);
        // Index 2 picks the row shown as "2 爱情", which is S02. The song may be playing at once or
        // be queued, so either one passes.
        assertTrue(ControlCenter.isPlayingSong("S02") || SelectSongList.getInstance().getIndexById("S02") >= 0);
    }

    @Test
    public void aDeletedSongLosesItsFileAndRows() throws Exception {
        // list_item4 is the fifth row of the first page, "5 暗香", which is S05.
        View row = pager().getCurrentPageView().findViewById(R.id.list_item4);
        click(row.findViewById(R.id.btn_delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.dialog_delete_song), ((TextView) dialog.findViewById(R.id.txt_dialog_hint)).getText().toString());
        click(dialog.findViewById(R.id.btn_dialog_sumbit));
        host.run(1000);

        assertFalse(new File(store.sata2, "S05.mpg").exists());
        assertEquals(Arrays.asList(), SongStore.rows("ktv10.db", "SELECT id FROM song WHERE id=?", "S05"));
        assertEquals(Arrays.asList(), SongStore.rows("cache.db", "SELECT song_id FROM localrank_song WHERE song_id=?", "S05"));
        // Eleven of the twelve rows are left in the cache database.
        assertEquals(11, SongStore.rows("cache.db", "SELECT song_id FROM localrank_song").size());
        assertEquals("(11)", text(R.id.tv_total_count));
        // The row after the deleted one moves up to fifth place.
        assertEquals("5 爱如潮水", songs().get(4));
    }
}
