/*
 * Abstract sink that receives a message's extra fields as a string-to-string map.
 */
package com.ralnevan.core.cfg;

import java.util.Map;

public abstract class IMessageCallback {
    /**
     * 消息回调接口，日志传递转发过程中可以通过传递回调接口来实现封装
     * 比如转发消息中的消息内容，应用类型等，都可以自己封装，然后交由核心类进行调用
     *
     * @param pExtVal
     */
    public abstract void sendMsg(Map<String, String> pExtVal);
}
