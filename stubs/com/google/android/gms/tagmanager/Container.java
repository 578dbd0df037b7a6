/*
 * Stand-in for a Tag Manager container: typed reads of the values of a JSON object, with the Tag
 * Manager defaults (false, 0, "") for a key it lacks. Its values are plain and name no
 * function-call macro, so a macro registered on it is never called. setValue is for tests only,
 * as a newer container from the server would change a value.
 */
package com.google.android.gms.tagmanager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class Container {

    public interface FunctionCallMacroCallback {
        Object getValue(String functionName, Map<String, Object> parameters);
    }

    private final JSONObject values;

    Container(String json) throws JSONException {
        this.values = new JSONObject(json);
    }

    public boolean getBoolean(String key) {
        return values.optBoolean(key, false);
    }

    public long getLong(String key) {
        return values.optLong(key, 0);
    }

    public String getString(String key) {
        return values.optString(key, "");
    }

    public void registerFunctionCallMacroCallback(String functionName, FunctionCallMacroCallback callback) {
    }

    public void setValue(String key, Object value) {
        try {
            values.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
