/*
 * Recursively converts an org.json object tree into ConfigResult wrappers whose maps hold plain
 * Java values and lists. toMap creates the root wrapper first and passes it down through
 * convertValue, which dispatches on the value type. Every nested object wrapper receives that same
 * root, not the wrapper of its enclosing object. JSON nulls are dropped from maps and lists
 * instead of being stored.
 */
package com.lanmelix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JsonConverter {
    /**
     * NullPointerException and JSONException propagate to the caller; any other Throwable during
     * conversion makes the method return null instead of a partial result.
     */
    static ConfigResult toMap(JSONObject object) {
        try {
            ConfigResult map = null;
            try {
                Map<String, Object> values = new HashMap<>();
                // Built before the loop so that nested conversions can be handed this root; keys
                // are added to values afterwards.
                map = new ConfigResult(values, null);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = convertValue(object.get(key), map);
                    if (null != value) {
                        values.put(key, value);
                    }
                }
            } catch (NullPointerException e) {
                throw e;
            } catch (JSONException e) {
                throw e;
            } catch (Throwable e) {
                map = null;
            }
            return map;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private static Object convertValue(Object value, ConfigResult result) {
        // A java.util.Map is wrapped as is, without converting its entries, while a JSONObject is
        // copied key by key.
        if (value instanceof Map) {
            return new ConfigResult((Map<String, Object>) value, result);
        } else if (value instanceof JSONObject) {
            return convertObject((JSONObject) value, result);
        } else if (value instanceof List) {
            return convertList((List) value, result);
        } else if (value instanceof JSONArray) {
            return convertArray((JSONArray) value, result);
        } else if (value.equals(JSONObject.NULL)) {
            return null;
        } else {
            return value;
        }
    }

    /**
     * Checked JSONExceptions from get are rethrown undeclared; the capacity is only a size hint,
     * since dropped nulls can leave the list shorter.
     */
    private static List convertArray(JSONArray jsonArray, ConfigResult result) {
        try {
            List list = new ArrayList(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                Object object = convertValue(jsonArray.get(i), result);
                if (null != object) {
                    list.add(object);
                }
            }
            return list;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Handles Java lists found in the tree, converting each element and skipping nulls the same
     * way as JSON arrays.
     */
    private static List convertList(List list, ConfigResult result) {
        List arrayList = new ArrayList(list.size());
        for (int i = 0; i < list.size(); i++) {
            Object object = convertValue(list.get(i), result);
            if (null != object) {
                arrayList.add(object);
            }
        }
        return arrayList;
    }


    private static ConfigResult convertObject(JSONObject value, ConfigResult result) {
        try {
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = value.keys();
            Object newValue;
            while (keys.hasNext()) {
                String key = keys.next();
                newValue = convertValue(value.get(key), result);
                if (null != newValue) {
                    map.put(key, newValue);
                }
            }
            // Passes the root handed down from toMap, not a new parent, so all nesting levels
            // share the same second argument.
            return new ConfigResult(map, result);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Lets checked exceptions pass through methods that do not declare them; the return type
     * exists only so callers can write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
