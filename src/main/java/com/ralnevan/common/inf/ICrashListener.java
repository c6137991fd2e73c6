/*
 * Defines a callback that receives an ANR report as a string.
 */
package com.ralnevan.common.inf;

/**
 * 异常监听
 */
public interface ICrashListener {
   void onANR(String anr);
}
