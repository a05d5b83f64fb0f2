/*
 * Groups the context, the SDK lifecycle manager and the preferences manager in final public
 * fields, set once in the constructor, with no behaviour of its own.
 */
package meteor.test.and.grade.internet.connection.speed.config;

import android.content.Context;

import app.sdk.lifecycle.SdkLifecycleManager;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

/**
 * Holds what the app's config needs: the context, the SDK lifecycle and the preferences.
 */
public final class ConfigManager {
    public final Context context;
    public final SdkLifecycleManager sdkLifecycleManager;
    public final PreferencesManager preferencesManager;

    public ConfigManager(Context context, SdkLifecycleManager sdkLifecycleManager,
                         PreferencesManager preferencesManager) {
        this.context = context;
        this.sdkLifecycleManager = sdkLifecycleManager;
        this.preferencesManager = preferencesManager;
    }
}
