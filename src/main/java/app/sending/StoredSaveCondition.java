/*
 * One shared instance reports that a save is due exactly when StoredSaveRunner's static queue is
 * non-empty.
 */
package app.sending;

import app.config.RemoteConfig;

/**
 * Whether stored results are due to be saved: they are as soon as there are any.
 */
public final class StoredSaveCondition {

  public static final class SingletonHolder {
    public static final StoredSaveCondition INSTANCE = new StoredSaveCondition();
  }

  /** The remote config of the last check. */
  public RemoteConfig config;

  public boolean isMet() {
    return !StoredSaveRunner.stored.isEmpty();
  }
}
