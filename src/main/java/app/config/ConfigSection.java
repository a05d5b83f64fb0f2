/*
 * Wraps one JSON object and reads values by name. When a key is missing or has the wrong type, it
 * returns the caller's fallback or an empty object or array instead of throwing.
 */
package app.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigSection {

    public JSONObject json;

    public ConfigSection(JSONObject json) {
        this.json = json;
    }

    public String getString(String name, String failValue) {
        try {
            return json.getString(name);
        } catch (JSONException ignored) {
            return failValue;
        }
    }

    public JSONObject getObject(String name) {
        try {
            return json.getJSONObject(name);
        } catch (JSONException ignored) {
            // A fresh empty object lets callers chain getJSONObject, which then throws for the
            // missing child.
            return new JSONObject();
        }
    }

    public boolean getBoolean(String name, boolean failValue) {
        try {
            return json.getBoolean(name);
        } catch (Exception ignored) {
            return failValue;
        }
    }

    public JSONArray getArray(String name) {
        try {
            return json.getJSONArray(name);
        } catch (JSONException ignored) {
            return new JSONArray();
        }
    }
}
