package com.torvania.vod.interfaces;

/**
 * Web socket of club listener.
 *
 * @param <T> the type parameter
 */
public interface MyWebSocketListener<T> {
    /**
     * On connect.
     */
    void onConnect();

    /**
     * On disconnect.
     *
     * @param code the code
     */
    void onDisconnect(int code);

    /**
     * On receive data.
     *
     * @param msg the message
     */
    void onReceiveData(String msg);
}
