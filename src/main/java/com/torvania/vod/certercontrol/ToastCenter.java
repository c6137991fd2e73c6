/*
 * Shows text messages through one shared Toast, long and centred. Callers on any thread post an
 * EventBusMsg carrying the text through EventBusManager. getEventBus receives it on the main
 * thread, then updates and shows the shared Toast. init must run first, to register this object
 * with the bus and create the Toast; until then, posted messages are not received here.
 */
package com.torvania.vod.certercontrol;

import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torvania.vod.MyApplication;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.manager.EventBusManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ToastCenter {
    private static ToastCenter INSTANCE = new ToastCenter();
    /**
     * One Toast is reused, so a new message replaces the text currently shown instead of queuing
     * another toast.
     */
    private Toast showToast;

    public static ToastCenter getInstance() {
        return INSTANCE;
    }

    public void init() {
        EventBusManager.register(this);
        if (showToast == null) {
            showToast = Toast.makeText(MyApplication.getInstance(), "", Toast.LENGTH_LONG);
        }
        // When the Toast has a view, its first child is treated as the message TextView and set to
        // text size 25. A null view or null child skips this.
        ViewGroup rootView = (ViewGroup) showToast.getView();
        if (rootView != null) {
            TextView messageTextView = (TextView) rootView.getChildAt(0);
            if (messageTextView != null) {
                messageTextView.setTextSize(25);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMsg message) {
        // 1026 is the code that sendToastEvent also uses; any other code is ignored. obj is cast
        // to CharSequence, and both senders put in a String.
        switch (message.what) {
            case 1026:
                if (showToast != null) {
                    showToast.setDuration(Toast.LENGTH_LONG);
                    showToast.setGravity(Gravity.CENTER, 0, 0);
                    showToast.setText((CharSequence) message.obj);
                    showToast.show();
                }
                break;
        }
    }

    public void sendToastEvent(String cmd) {
        EventBusMsg eventBusMsg = new EventBusMsg();
        eventBusMsg.what = 1026;
        eventBusMsg.obj = cmd;
        EventBusManager.post(eventBusMsg);
    }

    /**
     * The string resource is resolved when the message is sent, using the application's resources.
     */
    public void sendToastEvent(@StringRes int stringId) {
        EventBusMsg eventBusMsg = new EventBusMsg();
        eventBusMsg.what = 1026;
        eventBusMsg.obj = MyApplication.getInstance().getResources().getString(stringId);
        EventBusManager.post(eventBusMsg);
    }
}
