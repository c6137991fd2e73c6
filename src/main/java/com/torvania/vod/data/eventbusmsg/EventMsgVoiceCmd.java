/*
 * Wraps a voice command for the event bus. The base EventBusMsg holds what and obj, and VoiceCmd
 * is an immutable pair of strings.
 */
package com.torvania.vod.data.eventbusmsg;

/**
 * 语音命令消息: what is the command code, obj is null, an index (Integer) or a VoiceCmd.
 */
public class EventMsgVoiceCmd extends EventBusMsg {

    public EventMsgVoiceCmd(int _what, Object _obj) {
        super(_what, _obj);
    }

    /**
     * A voice command's code (page, item, action) and its optional value.
     */
    public static class VoiceCmd {
        private String code;
        private String value;

        /**
         * The one-argument form stores an empty string as value. Only this form guarantees a
         * non-null value; the two-argument form keeps whatever it is given.
         */
        public VoiceCmd(String code) {
            this(code, "");
        }

        public VoiceCmd(String code, String value) {
            this.code = code;
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public String getValue() {
            return value;
        }
    }
}
