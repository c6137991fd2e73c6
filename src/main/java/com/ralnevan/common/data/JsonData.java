/*
 * Wraps a JSONObject so that reading any server reply never throws or returns null. The
 * constructor replaces unparsable text with an empty object. The getters fall back to "", 0,
 * false, an empty array or an empty section. InfoApi reads reply codes and settings through it.
 */
package com.ralnevan.common.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Lenient reader of one JSON object: bad or empty text gives an empty object, and a missing key
 * gives "", 0, false, an empty array or an empty section, never null.
 */
public class JsonData {
    protected final JSONObject json;

    public JsonData(String text) {
        // Text that is not a single JSON object, such as null, "" or a JSON array, makes parse
        // fail and gives an empty object.
        this(parse(text));
    }

    protected JsonData(JSONObject object) {
        json = object != null ? object : new JSONObject();
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * JSON null counts as a missing key.
     */
    private Object opt(String key) {
        Object value = json.opt(key);
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * Unlike the getters, hasKey counts a key whose value is JSON null. getValueString then
     * returns "" for it.
     */
    public boolean hasKey(String key) {
        return json.has(key);
    }

    public String getValueString(String key) {
        Object value = opt(key);
        return value == null ? "" : value.toString();
    }

    public int getValueInt(String key) {
        // optInt converts numbers and numeric strings: "0" gives 0 and 1.9 gives 1. A missing key
        // or text that is not a number gives 0.
        return json.optInt(key, 0);
    }

    public long getValueLong(String key) {
        return json.optLong(key, 0);
    }

    public boolean getValueBoolean(String key) {
        return json.optBoolean(key, false);
    }

    /**
     * Each element as text; an object or array element as its JSON text.
     */
    public String[] getValueStringArray(String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return new String[0];
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            Object value = array.opt(i);
            values[i] = (value == null || value == JSONObject.NULL) ? "" : value.toString();
        }
        return values;
    }

    public JsonData getSection(String key) {
        // A missing key or a non-object value gives an empty section, so chained getSection calls
        // never give null.
        return new JsonData(json.optJSONObject(key));
    }

    /**
     * All entries of this object; a JSON null becomes null, an object or array stays as org.json.
     */
    public Map<String, Object> getValues() {
        // HashMap does not keep the JSON key order.
        Map<String, Object> values = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            values.put(key, opt(key));
        }
        return values;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
