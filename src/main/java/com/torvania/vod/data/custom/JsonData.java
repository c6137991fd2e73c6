package com.torvania.vod.data.custom;

import org.json.JSONObject;

/**
 * The app's JSON reader; the work is done by the APM module's JsonData. getSection gives a
 * Section, itself a JsonData over the nested object.
 */
public class JsonData extends com.ralnevan.common.data.JsonData {

    public JsonData(String text) {
        super(text);
    }

    protected JsonData(JSONObject object) {
        super(object);
    }

    /**
     * Overridden so nested objects come back as this app's Section type rather than the base type.
     */
    @Override
    public Section getSection(String key) {
        // optJSONObject gives null when the key is missing or its value is not an object, and that
        // null is passed on to the base constructor.
        return new Section(json.optJSONObject(key));
    }

    public static class Section extends JsonData {
        protected Section(JSONObject object) {
            super(object);
        }
    }
}
