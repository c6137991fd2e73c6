/*
 * Drives the whole app through AppHost: launching it, moving between pages with remote keys and
 * clicks, and leaving it through the quit dialog or refused permissions. Each test makes its own
 * host, which close() shuts down afterwards; the current page is read from MyViewManager. The
 * tests pass true to AppHost except the permission test, which passes false and expects the app to
 * end with the permission-failure toast. An end of the app reaches the test as AppHost.ExitCalled.
 */
package com.torvania.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;

import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.host.AppHost;
import com.torvania.vod.manager.MyViewManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start-up, moving between pages with the remote, and quitting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1920dp-h1080dp-land-mdpi")
public class StartTest {
    private AppHost host;

    @After
    public void close() throws Exception {
        // Every test assigns host on its first line, so no null check is needed here.
        host.close();
    }

    private static PageKeyEnum page() {
        return MyViewManager.getInstance().getCurPageKey();
    }

    @Test
    public void launcherStartsMainActivityOnTheHomePage() throws Exception {
        host = new AppHost(true, null);
        MainActivity main = host.start(AppHost.launchIntent(null));

        assertNotNull(main);
        assertEquals(PageKeyEnum.PAGE_HOME, page());
        // The home tab button must appear in the host's screen dump with its label and in the
        // selected state.
        assertTrue(host.screen().contains("btn_home [AppCompatButton] \"点歌台\" (selected)"));
    }

    @Test
    public void tabAndHeaderButtonsOpenTheirPagesAndBackReturns() throws Exception {
        host = new AppHost(true, null);
        MainActivity main = host.start(AppHost.launchIntent(null));

        host.press(KeyEvent.KEYCODE_DPAD_DOWN);      // onto the tab bar
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);     // the hot-song tab opens as it takes focus
        assertEquals(PageKeyEnum.PAGE_HOT_SONG_LIST, page());
        Thread.sleep(600);                           // the app drops a second BACK within its double-click time
        host.press(KeyEvent.KEYCODE_BACK);
        assertEquals(PageKeyEnum.PAGE_HOME, page());

        // A click path rather than keys; the page is checked only after host.run(300) has run.
        main.findViewById(R.id.btn_selected).performClick();
        host.run(300);
        assertEquals(PageKeyEnum.PAGE_SELECTED_LIST, page());
        Thread.sleep(600);
        host.press(KeyEvent.KEYCODE_BACK);
        assertEquals(PageKeyEnum.PAGE_HOME, page());
    }

    @Test
    public void backOnHomeAsksBeforeQuittingAndTheExitButtonEndsTheApp() throws Exception {
        host = new AppHost(true, null);
        MainActivity main = host.start(AppHost.launchIntent(null));

        host.press(KeyEvent.KEYCODE_BACK);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel).performClick();
        host.run(300);
        // Cancel must close the dialog and leave the activity running.
        assertTrue(!dialog.isShowing() && !main.isFinishing());

        // The same wait as above, so this BACK is not dropped as a second press.
        Thread.sleep(600);
        host.press(KeyEvent.KEYCODE_BACK);
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_sumbit).performClick();
            host.run(300);
            // Reached only if the submit click and the run returned normally; the passing path
            // throws ExitCalled from one of them.
            fail("the app did not end");
        } catch (AppHost.ExitCalled exit) {
            assertEquals(0, exit.status);
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void refusedPermissionsEndTheApp() throws Exception {
        host = new AppHost(false, null);
        try {
            // The exit must be thrown from start() itself: if start() returns, assertNull or fail
            // ends the test with an error.
            assertNull(host.start(AppHost.launchIntent(null)));
            fail("the app did not end");
        } catch (AppHost.ExitCalled exit) {
            assertEquals("Request permissions failure...", ShadowToast.getTextOfLatestToast());
            // start() returned nothing, so the activity in front is read from host.front.
            assertTrue(host.front.isFinishing());
        }
    }
}
