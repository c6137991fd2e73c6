package com.ralnevan.common.socket;

import com.ralnevan.common.utils.log.ApmLog;
import com.ralnevan.common.utils.log.logcat.LogStoreFile;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Remote live log: while connected, every piece of log that LogStoreFile collects is sent to the
 * APM server as a text frame {"mac":..,"msg":..}.
 */
public class LogSockect {
    private static volatile LogSockect instance;
    private volatile WebSocketClient mClient;
    private LogStoreFile.onLogListener mLogListener;

    public static LogSockect getInstance() {
        if (instance == null) {
            synchronized (LogSockect.class) {
                if (instance == null) {
                    instance = new LogSockect();
                }
            }
        }
        return instance;
    }

    /** Whether the live log is being sent. */
    public boolean isStratRun() {
        WebSocketClient client = mClient;
        return client != null && client.isOpen();
    }

    /**
     * Opens the socket and hands it the collected log; isRunLog also starts the log collection
     * when it is not running.
     */
    public synchronized void connect(String wsUrl, final String mac, boolean isRunLog) {
        disconnect();
        final WebSocketClient client;
        try {
            client = new WebSocketClient(new URI(wsUrl)) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    ApmLog.d("LogSockect: open " + wsUrl);
                }

                @Override
                public void onMessage(String message) {
                    ApmLog.d("LogSockect: " + message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    ApmLog.d("LogSockect: closed " + code + " " + reason);
                }

                @Override
                public void onError(Exception ex) {
                    ApmLog.e("LogSockect: " + ex.getMessage());
                }
            };
        } catch (URISyntaxException e) {
            ApmLog.e("LogSockect: " + e.getMessage());
            return;
        }
        mClient = client;
        mLogListener = new LogStoreFile.onLogListener() {
            @Override
            public void onLogCallMsg(String msg, double cpu_rate) {
                if (!client.isOpen()) {
                    return;
                }
                try {
                    JSONObject frame = new JSONObject();
                    frame.put("mac", mac);
                    // the collector hands on its whole zero-filled buffer
                    frame.put("msg", msg.replace("\u0000", ""));
                    client.send(frame.toString());
                } catch (Exception e) {
                    ApmLog.e("LogSockect: " + e.getMessage());
                }
            }
        };
        LogStoreFile.getInstance().addLogListener(mLogListener);
        if (isRunLog && !LogStoreFile.getInstance().isLogRun()) {
            LogStoreFile.getInstance().startCollectLog();
        }
        client.connect();
    }

    public synchronized void disconnect() {
        if (mLogListener != null) {
            LogStoreFile.getInstance().removeLogListener(mLogListener);
            mLogListener = null;
        }
        if (mClient != null) {
            mClient.close();
            mClient = null;
        }
    }
}
