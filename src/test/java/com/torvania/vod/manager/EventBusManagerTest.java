/*
 * Checks that events posted on a background thread reach their subscribers on the main looper and
 * switch the page of MyViewManager. post() runs EventBusManager.post on a new thread, waits for it
 * to finish, then idles the main looper so queued delivery happens before the assertion.
 * unregister() takes the activity off the bus and uninitialises MyViewManager so neither carries
 * over into later tests.
 */
package com.torvania.vod.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvania.vod.MainActivity;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.eventbusmsg.EventMsgVoiceCmd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class EventBusManagerTest {
    private MainActivity activity;

    @After
    public void unregister() {
        EventBusManager.unregister(activity);
        MyViewManager.getInstance().uninit();
    }

    @Test
    public void voiceCommandsPostedFromAWorkerThreadSwitchThePage() throws Exception {
        // onCreate only: MainActivity registers itself and MyViewManager, which opens the home page
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // a second registration, as a re-created view does, is ignored instead of throwing
        EventBusManager.register(MyViewManager.getInstance());

        // The assertions fix the page each of these two codes must leave current; the second event
        // carries no VoiceCmd.
        post(new EventMsgVoiceCmd(1800, new EventMsgVoiceCmd.VoiceCmd("selected")));
        assertEquals(PageKeyEnum.PAGE_SELECTED_LIST, MyViewManager.getInstance().getCurPageKey());

        post(new EventMsgVoiceCmd(1799, null));
        assertEquals(PageKeyEnum.PAGE_HOME, MyViewManager.getInstance().getCurPageKey());
    }

    private static void post(final Object event) throws InterruptedException {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                EventBusManager.post(event);
            }
        });
        worker.start();
        // join makes sure the post has finished before the looper is idled; otherwise idling could
        // run before the event is queued.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
