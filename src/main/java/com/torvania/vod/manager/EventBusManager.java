/*
 * Every method works on the same default bus, so subscribers and posts from anywhere in the app
 * meet there.
 */
package com.torvania.vod.manager;

import org.greenrobot.eventbus.EventBus;

/**
 * 事件总线: the app's one place to register, unregister and post on the default EventBus.
 * Registering or unregistering twice is ignored; post may be called from any thread.
 */
public class EventBusManager {

    public static void register(Object subscriber) {
        // EventBus itself throws when the same object registers a second time, and this check
        // avoids that.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
