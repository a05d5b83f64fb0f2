/*
 * Reads SDK settings by key through one shared instance, building a new SdkSettings on the
 * application context for each read, so nothing is cached.
 */
package app.storage;

import app.core.identity.ClientIdentity;
import app.sdk.holder.SdkSettings;

/**
 * The current SDK's view of the SDK settings.
 */
public final class Preferences {

  public static final class SingletonHolder {
    public static final Preferences INSTANCE = new Preferences();
  }

  /** The setting, empty when unset. */
  public String getString(String key) {
    return new SdkSettings(ClientIdentity.appContext).getString(key, "");
  }
}
