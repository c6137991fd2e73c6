/*
 * Keeps one WebSocket client connected to a URL that a callback supplies, and reconnects after a
 * close or when pings go unanswered. create() stores the URL source and headers, starts a
 * background RetryConnectThread and builds a main-looper Handler. The thread opens a client
 * whenever none exists, and sends a ping when nothing has been sent for two seconds. A close, or
 * more than three unanswered pings, posts a reconnect message; handleReconnect then closes the
 * client and sets it to null, so the thread connects again on a later pass.
 */
package com.torvania.vod.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.torvania.vod.interfaces.MyWebSocketListener;
import com.torvania.vod.utils.log.KLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

//
// socket通用类
//

public class MyWebSocketCommom{
    /**
     * Compared with mConnServerLastTimeStamp using a strict greater-than. With an attempt at t=0
     * and the thread waking about once a second, the next attempt comes near t=6000.
     */
    private final static int WEBSOCKET_TIME_OUT = 5000; //断开后重连间隔

    private final static int HandlerMessage_Reconnect = 1;
    private WebSocketClient mWebSocketClient;
    /**
     * Pings sent since the last sign of life. It is reset to 0 by open, pong, any message, close
     * and handleReconnect, and a value above 3 triggers a reconnect.
     */
    private long mPingCount=0;
    private long mReceiveLastMessageTimeStamp = 0;
    private long mSendLastMessageTimeStamp = 0;
    /**
     * Time of the last connect() call. It starts at 0, so the first pass of the thread connects at
     * once.
     */
    private long mConnServerLastTimeStamp = 0;
    /**
     * Keeps the retry loop running, and lets onClose post a reconnect only while it is true.
     */
    private boolean mRun = true;
    /**
     * create() replaces the thread once it has ended and leaves a running thread as it is.
     */
    private RetryConnectThread reConnectThread = new RetryConnectThread();
    private Handler mHandler = null;
    /**
     * Runs sends and pings one at a time, in the order they were submitted, off the caller's
     * thread.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private MyWebSocketListener mListener = null;

    Map<String, String> mWsHeader = null;

    IUrlCreate mgetUrl = null;

    public static interface IUrlCreate{
        public String getUrl();
    }

    /**
     * Always returns true. Each call replaces the Handler and the URL source, and sets mRun true
     * again, so a thread still running after destroy() carries on.
     */
    public synchronized boolean create(IUrlCreate urlCreate, Map<String, String> wsHeader){
        mgetUrl = urlCreate;
        mRun = true;
        mWsHeader = wsHeader;

        //启动检测
        if(reConnectThread == null || reConnectThread.getState() == Thread.State.TERMINATED){
            reConnectThread = new RetryConnectThread();
        }
        if(reConnectThread.getState() == Thread.State.NEW){
            reConnectThread.start();
        }

        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case HandlerMessage_Reconnect:
                        handleReconnect();
                        break;
                }
            }
        };

        return true;
    }

    public void setListener(MyWebSocketListener listener){
        mListener = listener;
    }

    /**
     * mRun is set false before handleReconnect, so the onClose that the close triggers does not
     * post another reconnect. The interrupt wakes the thread from its sleep, and the loop then
     * exits on its next check.
     */
    public void destroy(){
        mRun = false;
        if(reConnectThread!= null){
            try{
                reConnectThread.interrupt();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        handleReconnect();

        if(mHandler != null){
            try {
                mHandler.removeCallbacksAndMessages(null);
            }
            finally {
                mHandler = null;
            }
        }
    }

    /**
     * Does nothing while an open client exists, while no URL source is set, or while the URL is
     * empty. connect() returns without waiting for the handshake; onOpen reports the result later.
     */
    private synchronized void wsStart() {
        if(mWebSocketClient != null && mWebSocketClient.isOpen()){
            return;
        }
        try {
            if(mgetUrl == null){
                return;
            }
            String strUrl = mgetUrl.getUrl();
            if(TextUtils.isEmpty(strUrl)){
                return;
            }

            mWebSocketClient = new WebSocketClient(new URI(strUrl), mWsHeader) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    mPingCount = 0;
                    if (mListener != null) {
                        mListener.onConnect();
                    }
                }

                @Override
                public void onWebsocketPong(WebSocket conn, Framedata f) {
                    mReceiveLastMessageTimeStamp = System.currentTimeMillis();
                    mPingCount = 0;
                }

                @Override
                public void onMessage(String message) {
                    mReceiveLastMessageTimeStamp = System.currentTimeMillis();
                    mPingCount = 0;
                    if (mListener != null) {
                        mListener.onReceiveData(message);
                    }

                }

                @Override
                public void onMessage(ByteBuffer bytes) {
                    mReceiveLastMessageTimeStamp = System.currentTimeMillis();
                    mPingCount = 0;
                    // Binary frames are decoded as UTF-8, so the listener gets a String for both
                    // kinds of frame.
                    String recv = Charset.forName("utf-8").decode(bytes).toString();
                    if (mListener != null) {
                        mListener.onReceiveData(recv);
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    mPingCount = 0;
                    // The message goes through the main looper, so handleReconnect runs on the
                    // main thread, not on the socket thread.
                    if (mHandler != null && mRun) {
                        mHandler.sendEmptyMessage(HandlerMessage_Reconnect);
                    }
                    if (mListener != null) {
                        mListener.onDisconnect(code);
                    }
                }

                @Override
                public void onError(Exception ex) {

                }
            };
            mWebSocketClient.connect();
            mConnServerLastTimeStamp = System.currentTimeMillis();
        } catch (URISyntaxException e) {
            KLog.e("start: error = " + e.getMessage());
        }
    }

    public synchronized void sendText(final String message) {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
                    try {
                        // send(byte[]) sends a binary frame, even though the payload is text.
                        mWebSocketClient.send(message.getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mSendLastMessageTimeStamp = System.currentTimeMillis();
                } else {
                    KLog.e("sendText: err client null");
                }
            }
        });
    }

    public synchronized void sendPing() {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Counted and timestamped even when the client is not open. Because the timestamp
                // moves forward, the loop waits more than two seconds before the next ping; with
                // no reply, about four pings, roughly twelve seconds, push the count past 3.
                mPingCount++;
                mSendLastMessageTimeStamp = System.currentTimeMillis();
                if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
                    try {
                        mWebSocketClient.sendPing();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private class RetryConnectThread extends Thread{
        public void run(){
            while (mRun)
            {
                long curtime = System.currentTimeMillis();
                // With no client, the thread either tries to connect or just waits. Both branches
                // sleep one second and skip the ping check below.
                if(mWebSocketClient == null){
                    if((curtime - mConnServerLastTimeStamp) > WEBSOCKET_TIME_OUT) {
                        wsStart();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    else{
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                }

                // sendText also updates this timestamp, so regular outgoing traffic holds pings
                // back.
                long dt_last_send = curtime - mSendLastMessageTimeStamp;
                if(dt_last_send > 2000){
                    sendPing();
                }

                // This can post again on every pass until the main thread runs handleReconnect and
                // resets the count.
                if(mPingCount > 3){
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(HandlerMessage_Reconnect);
                    }
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The null assignment sits in finally, so a failing close still clears the client. The retry
     * thread reconnects once WEBSOCKET_TIME_OUT has passed since the last attempt.
     */
    private synchronized void handleReconnect(){
        try{
            if(mWebSocketClient != null){
                mWebSocketClient.close();
            }
        }
        catch (Exception e){
            KLog.e("websocket reconnect error:"+e.getMessage());
        }
        finally {
            mWebSocketClient = null;
            mPingCount = 0;
        }

    }
}
