package com.cydenia.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A developer's parameter map as a JSON value for the core script.
 */
public final class ParamEncoder {

    private ParamEncoder() {
    }

    public static JSONObject encode(HashMap<String, Object> params) {
        // A null map encodes as an empty object.
        return (JSONObject) toJson(params == null ? new HashMap<String, Object>() : params);
    }

    private static Object toJson(Object value) {
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    // Keys pass through String.valueOf, so a null key becomes "null". A value put
                    // rejects, such as NaN, drops only that entry.
                    json.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                } catch (Exception e) {
                }
            }
            return json;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                // Nested maps and collections become nested objects and arrays at any depth.
                array.put(toJson(item));
            }
            return array;
        }
        // Everything else goes through JSONObject.wrap, which turns null into JSONObject.NULL.
        return JSONObject.wrap(value);
    }
}
