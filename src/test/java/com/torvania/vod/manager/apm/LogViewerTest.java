/*
 * Opens the common module's log viewer window, types into its search field with the viewer's own
 * keyboard, and checks the text. The plain Application is used, so the test sets the system
 * properties, initializes MMKV and calls ApmManager.init itself before showing the view.
 */
package com.torvania.vod.manager.apm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralnevan.common.R;
import com.ralnevan.common.utils.log.logcat.LogViewer;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The on-screen log viewer shows its window and its keyboard types the search text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LogViewerTest {

    @Test
    public void viewerWindowTypesAndDeletesSearchText() {
        System.setProperty("apm.host", "127.0.0.1");
        System.setProperty("bugly.upload", "false");
        MMKV.initialize(RuntimeEnvironment.getApplication());
        ApmManager.init(RuntimeEnvironment.getApplication());

        // The main looper is idled next so the window is added before it is looked up.
        LogViewer.showView(RuntimeEnvironment.getApplication(), R.layout.show_log_ui);
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The viewer's window is the only one added, so it is the first view in the shadow's list.
        View window = ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews().get(0);

        window.findViewById(R.id.btn_a).performClick();
        window.findViewById(R.id.btn_7).performClick();
        window.findViewById(R.id.btn_del).performClick();
        window.findViewById(R.id.btn_b).performClick();
        // Traced: A gives "A", 7 gives "A7", delete removes the 7 to give "A", and B gives "AB".
        assertEquals("AB", ((TextView) window.findViewById(R.id.log_search_tv)).getText().toString());
        LogViewer.hideView();
    }
}
