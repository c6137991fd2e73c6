/*
 * Holds the head string that marks one kind of socket packet.
 */
package com.torvania.vod.socket;

/**
 * One kind of socket message, told apart by the head its packets start with.
 */
public class MessageType {
    String messageHead;
}
