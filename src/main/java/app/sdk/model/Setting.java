package app.sdk.model;

/**
 * One stored setting of the config store.
 */
public final class Setting {
    public final String key;
    public final String value;

    public Setting(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
