/*
 * Builds MainActivity with Robolectric before each test and drives it the way the remote does.
 * Pages are opened by posting EventMsgPage with a PageParams on the event bus, keys are dispatched
 * to the focused view, and clicks go through performClick. After each step, idle advances the
 * paused main looper by 500 ms so posted work runs. press and click first sleep 550 ms of real
 * time to clear the app's double-click guard. The posted PageParams is the object the page writes
 * to, so the tests read the current page and the typed query straight from it.
 */
package com.torvania.vod.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvania.vod.MainActivity;
import com.torvania.vod.R;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.constants.KeyboardEnum;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.eventbusmsg.EventMsgPage;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.SongQuery;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.utils.http.SStarSystemUtils;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.fragment.keyboard.KeyboardFragment;
import com.torvania.vod.view.fragment.keyboard.KeyboardTabFragment;
import com.torvania.vod.view.fragment.selectedlist.SelectedListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity's pages: they all come up, a paged list turns its pages on the remote's keys, and
 * the search keyboards type the query of the page they stand beside.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class MainPagesTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume; idle then lets the pages it
        // posts come up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @Test
    public void everyPageInflatesAndHomeIsShown() {
        List<String> pages = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments from the app's view.fragment packages count as pages; any other
            // fragment the manager holds is skipped.
            if (f.getClass().getPackage().getName().startsWith("com.torvania.vod.view.fragment")) {
                assertNotNull(f.getClass().getSimpleName(), f.getView());
                // Each page must be hidden exactly when it is not HomeFragment.
                assertEquals(f.getClass().getSimpleName(), !f.getClass().getSimpleName().equals("HomeFragment"), f.isHidden());
                pages.add(f.getClass().getSimpleName());
            }
        }
        assertEquals(15, pages.size());
        assertTrue(pages.contains("KeyboardFragment") && pages.contains("KeyboardTabFragment")
                && pages.contains("SongListFragment") && pages.contains("MyselfFragment"));
    }

    @Test
    public void selectedListTurnsPagesOnRemoteKeys() throws Exception {
        // The first song starts playing; the other 19 queue up on three pages of eight, each row
        // numbered on its page.
        for (int i = 0; i < 20; i++) {
            SongInfo song = new SongInfo();
            song.setSongId("id" + i);
            song.setSongName("song" + i);
            SelectSongList.getInstance().addSong(song);
        }
        PageParams params = new PageParams();
        EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_SELECTED_LIST, params));
        idle();
        View page = fragment(SelectedListFragment.class).getView();
        TextView pageNumber = page.findViewById(R.id.page_number_tv);
        LtViewPager pager = pager(page);
        // 19 queued songs at eight a page make 3 pages: rows song1 to song8, song9 to song16, and
        // song17 to song19.
        assertEquals("1 / 3", pageNumber.getText().toString());
        // Row numbers restart at 1 on each page, so the first row of page 2 reads 1 song9.
        assertEquals("1 song1", firstSong(pager));

        press(page.findViewById(R.id.page_next_btn), KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("2 / 3", pageNumber.getText().toString());
        // nCurPage counts from 0, so page 2 of 3 is 1.
        assertEquals(1, params.nCurPage);
        assertEquals("1 song9", firstSong(pager));

        // DPAD_DOWN on the last row turns the page too.
        View lastRow = pager.getCurrentPageView().findViewById(R.id.list_item7);
        press(lastRow.findViewById(R.id.btn_play), KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("3 / 3", pageNumber.getText().toString());
        assertEquals("1 song17", firstSong(pager));
        // The last page has no page after it.
        assertTrue(pager.getNextPageView() == null);

        // No page after the last one.
        press(page.findViewById(R.id.page_next_btn), KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("3 / 3", pageNumber.getText().toString());

        // Going back lands on page 2 with the same rows and the same nCurPage as before.
        press(page.findViewById(R.id.page_prev_btn), KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("2 / 3", pageNumber.getText().toString());
        assertEquals(1, params.nCurPage);
        assertEquals("1 song9", firstSong(pager));
    }

    @Test
    public void searchKeyboardTypesTheSongQuery() throws Exception {
        PageParams params = new PageParams();
        params.ltType = 1;
        // A pinyin song list opens KeyboardFragment, not KeyboardTabFragment, and hands it this
        // very params object.
        params.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
        EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_PINYIN_SONG_LIST, params));
        idle();
        KeyboardFragment keyboard = fragment(KeyboardFragment.class);
        assertFalse(keyboard.isHidden());
        assertTrue(fragment(KeyboardTabFragment.class).isHidden());
        assertSame(params, keyboard.getPageParams());
        View kb = keyboard.getView();
        View letters = kb.findViewById(R.id.rl_keyboard_alphabet);
        // The keyboard opens with focus on its A key.
        assertTrue(letters.findViewById(R.id.btn_keyboard_A).isFocused());

        click(letters.findViewById(R.id.btn_keyboard_A));
        click(letters.findViewById(R.id.btn_keyboard_B));
        // The letter keys build the jianpin query and leave song_name empty, while the search text
        // shows what was typed.
        assertEquals("AB", params.songQuery.jianpin);
        assertEquals("", params.songQuery.song_name);
        assertEquals("AB", ((TextView) kb.findViewById(R.id.btn_search_text)).getText().toString());

        // Full pinyin starts a new text and searches the song name.
        click(kb.findViewById(R.id.btn_keyboard_quanpin));
        assertEquals(KeyboardEnum.QUANPIN, params.keyboard.type);
        // The key is looked up inside rl_keyboard_quanpin, so the full-pinyin layout's C is the
        // one clicked.
        click(kb.findViewById(R.id.rl_keyboard_quanpin).findViewById(R.id.btn_keyboard_C));
        assertEquals("", params.songQuery.jianpin);
        assertEquals("C", params.songQuery.song_name);
        assertEquals("C", ((TextView) kb.findViewById(R.id.btn_search_text)).getText().toString());
    }

    @Test
    public void childListGetsTheTabKeyboard() throws Exception {
        PageParams params = new PageParams();
        params.ltType = 1;
        params.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
        EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_CHILD_SONG_LIST, params));
        idle();
        // A child song list shows the tab keyboard and hides the pinyin one.
        assertTrue(fragment(KeyboardFragment.class).isHidden());
        KeyboardTabFragment keyboard = fragment(KeyboardTabFragment.class);
        assertFalse(keyboard.isHidden());
        View kb = keyboard.getView();

        click(kb.findViewById(R.id.btn_keyboard_zhuyin));
        click(kb.findViewById(R.id.btn_zy_1));
        // The zhuyin key ㄆ types P into jianpin, while the search text shows the zhuyin symbol
        // itself.
        assertEquals("P", params.songQuery.jianpin);
        assertEquals("ㄆ", ((TextView) kb.findViewById(R.id.btn_search_text)).getText().toString());
    }

    private void idle() {
        // Advances the paused looper's clock by 500 ms and runs whatever falls due, delayed posts
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A key on the focused view, after the app's 500 ms guard against double clicks. */
    private void press(View view, int keyCode) throws InterruptedException {
        // Sleeps in real time; 550 ms is 50 ms over the guard.
        Thread.sleep(550);
        // The key goes to whichever view has focus, so focus must actually move there first.
        assertTrue(view.requestFocus());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // Both down and up are sent, making a full key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    private void click(View view) throws InterruptedException {
        Thread.sleep(550);
        // performClick returns true only when a click listener ran, so a view without one fails
        // here.
        assertTrue(view.performClick());
        idle();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Matches the exact class, not subclasses; when nothing matches, it fails with the
            // type's name.
            if (f.getClass() == type) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static LtViewPager pager(View page) {
        ViewGroup container = page.findViewById(R.id.list_container);
        // Looks only at the direct children of list_container.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof LtViewPager) return (LtViewPager) container.getChildAt(i);
        }
        throw new AssertionError("no pager");
    }

    private static String firstSong(LtViewPager pager) {
        // Text of row 0 on the page the pager shows, e.g. 1 song9.
        View row = pager.getCurrentPageView().findViewById(R.id.list_item0);
        return ((TextView) row.findViewById(R.id.tv_song_name)).getText().toString();
    }
}
