/*
 * Hook that performs the action named by a key, reporting through IMessageCallback.
 */
package com.ralnevan.core.cfg;

/**
 * 自定义方法使用的接口
 * 日志信息读取自定义的监听接口
 */
public interface ICustomAction {
    void doAction(String action_key, IMessageCallback pCallBack);
}
