/*
 * Receives each captured PCM chunk together with its count of valid bytes.
 */
package com.torvania.vod.record;

public interface AudioRecordListener {
    public void receiveData(byte[] data, int size);
}
