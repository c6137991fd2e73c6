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
import com.torvania.vod.manager.WechatWebSocketManager;
import com.torvania.vod.view.dialog.MyToast;
import com.torvania.vod.view.fragment.floatsreen.FloatVideoWindow;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * MainActivity of a test, started as the launcher starts it, with the cloud stand-in behind it
 * (store 1001 of its catalogue, as config.ini would give). close() undoes what MainActivity's
 * onDestroy undoes, without ending the process, and forgets the room and the singletons bound to
 * this activity, so that the next test starts afresh.
 */
public final class AppHost {
    public final MainActivity activity;

    private AppHost(MainActivity activity) {
        this.activity = activity;
    }

    public static AppHost start() throws Exception {
        return start("1001");
    }

    public static AppHost start(String storeId) throws Exception {
        StandIn.start();
        AppConstants.System.STORE_ID = storeId;
        AppConstants.System.MAC_ADDRESS = "02:00:00:00:00:01";
        return new AppHost(Robolectric.buildActivity(MainActivity.class).setup().get());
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

    /** Clicks a view of the screen as the remote's OK key does, and lets the app answer. */
    public void click(int id) throws Exception {
        View view = find(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on screen");
        }
        view.performClick();
        run(800);
    }

    /** The shown view with this id in any window, or null. */
    public View find(int id) throws Exception {
        for (View root : roots()) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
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
        forget(EventBus.class, "defaultInstance");
    }

    private static void forget(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
