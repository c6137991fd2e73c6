package com.torvania.vod.socket;

import java.util.ArrayList;
import java.util.Arrays;

public class MessageProcss {

    ArrayList<MessageType> MessageTypeList;

    public MessageProcss(){
        MessageTypeList = new ArrayList<>();
    }


    synchronized void addTypeList(MessageType type){
        MessageTypeList.add(type);
    }

    // Returns the first registered type whose head matches the start of the data
    MessageType dispatchTask(byte[] data){
        // The head length is taken from its default-charset bytes, so heads are compared as raw
        // bytes, not as characters.
        byte[] temp;
        synchronized (this){
            // Types are tried in the order they were added, and the first match wins, so a head
            // that is a prefix of another head must be registered after it.
            for(MessageType messageType:MessageTypeList){
                temp = messageType.messageHead.getBytes();
                byte[] buf = new byte[temp.length];
                // If data is shorter than a registered head, that type is skipped.
                if (data.length < buf.length) {
                    continue;
                }
                System.arraycopy(data,0, buf, 0, buf.length);
                if (Arrays.equals(temp, buf)) {
                    return messageType;
                }
            }
        }
        return null;
    }


}
