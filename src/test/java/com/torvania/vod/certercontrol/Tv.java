/*
 * Drives the app under Robolectric for playback tests. start writes one .mpg file per id and name
 * pair into the storage folder. With cloud true it also starts StandIn and sets the store id and
 * MAC address. It then builds an AppHost on that folder and starts it. The instance methods
 * advance the app through AppHost (run, skip, until, click, press) and read what it shows. The
 * static readers go straight to ControlCenter, MyVideoView.INSTANCE and PlayerCreator. close must
 * follow each test, because it nulls the process-wide singletons by reflection so the next start
 * builds them again.
 */
package com.torvania.vod.certercontrol;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.host.AppHost;
import com.torvania.vod.host.StandIn;
import com.torvania.vod.mycomponents.MyVideoView;
import com.torvania.vod.player.PlayerCreator;
import com.torvania.vod.utils.SongFiles;
import com.torvania.vod.manager.ConfigManager;

import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app of a playback test, started through AppHost on a song storage, with what such a test
 * reads: the song playing, what the player was told, the rows of a list page.
 */
public final class Tv {
    /**
     * Public so a test can reach AppHost calls that Tv does not wrap, as SelectSongListTest does
     * with host.press.
     */
    public final AppHost host;

    private Tv(AppHost host) {
        this.host = host;
    }

    /** The app started on a song storage of these songs (id, name, ...), each seconds long. */
    public static Tv start(File storage, int seconds, String... idsAndNames) throws Exception {
        // Delegates with cloud false, so StandIn is not started and the store id and MAC address
        // are left as they are.
        return start(false, storage, seconds, idsAndNames);
    }

    /** The same, with the cloud stand-in behind the app when cloud is true. */
    public static Tv start(boolean cloud, File storage, int seconds, String... idsAndNames) throws Exception {
        // Boolean.getBoolean reads the system property log, so running with -Dlog=true sends
        // Robolectric's log output to standard out.
        if (Boolean.getBoolean("log")) ShadowLog.stream = System.out;
        if (cloud) {
            StandIn.start();
            AppConstants.System.STORE_ID = "1001";
            AppConstants.System.MAC_ADDRESS = "02:00:00:00:00:01";
        }
        // Arguments come in id, name pairs: 50001, 夜曲, 50002, 晴天 writes
        // torvania_vod/sata2/50001.mpg and 50002.mpg, each lasting the given seconds; an odd count
        // throws ArrayIndexOutOfBoundsException on the last id's missing name.
        for (int i = 0; i < idsAndNames.length; i += 2) {
            SongFiles.write(new File(storage, "torvania_vod/sata2/" + idsAndNames[i] + ".mpg"),
                    idsAndNames[i], idsAndNames[i + 1], "Beyond", seconds);
        }
        AppHost host = new AppHost(true, storage);
        host.start(AppHost.launchIntent(null));
        return new Tv(host);
    }

