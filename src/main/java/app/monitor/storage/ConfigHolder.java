/*
 * Pairs SDK settings fixed at construction with an app configuration field that callers may
 * replace later.
 */
package app.monitor.storage;

import app.sdk.holder.SdkSettings;
import app.sdk.model.AppInfo;

public final class ConfigHolder {
    public AppInfo configuration;
    public final SdkSettings settings;
    
    public ConfigHolder(SdkSettings sdkSettings) {
        this.settings = sdkSettings;
    }
}
