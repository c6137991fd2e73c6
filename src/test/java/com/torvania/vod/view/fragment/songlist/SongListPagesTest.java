/*
 * Robolectric tests, on a 1920x1080 landscape mdpi screen, that open the app's song-list pages by
 * clicks or remote keys and check that the song names shown equal what StandIn.names gives for the
 * same request path and query. Each test starts its own AppHost, waits for ServerManager.PARTY_ID
 * before acting and closes the host afterwards. showsPage is the shared check: it polls until the
 * names match, then asserts once more. Every query asks for size=8, so page n starts at
 * from=8*(n-1).
 */
package com.torvania.vod.view.fragment.songlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import com.torvania.vod.R;
import com.torvania.vod.host.AppHost;
import com.torvania.vod.host.StandIn;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.http.SStarSystemUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The song lists that come from the cloud, opened from their keys, as the stand-in serves them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class SongListPagesTest {
    /**
     * Request path shared by the pinyin, singer, theme, children, elder and variety queries.
     */
    private static final String SONGS = "/selectsong/vodsong/song";
    private AppHost app;

    @Before
    public void start() throws Exception {
        app = AppHost.direct();
        app.until(() -> !com.torvania.vod.manager.ServerManager.PARTY_ID.isEmpty(), 30000);
    }

    @After
    public void close() throws Exception {
        app.close();
    }

    private void showsPage(List<String> expected) throws Exception {
        // An empty expectation would also match a page that never loaded, so it is refused before
        // waiting.
        assertFalse(expected.isEmpty());
        app.until(() -> {
            try {
                return app.songNames().equals(expected);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000);
        // Asserting again after the wait makes a timeout fail with the expected and shown lists
        // side by side.
        assertEquals(expected, app.songNames());
    }

    @Test
    public void pinyinSearchShowsTheMatchingSongsPageByPage() throws Exception {
        app.click(R.id.btn_home_diangetai_pinyindiange);
        app.click(R.id.btn_keyboard_X);
        // First page for the initial X, from=0 and size=8; the pager reading 1 / 2 means the query
        // has between 9 and 16 songs.
        showsPage(StandIn.names(SONGS, "logogram=X&from=0&size=8"));
        assertTrue(app.screen().contains("1 / 2"));
        app.click(R.id.page_next_btn);
        showsPage(StandIn.names(SONGS, "logogram=X&from=8&size=8"));
        assertTrue(app.screen().contains("2 / 2"));
    }

    @Test
    public void aPageWithoutKeyboardKeepsTheWholeWidthAndTheKeyboardShowsBesideTheList() throws Exception {
        Rect tabs = new Rect(), list = new Rect(), keys = new Rect();
        app.click(R.id.btn_hotsong);
        app.find(R.id.layout_hotsong_navigate).getGlobalVisibleRect(tabs);
        app.find(R.id.list_container).getGlobalVisibleRect(list);
        // Equal left edges show that the list starts where the tab bar does, with no column held
        // back for a keyboard.
        assertEquals(tabs.left, list.left);
        app.click(R.id.btn_search);
        app.find(R.id.rl_keyboard_alphabet).getGlobalVisibleRect(keys);
        app.find(R.id.list_container).getGlobalVisibleRect(list);
        // Rect.intersects is false when the rectangles only share an edge, so a keyboard placed
        // flush beside the list passes; the message prints both rectangles.
        assertFalse(keys + " under " + list, Rect.intersects(keys, list));
    }

    @Test
    public void anUnreachableServerShowsNoResult() throws Exception {
        // URL_SONGLIST is a static field, so the old value is kept here and put back in finally,
        // even when an assertion fails, leaving later tests in the same JVM the original address.
        String url = SStarSystemUtils.URL_SONGLIST;
        SStarSystemUtils.URL_SONGLIST = "http://127.0.0.1:9/selectsong/vodsong/song";
        try {
            app.click(R.id.btn_home_diangetai_pinyindiange);
            assertTrue(app.until(() -> {
                try {
                    return app.find(R.id.layout_no_result) != null;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }, 15000));
            // The no-result page must show no song names at all.
            assertTrue(app.songNames().isEmpty());
        } finally {
            SStarSystemUtils.URL_SONGLIST = url;
        }
    }

    @Test
    public void aSingersPageListsThatSingersSongsOnly() throws Exception {
        app.click(R.id.btn_home_diangetai_gexingdiange);
        app.click(R.id.btn_cn_male);
        // First page of singers for region_new=1, the region just clicked; every name must be on
        // screen.
        List<String> singers = StandIn.names("/selectsong/vodsong/singer", "region_new=1&from=0&size=8");
        for (String singer : singers) {
            assertTrue(singer + " not in\n" + app.screen(), app.shows(singer));
        }
        // The singer is picked by its shown label, and the list that follows must be the first
        // page for singer_id=2002.
        app.clickText("1 周沐");
        showsPage(StandIn.names(SONGS, "singer_id=2002&from=0&size=8"));
    }

    @Test
    public void recommendedPlaylistShowsItsSongs() throws Exception {
        app.click(R.id.btn_home_diangetai_tuijiangedan);
        showsPage(StandIn.names("/selectsong/vodsong/selectedsong", "id=1&from=0&size=8"));
        assertTrue(app.shows("深夜电台"));
    }

    @Test
    public void hotChartsShowNewSongsThenEachLanguage() throws Exception {
        app.click(R.id.btn_hotsong);
        showsPage(StandIn.names("/selectsong/vodsong/newsonglist", "from=0&size=8"));
        app.click(R.id.btn_hotsong_yueyu);
        // Each language tab switches to monthhotsonglist with its own language code; this tab
        // expects language=2.
        showsPage(StandIn.names("/selectsong/vodsong/monthhotsonglist", "language=2&from=0&size=8"));
    }

    /** The view of the page that holds the focus. */
    private View focused() throws Exception {
        // findFocus gives null when nothing inside fragment_container has focus, so the getId
        // calls that follow would end in a NullPointerException rather than an assertion failure.
        return app.find(R.id.fragment_container).findFocus();
    }

    @Test
    public void theRemoteWalksTheRowButtonsOfThePageShownOnly() throws Exception {
        List<String> newSongs = StandIn.names("/selectsong/vodsong/newsonglist", "from=0&size=8");
        app.press(KeyEvent.KEYCODE_DPAD_DOWN);     // the tab bar
        app.press(KeyEvent.KEYCODE_DPAD_RIGHT);    // 热歌榜 opens as its tab takes the focus
        showsPage(newSongs);
        app.press(KeyEvent.KEYCODE_DPAD_DOWN);     // 返回
        app.press(KeyEvent.KEYCODE_DPAD_RIGHT);    // 国语榜
        app.press(KeyEvent.KEYCODE_DPAD_LEFT);     // 新歌榜 again, two pages
        showsPage(newSongs);
        app.press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Down from the tab bar lands on the play button of the first row, list_item0.
        assertEquals(R.id.btn_play, focused().getId());
        assertEquals(R.id.list_item0, ((View) focused().getParent()).getId());
        app.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.btn_collect, focused().getId());
        app.press(KeyEvent.KEYCODE_DPAD_RIGHT);    // out of the list, not into the next page
        // getGlobalVisibleRect returns false for a view with no area on screen, so the focus must
        // end on a visible view and not on a row of a hidden page.
        assertTrue(focused().getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void eachRecommendedPlaylistStartsOnItsFirstSong() throws Exception {
        app.press(KeyEvent.KEYCODE_DPAD_DOWN);     // the tab bar
        app.press(KeyEvent.KEYCODE_DPAD_DOWN);     // the video tile
        app.press(KeyEvent.KEYCODE_DPAD_DOWN);     // the first playlist
        // Two passes: after BACK, the right key moves to the next playlist, so the second pass
        // opens id=2 and must again start on the first row's play button.
        for (int id = 1; id <= 2; id++) {
            Thread.sleep(600);                     // the app drops a second OK or BACK within its double-click time
            app.press(KeyEvent.KEYCODE_DPAD_CENTER);
            showsPage(StandIn.names("/selectsong/vodsong/selectedsong", "id=" + id + "&from=0&size=8"));
            assertEquals(R.id.btn_play, focused().getId());
            assertEquals(R.id.list_item0, ((View) focused().getParent()).getId());
            Thread.sleep(600);
            app.press(KeyEvent.KEYCODE_BACK);
            app.press(KeyEvent.KEYCODE_DPAD_RIGHT); // the second playlist
        }
    }

    @Test
    public void childrensSongsShowTheChildrensTheme() throws Exception {
        app.click(R.id.btn_child);
        showsPage(StandIn.names(SONGS, "theme=7&from=0&size=8"));
    }

    @Test
    public void elderZoneCategoryShowsItsSongs() throws Exception {
        app.click(R.id.btn_elder);
        // The category is clicked by its string resource, so the label matches the text the app
        // shows; it must open the theme=6 list.
        app.clickText(ResManager.getInstance().getString(R.string.fenleidiange_type_zhuti_jingdianlaoge));
        showsPage(StandIn.names(SONGS, "theme=6&from=0&size=8"));
    }

    @Test
    public void themeCategoryShowsItsSongs() throws Exception {
        app.click(R.id.btn_home_diangetai_fenleidiange);
        app.clickText(ResManager.getInstance().getString(R.string.song_theme_love));
        showsPage(StandIn.names(SONGS, "theme=39&from=0&size=8"));
    }

    @Test
    public void varietyShowShowsItsSongs() throws Exception {
        app.click(R.id.btn_home_diangetai_zongyi);
        // The variety page must already show this label; clicking the other label then opens the
        // variety=1 list.
        assertTrue(app.shows("乐队夏天"));
        app.clickText("歌手之夜");
        showsPage(StandIn.names(SONGS, "variety=1&from=0&size=8"));
    }
}