    /**
     * Ends the app as a new process would find it: AppHost's reset, and the singletons that the
     * start-up and the playback initialise once per process.
     */
    public void close() throws Exception {
        ConfigManager.SYSTEM.setFullscreenTime(0);
        host.close();
        // Each pair is a class under com.torvania.vod and its static instance field, nulled so
        // that the next test's start finds nothing left from this one.
        String[][] singletons = {
                {"manager.SongStorageManager", "mInstance"}, {"manager.DiskSongManager", "mInstance"},
                {"manager.InitDbManager", "mInstance"}, {"manager.KSongDbManager", "sInstance"},
                {"manager.CacheDbManager", "sInstance"}, {"manager.RxCacheManager", "mInstance"},
                {"dbhelper.DbHelper", "mInstance"}, {"manager.VideoCacheManager", "mInstance"},
                {"manager.VideoCachePreloadManager", "mInstance"},
                {"dao.SelectSongList", "sInstance"}, {"dao.FreeSongList", "sInstance"},
                {"certercontrol.PlayStatus", "mInstance"}, {"certercontrol.ControlCenter", "sPlayingSong"},
        };
        for (String[] s : singletons) {
            // A renamed class or field throws ClassNotFoundException or NoSuchFieldException here,
            // which fails the test's close and leaves the remaining singletons set.
            Field f = Class.forName("com.torvania.vod." + s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    public void run(long ms) throws InterruptedException {
        host.run(ms);
    }

    /** Lets the app's clock run on for a song's length at once. */
    public void skip(int seconds) throws InterruptedException {
        // idleFor moves the main looper's clock forward and runs the tasks that fall due, so a
        // 20-second song reaches its end without 20 real seconds passing; the run after it gives
        // the app 300 ms to act on that end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        host.run(300);
    }

    /** Runs the app until the condition holds, at most ms of its clock (its threads get some wall clock too). */
    public boolean until(BooleanSupplier condition, long ms) throws InterruptedException {
        // The condition is checked before each 100 ms step, so one already true costs nothing;
        // with ms 8000 there are at most 80 steps, each also sleeping 50 ms of wall clock for the
        // app's own threads.
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 100) {
            host.run(100);
            Thread.sleep(50);
        }
        // Evaluated once more so the caller gets the state after the last step, which it then
        // asserts.
        return condition.getAsBoolean();
    }

    public void click(int id) throws Exception {
        host.click(id);
    }

    /** OK on the view, after the app's guard against double clicks (wall clock). */
    public void click(View view) throws Exception {
        // Focus comes first with 100 ms to settle, then 550 ms of real sleep before performClick;
        // the 800 ms run afterwards lets the click's work finish.
        view.requestFocus();
        host.run(100);
        Thread.sleep(550);
        view.performClick();
        host.run(800);
    }

    /** A remote key as the box delivers it (AppHost.press). */
    public void press(int code) throws Exception {
        host.press(code);
    }

    public View find(int id) throws Exception {
        return host.find(id);
    }

    /** The shown views with this id, e.g. one button of each row of a list page, top to bottom. */
    public List<View> rows(int id) throws Exception {
        List<View> found = new ArrayList<>();
        // The root views come from AppHost's static mViews field, and each root is searched depth
        // first, so within a window the views come in layout order, rows top to bottom.
        for (View root : AppHost.<View>field("mViews")) collect(root, id, found);
        return found;
    }

    public List<String> songNames() throws Exception {
        return host.songNames();
    }

    /** Whether the text is shown in any window now. */
    public boolean shows(String text) throws Exception {
        // The text is searched with double quotes around it in host.screen(), so part of a longer
        // text does not match as long as the screen output quotes each text.
        return host.screen().contains("\"" + text + "\"");
    }

    /** The name of the song playing, or null. */
    public static String playing() {
        // Static because ControlCenter holds the playing song process-wide, so no Tv instance is
        // needed.
        SongInfo song = ControlCenter.getPlayingSong();
        return song == null ? null : song.getSongName();
    }

    /** What the app's player was last told to open. */
    public static String source() throws Exception {
        // Reads the private videoUri of MyVideoView.INSTANCE by reflection; it gives null while
        // the player has been told nothing.
        Field f = MyVideoView.class.getDeclaredField("videoUri");
        f.setAccessible(true);
        Object uri = f.get(MyVideoView.INSTANCE);
        return uri == null ? null : uri.toString();
    }

    /** A setting the player was given (the stand-in player keeps them as given). */
    public static Object player(String field) throws Exception {
        // getDeclaredField looks only at the player's runtime class, so a setting kept in a
        // superclass throws NoSuchFieldException.
        Object player = PlayerCreator.getPlayer();
        Field f = player.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(player);
    }

    public static String text(View v) {
        // Throws ClassCastException for a view that is not a TextView.
        return ((TextView) v).getText().toString();
    }

    private static void collect(View view, int id, List<View> found) {
        // A view that is not shown is skipped together with its whole subtree, since none of its
        // children can be shown either.
        if (!view.isShown()) return;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }
}
