package com.torvania.vod.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvania.vod.MainActivity;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.QrcodeManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.manager.WechatLoginManager;
import com.torvania.vod.manager.WechatWebSocketManager;
import com.torvania.vod.view.dialog.MyToast;
import com.torvania.vod.view.fragment.floatsreen.FloatVideoWindow;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * MainActivity of a test, built straight (not through the launcher, see AppHost), with the cloud
 * stand-in behind it
 * (store 1001 of its catalogue, as config.ini would give). close() undoes what MainActivity's
 * onDestroy undoes, without ending the process, and forgets the room and the singletons bound to
 * this activity, so that the next test starts afresh.
 */
public final class CloudHost {
    public final MainActivity activity;

    private CloudHost(MainActivity activity) {
        this.activity = activity;
    }

    public static CloudHost start() throws Exception {
        return start("1001");
    }

    public static CloudHost start(String storeId) throws Exception {
        StandIn.start();
        AppConstants.System.STORE_ID = storeId;
        AppConstants.System.MAC_ADDRESS = "02:00:00:00:00:01";
        return new CloudHost(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Lets the app's timers, callbacks and threads run for ms milliseconds. */
    public void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until the condition holds, at most timeoutMs; answers the condition. */
    public boolean until(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        for (long t = 0; t < timeoutMs && !condition.getAsBoolean(); t += 100) {
            run(100);
        }
        return condition.getAsBoolean();
    }

    /** Runs the app until the text is on screen, at most 10 s; answers whether it is. */
    public boolean shows(String text) throws Exception {
        until(() -> {
            try {
                return screen().contains(text);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000);
        return screen().contains(text);
    }

    /** Clicks a view of the screen as the remote's OK key does, and lets the app answer. */
    public void click(int id) throws Exception {
        View view = find(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on screen");
        }
        performClick(view);
    }

    /**
     * The remote moves the focus to the view, then OK clicks it. The app drops a click that comes
     * less than 500 ms (of the wall clock) after the last one.
     */
    private void performClick(View view) throws InterruptedException {
        view.requestFocus();
        run(100);
        Thread.sleep(550);
        view.performClick();
        run(800);
    }

    /** Clicks the shown text, through the first clickable view that holds it. */
    public void clickText(String text) throws Exception {
        View view = null;
        for (View root : roots()) {
            view = view != null ? view : findText(root, text);
        }
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" to click on screen:\n" + screen());
        }
        performClick(view);
    }

    private static View findText(View view, String text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The song names of the list page on screen, in order (rows "1 name" ... "8 name"). */
    public List<String> songNames() throws Exception {
        List<String> names = new ArrayList<>();
        for (String line : screen().split("\n")) {
            if (line.matches("[1-8] [^/].*")) {
                names.add(line.substring(2));
            }
        }
        return names;
    }

    /** The shown view with this id in any window, or null. */
    public View find(int id) throws Exception {
        for (View root : roots()) {
            View view = find(root, id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View find(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text on the screen: every shown text of every window, one per line. */
    public String screen() throws Exception {
        StringBuilder out = new StringBuilder();
        for (View root : roots()) {
            collect(root, out);
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<View> roots() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return (List<View>) views.get(instance);
    }

    public void close() throws Exception {
        WechatWebSocketManager.getInstance().closeWebSocket();
        EventBusManager.unregister(activity);
        FloatVideoWindow.unInstance();
        ResManager.unInstance();
        MyViewManager.getInstance().uninit();
        ServerManager.ROOM_ID = "";
        ServerManager.PARTY_ID = "";
        forget(ServerManager.class, "mInstance");
        forget(WechatWebSocketManager.class, "instance");
        forget(MyToast.class, "mInstance");
        forget(QrcodeManager.class, "mInstance");
        forget(WechatLoginManager.class, "mInstance");
        forget(EventBus.class, "defaultInstance");
    }

    private static void forget(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
