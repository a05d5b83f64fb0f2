/*
 * Stores configuration values, parameters and settings under string keys, alongside a current and
 * a default API config.
 */
package app.monitor.storage;

import app.sdk.model.ApiConfig;
import app.sdk.model.ConfigParameter;
import app.sdk.model.Setting;

public interface ConfigStore {
    ApiConfig getConfig();

    void putLong(String key, long value);

    void putParameter(String key, ConfigParameter parameter);

    void setEnabled(boolean enabled);

    boolean contains(String key);

    long getLong(String key);

    ApiConfig getDefaultConfig();

    Setting getSetting(String key);

    void commit();

    void reset();

    /**
     * ExecutionPlanner returns DO_NOTHING for every task while this is false.
     */
    boolean isReady();

    void load();
}
