/*
 * Persists two ApiConfig snapshots as JSON strings in the private preferences file
 * "sdk_config_store", next to long values, an enabled flag and any other raw keys. putParameter
 * writes a config under its key plus "_config". read parses it again on every getConfig or
 * getDefaultConfig call, with nothing cached in memory. The ready flag lives only in this
 * instance: load sets it, reset clears it, and a new instance starts not ready.
 */
package app.monitor.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.sdk.json.ConfigJsonMapper;
import app.sdk.model.ApiConfig;
import app.sdk.model.ConfigParameter;
import app.sdk.model.ConfigResult;
import app.sdk.model.Setting;

/**
 * Keeps the front ("front") and back ("back") configs as JSON in SharedPreferences, with the
 * times and flags stored beside them.
 */
public final class PreferencesConfigStore implements ConfigStore {
    /**
     * Used as key prefixes, so the front config is stored as "front_config" and the back config as
     * "back_config".
     */
    static final String FRONT = "front";
    static final String BACK = "back";
    private static final String ENABLED = "sdk_enabled";

    private final SharedPreferences preferences;
    private final ConfigJsonMapper mapper;
    private boolean ready;

    public PreferencesConfigStore(Context context, ConfigJsonMapper mapper) {
        this.preferences = context.getSharedPreferences("sdk_config_store", Context.MODE_PRIVATE);
        this.mapper = mapper;
    }

    private ApiConfig read(String key) {
        // A missing entry and JSON that the mapper does not parse to Success both come back as
        // null, so callers cannot tell them apart.
        final String json = preferences.getString(key + "_config", null);
        if (json == null) {
            return null;
        }
        final ConfigResult result = mapper.parse(json);
        return result instanceof ConfigResult.Success ? ((ConfigResult.Success) result).getConfig() : null;
    }

    @Override
    public ApiConfig getConfig() {
        return read(FRONT);
    }

    @Override
    public ApiConfig getDefaultConfig() {
        return read(BACK);
    }

    @Override
    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    @Override
    public long getLong(String key) {
        // A key that was never written reads as 0.
        return preferences.getLong(key, 0L);
    }

    @Override
    public void putParameter(String key, ConfigParameter parameter) {
        if (parameter instanceof ConfigResult.Success) {
            // Only a Success is written, under key plus "_config"; any other parameter leaves the
            // previously stored JSON in place.
            preferences.edit().putString(key + "_config",
                    mapper.toJson(((ConfigResult.Success) parameter).getConfig())).apply();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        preferences.edit().putBoolean(ENABLED, enabled).apply();
    }

    /** Whether the SDK is enabled; it starts disabled. */
    public boolean isEnabled() {
        return preferences.getBoolean(ENABLED, false);
    }

    @Override
    public boolean contains(String key) {
        // The key is checked exactly as given, so contains("front") does not see the stored
        // "front_config".
        return preferences.contains(key);
    }

    @Override
    public Setting getSetting(String key) {
        // Any stored type becomes text through String.valueOf, so a long 5 gives "5" and a boolean
        // gives "true".
        return contains(key) ? new Setting(key, String.valueOf(preferences.getAll().get(key))) : null;
    }

    /** Writes pending changes to storage before the caller reads again. */
    @Override
    public void commit() {
        preferences.edit().commit();
    }

    /** Marks the store as not loaded, so the planner waits until load runs again. */
    @Override
    public void reset() {
        ready = false;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void load() {
        // Only flips the flag; the configs themselves are read from preferences on each get.
        ready = true;
    }
}
