/*
 * init reads the connection state once, then registers a receiver whose callbacks feed setStatus.
 * setStatus updates the shared flag and posts a change event. Status changes are only tracked
 * after init has run, and later calls to init do nothing once the receiver exists.
 */
package com.torvania.vod.manager;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torvania.vod.MyApplication;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.eventbusmsg.EventMsgNetwork;
import com.torvania.vod.receiver.NetWorkStatusReceiver;
import com.torvania.vod.utils.log.KLog;

/**
 * 网络状态管理: keeps AppConstants.System.IS_NETWORK_OK and posts EventMsgNetwork(status, oldStatus)
 * on each change (0 no network, 1 network).
 */
public class NetWorkManager {
    private static volatile NetWorkManager mInstance;
    private NetWorkStatusReceiver receiver;
    /**
     * Last known state, 0 or 1. setStatus compares against it so that only real changes post an
     * event.
     */
    private int status = 0;

    public static NetWorkManager getInstance() {
        if (mInstance == null) {
            synchronized (NetWorkManager.class) {
                if (mInstance == null) {
                    mInstance = new NetWorkManager();
                }
            }
        }
        return mInstance;
    }

    public void init() {
        if (receiver != null) {
            return;
        }
        Context context = MyApplication.getInstance();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // The starting value comes straight from the active network, and no event is posted for
        // it; events follow only later changes.
        status = (info != null && info.isConnected()) ? 1 : 0;
        AppConstants.System.IS_NETWORK_OK = status == 1;
        KLog.i("网络状态: status = " + status);
        receiver = new NetWorkStatusReceiver(new NetWorkStatusReceiver.ReOpenNetworkInterface() {
            @Override
            public void reOpen() {
                setStatus(1);
            }

            @Override
            public void netClose() {
                setStatus(0);
            }
        });
        // CONNECTIVITY_ACTION broadcasts reach the receiver, which calls reOpen or netClose.
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private synchronized void setStatus(int newStatus) {
        // The flag is written before the equality check, so it is refreshed even when no event
        // follows. For example, with status 1, netClose sets the flag false, stores 0 and posts
        // EventMsgNetwork(0, 1); a second netClose posts nothing.
        AppConstants.System.IS_NETWORK_OK = newStatus == 1;
        if (newStatus == status) {
            return;
        }
        int oldStatus = status;
        status = newStatus;
        KLog.i("网络状态变化: status = " + newStatus + " oldStatus = " + oldStatus);
        EventBusManager.post(new EventMsgNetwork(newStatus, oldStatus));
    }
}
