package app.monitor.storage;

import app.sdk.model.CellInfo2;
import app.sdk.model.ConfigParameter;
import app.sdk.model.Setting;

/**
 * The planner returns DO_NOTHING for every task until isReady returns true.
 */
public interface ConfigStore {
    CellInfo2 getConfig();

    void putLong(String key, long value);

    void putParameter(String key, ConfigParameter parameter);

    void setEnabled(boolean enabled);

    boolean contains(String key);

    long getLong(String key);

    CellInfo2 getDefaultConfig();

    Setting getSetting(String key);

    void commit();

    void reset();

    boolean isReady();

    void load();
}
