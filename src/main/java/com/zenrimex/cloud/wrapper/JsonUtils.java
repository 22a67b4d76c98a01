package com.zenrimex.cloud.wrapper;

import android.text.TextUtils;

import com.zenrimex.cloud.JCLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON helpers for the text columns of the cloud database and the merge-forward and reply bodies.
 */
class JsonUtils {

    private static final String TAG = "JsonUtils";

    /**
     * A null list is stored as null, so it reads back as null.
     */
    static String listToJsonString(List<String> list) {
        // A null list stays null rather than becoming "[]", so after a round trip a missing list
        // and an empty list remain distinct.
        if (list == null) {
            return null;
        }
        return new JSONArray(list).toString();
    }

    static List<String> jsonArrayToList(String json) {
        // Null or empty text reads back as null, the same as a stored null list.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // optString gives an element that is not a string as its text, e.g. 3 becomes "3".
                list.add(array.optString(i));
            }
            return list;
        } catch (JSONException e) {
            JCLog.error(TAG, "jsonArrayToList %s", e.getMessage());
            return null;
        }
    }

    /**
     * Nested objects become maps and nested arrays become lists; an empty map for text that is no
     * JSON object, as JCReplyMessageData reads the result without a null check.
     */
    static Map<String, Object> jsonObjectToMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        }
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            JCLog.error(TAG, "jsonObjectToMap %s", e.getMessage());
            return new HashMap<>();
        }
    }

    /**
     * Recurses through toValue, so the result holds only maps, lists and plain JSON values, never
     * JSONObject or JSONArray.
     */
    private static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null, so a JSON null reads back as a null entry rather than
        // as the sentinel object.
        return value == JSONObject.NULL ? null : value;
    }
}
