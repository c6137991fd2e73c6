package com.torvania.vod.certercontrol;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvania.vod.R;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.host.AppHost;
import com.torvania.vod.utils.SongFiles;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The running app of a playback test (TEMP: the clicks and rows will come from AppHost). */
public final class Tv {
    public final AppHost host;

    private Tv(AppHost host) {
        this.host = host;
    }

    /** The app started with a song storage of these songs (id, name), each seconds long. */
    public static Tv start(File storage, int seconds, String... idsAndNames) throws Exception {
        return start(false, storage, seconds, idsAndNames);
    }

    /** The same, with the cloud stand-in behind the app when cloud is true. */
    public static Tv start(boolean cloud, File storage, int seconds, String... idsAndNames) throws Exception {
        if (Boolean.getBoolean("log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        if (cloud) {
            com.torvania.vod.host.StandIn.start();
            com.torvania.vod.data.constants.AppConstants.System.STORE_ID = "1001";
            com.torvania.vod.data.constants.AppConstants.System.MAC_ADDRESS = "02:00:00:00:00:01";
        }
        for (int i = 0; i < idsAndNames.length; i += 2) {
            SongFiles.write(new File(storage, "torvania_vod/sata2/" + idsAndNames[i] + ".mpg"),
                    idsAndNames[i], idsAndNames[i + 1], "Beyond", seconds);
        }
        freshProcess();
        AppHost host = new AppHost(true, storage);
        host.start(AppHost.launchIntent(null));
        return new Tv(host);
    }

    /** Ends the test's app as a new process would find it, see freshProcess. */
    public void close() throws Exception {
        com.torvania.vod.utils.SPUtil.setFullScreenTime(0);
        freshProcess();
        System.setSecurityManager(null);
    }

    /**
     * The tests share one JVM, the box starts a new process: the singletons that the start-up and
     * playback keep (each initialised once per process) are forgotten before a start.
     */
    private static void freshProcess() throws Exception {
        String[][] singletons = {
                {"manager.SongStorageManager", "mInstance"}, {"manager.DiskSongManager", "mInstance"},
                {"manager.InitDbManager", "mInstance"}, {"manager.KSongDbManager", "sInstance"},
                {"manager.CacheDbManager", "sInstance"}, {"manager.RxCacheManager", "mInstance"},
                {"dbhelper.DbHelper", "mInstance"}, {"manager.VideoCacheManager", "mInstance"},
                {"manager.VideoCachePreloadManager", "mInstance"}, {"manager.ServerManager", "mInstance"},
                {"manager.WechatWebSocketManager", "instance"}, {"manager.MyViewManager", "mInstance"},
                {"view.fragment.floatsreen.FloatVideoWindow", "sInstance"},
                {"dao.SelectSongList", "sInstance"}, {"dao.FreeSongList", "sInstance"},
                {"certercontrol.PlayStatus", "mInstance"}, {"certercontrol.ControlCenter", "sPlayingSong"},
                {"view.dialog.MyToast", "mInstance"},
        };
        for (String[] s : singletons) {
            Field f = Class.forName("com.torvania.vod." + s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        com.torvania.vod.manager.ServerManager.ROOM_ID = "";
    }

    public void run(long ms) throws InterruptedException {
        host.run(ms);
    }

    /** Lets the app's clock run on for a song's length at once. */
    public void skip(int seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        host.run(300);
    }

    /** Runs the app until the condition holds, at most ms of its clock (and a little more of the wall clock). */
    public boolean until(BooleanSupplier condition, long ms) throws InterruptedException {
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 100) {
            host.run(100);
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    public void click(int id) throws Exception {
        click(shown(id).get(0));
    }

    /** OK on the view, after the app's guard against double clicks (wall clock). */
    public void click(View view) throws Exception {
        view.requestFocus();
        host.run(100);
        Thread.sleep(550);
        view.performClick();
        host.run(800);
    }

    /** The row buttons with this id on the list page, top to bottom. */
    public List<View> rows(int id) throws Exception {
        return shown(id);
    }

    /** The song names of the list page shown, top to bottom. */
    public List<String> songNames() throws Exception {
        List<String> names = new ArrayList<>();
        for (View v : shown(R.id.tv_song_name)) {
            names.add(((TextView) v).getText().toString().replaceFirst("^[1-8] ", ""));
        }
        return names;
    }

    public static String playing() {
        SongInfo song = ControlCenter.getPlayingSong();
        return song == null ? null : song.getSongName();
    }

    /** A setting the player was given (the stand-in player keeps them as given). */
    public static Object player(String field) throws Exception {
        Object player = com.torvania.vod.player.PlayerCreator.getPlayer();
        Field f = player.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(player);
    }

    /** What the app's player was last told to open. */
    public static String source() throws Exception {
        Field f = com.torvania.vod.mycomponents.MyVideoView.class.getDeclaredField("videoUri");
        f.setAccessible(true);
        Object uri = f.get(com.torvania.vod.mycomponents.MyVideoView.INSTANCE);
        return uri == null ? null : uri.toString();
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * A remote key as the box delivers it: to the focused window, the topmost focusable one
     * (the higher window type above, then the later window), through its view root.
     */
    public void press(int code) throws Exception {
        List<View> roots = global("mViews");
        List<?> params = global("mParams");
        View target = null;
        int top = -1;
        for (int i = 0; i < roots.size(); i++) {
            android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) params.get(i);
            if (roots.get(i).getVisibility() == View.VISIBLE && roots.get(i).isAttachedToWindow()
                    && (lp.flags & android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0 && lp.type >= top) {
                target = roots.get(i);
                top = lp.type;
            }
        }
        if (!target.hasWindowFocus()) {
            target.getViewRootImpl().windowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long now = android.os.SystemClock.uptimeMillis();
        target.getViewRootImpl().dispatchInputEvent(new android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_DOWN, code, 0));
        target.getViewRootImpl().dispatchInputEvent(new android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_UP, code, 0));
        host.run(300);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> global(String name) throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field f = global.getDeclaredField(name);
        f.setAccessible(true);
        return (List<T>) f.get(instance);
    }

    /** Whether the text is shown in any window. */
    public boolean shows(String text) throws Exception {
        return host.screen().contains("\"" + text + "\"");
    }

    public View find(int id) throws Exception {
        List<View> views = shown(id);
        return views.isEmpty() ? null : views.get(0);
    }

    private static List<View> shown(int id) throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> found = new ArrayList<>();
        for (Object root : (List<?>) views.get(instance)) collect((View) root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        if (!view.isShown()) return;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }
}
