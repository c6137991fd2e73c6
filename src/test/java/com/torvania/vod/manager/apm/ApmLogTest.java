/*
 * Starts the module's logging and APM for real and waits on their effects. Logcat lines are
 * written into a per-day log file, shown in the log viewer's window and streamed to a remote log
 * socket. Older day files are zipped and uploaded, then marked. newProcess and endProcess rebuild
 * and tear down the static singletons around each test. waitFor polls a condition while advancing
 * the main looper, so background threads and main-thread timers both get to run. The server is
 * started once for the class.
 */
package com.torvania.vod.manager.apm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevan.common.socket.LogSockect;
import com.ralnevan.common.utils.log.logcat.LogStoreFile;
import com.ralnevan.common.utils.log.logcat.LogViewer;
import com.ralnevan.common.utils.log.logcat.UploadFileUitls;
import com.ralnevan.core.cfg.ApmConstant;
import com.ralnevan.core.util.ApmSystemUtil;
import com.torvania.vod.R;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.host.StandIn;
import com.torvania.vod.utils.SPUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The log and APM from ApmManager.startLogcatAndApm (as LauncherActivity.initApp calls it, after
 * MyApplication's ApmManager.init) to the log files, the log viewer and the APM server's stand-in
 * (stubs/server/server.py --apm, started by StandIn; apm.host = 127.0.0.1). The log comes from
 * the logcat stand-in (stubs/bin/logcat), which reads the lines Robolectric logs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class ApmLogTest {
    /** Where the stand-in (StandIn: server.py --apm) stores the uploaded log files. */
    private static final File uploads = new File("target/standin-apm");
    /**
     * Set in newProcess before every test and used for paths and system services.
     */
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @Before
    public void newProcess() throws Exception {
        // The module's singletons outlive a test in the JVM: each test starts them anew, as a new
        // process of the app does (MyApplication.onCreate's ApmManager.init), with the module's
        // root folder in this test's own folder.
        endProcess();
        app = RuntimeEnvironment.getApplication();
        ApmManager.init(app);
        // Moves the module's root folder into this application's files folder, so logFile() and
        // the code under test agree on one place per test run.
        ApmConstant.PATH.reset(new File(app.getFilesDir(), "torvania").getPath());
    }

    /**
     * Also called from newProcess, so each step must work when nothing is running.
     */
    @After
    public void endProcess() throws Exception {
        LogStoreFile.getInstance().stopCollectLog(true);
        LogSockect.getInstance().disconnect();
        // Clearing each static instance field makes the next getInstance build a new object
        // instead of reusing a stopped one.
        for (Class<?> singleton : new Class<?>[]{LogStoreFile.class, UploadFileUitls.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field search = LogViewer.class.getDeclaredField("stringBuilder");
        search.setAccessible(true);
        ((StringBuilder) search.get(null)).setLength(0);
    }

    @Test
    public void logcatLinesReachTheDaysLogFile() throws Exception {
        ApmManager.startLogcatAndApm(app);
        File today = logFile(LocalDate.now());
        // Waiting for the day's file shows collection has started, so the line below is logged
        // after the reader is running.
        waitFor(today::exists);

        String line = "a line for the log file " + UUID.randomUUID();
        Log.i("ApmLogTest", line);

        waitFor(() -> text(today).contains(line));
    }

    @Test
    public void theLogViewerShowsTheLogLines() throws Exception {
        // With this flag set, the start also opens the log viewer window.
        SPUtil.setBoolean("openlogcat", true);
        ApmManager.startLogcatAndApm(app);
        waitFor(logFile(LocalDate.now())::exists);
        try {
            String line = "a line for the viewer " + UUID.randomUUID();
            Log.i("ApmLogTest", line);

            waitFor(() -> shown(R.id.log_logcat_recyclerview).contains(line));
        } finally {
            LogViewer.hideView();
            // Gives the main looper 1.5 s to take the viewer's window down before the next test.
            run(1500);
        }
    }

    @Test
    public void anUploadSendsTheZippedOldLogsWhole() throws Exception {
        File yesterday = logFile(LocalDate.now().minusDays(1));
        yesterday.getParentFile().mkdirs();
        StringBuilder log = new StringBuilder();
        for (int i = 0; i < 5000; i++) {
            // 5000 lines of 12 + 13 + 1 fixed characters plus the seconds and line number come to
            // 158,050 ASCII bytes, large enough that a truncated upload would not match.
            log.append("01-01 00:00:").append(i % 60).append(" I/Old: line ").append(i).append('\n');
        }
        byte[] content = log.toString().getBytes(StandardCharsets.UTF_8);
        Files.write(yesterday.toPath(), content);
        File today = logFile(LocalDate.now());
        // Today's file already exists, as if still being written.
        Files.write(today.toPath(), "still being written\n".getBytes(StandardCharsets.UTF_8));

        ApmManager.startLogcatAndApm(app);

        String base = yesterday.getName().replace(".txt", "");
        File received = new File(uploads, base + ".zip");
        // The uploaded file's mark is the same name with "__" in front, in the same folder;
        // waiting for it means the upload has finished.
        File marked = new File(yesterday.getParentFile(), "__" + yesterday.getName());
        waitFor(marked::exists);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(received))) {
            ZipEntry entry = zip.getNextEntry();
            // The zip holds the log under its own file name, and its bytes must equal the original
            // exactly.
            assertEquals(yesterday.getName(), entry.getName());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            zip.transferTo(out);
            assertArrayEquals(content, out.toByteArray());
        }
        // After the upload only the "__" copy remains; the original name no longer exists.
        assertFalse(yesterday.exists());
        // today's log is still being written: it stays and is not sent
        assertTrue(today.exists());
        assertFalse(new File(uploads, today.getName().replace(".txt", ".zip")).exists());
    }

    @Test
    public void aRemoteLogSessionStreamsNewLinesToTheSocket() throws Exception {
        BlockingQueue<String> frames = new LinkedBlockingQueue<>();
        WebSocketClient viewer = new WebSocketClient(
                new URI("ws://127.0.0.1:7791/?targetMac=" + AppConstants.System.MAC_ADDRESS)) {
            public void onOpen(ServerHandshake handshake) {
            }

            public void onMessage(String message) {
                frames.add(message);
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception ex) {
            }
        };
        // Connected before the start, so the session is already open when the app's socket comes
        // up.
        assertTrue(viewer.connectBlocking());
        try {
            ApmManager.startLogcatAndApm(app);
            // The app's socket must be running before a line is logged, or that line would not be
            // streamed.
            waitFor(LogSockect.getInstance()::isStratRun);

            String line = "a line for the remote log " + UUID.randomUUID();
            Log.i("ApmLogTest", line);

            waitFor(() -> frames.stream().anyMatch(f -> f.contains(line)));
        } finally {
            viewer.closeBlocking();
        }
    }

    private File logFile(LocalDate day) {
        // For day d the name is log_ + the MAC as ApmSystemUtil gives it + _ + d in ISO
        // year-month-day form + .txt.
        return new File(ApmConstant.PATH.PATH_SDCARD_LOG,
                "log_" + ApmSystemUtil.gethMac(app) + "_" + day + ".txt");
    }

    private static String text(File file) throws Exception {
        // Returns "" for a missing file, so it can be polled before the file exists.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** The texts shown under the view with this id in the app's windows. */
    private String shown(int id) {
        StringBuilder out = new StringBuilder();
        // Looks through every window the app has added, since the viewer is a window of its own
        // rather than part of an activity.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> windows = windowManager.getViews();
        for (View window : windows) {
            View view = window.findViewById(id);
            if (view != null) {
                collect(view, out);
            }
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped with all its children, so hidden lines do not
        // count as shown.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Lets the app's main thread and timers run until the condition holds (at most 60 s). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is 60 s of wall-clock time; each pass checks once and then runs about 100 ms
        // of looper time.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            if (condition.call()) {
                return;
            }
            run(100);
        }
        // Checks one last time so a condition met at the deadline passes; otherwise the test fails
        // with "timed out".
        assertTrue("timed out", condition.call());
    }

    private static void run(long ms) throws InterruptedException {
        // Each step advances the main looper by 50 ms and sleeps 25 ms for real time, so run(1500)
        // makes 30 steps: 1.5 s of looper time over about 0.75 s of wall-clock time.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }
}
