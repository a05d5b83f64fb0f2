/*
 * Stores and reads the user's data-collection consent as one boolean in SharedPreferences under a
 * fixed key.
 */
package monitor;

import android.content.SharedPreferences;


public final class ConsentStore implements app.monitor.storage.ConsentStore {

  static final String PREF_CONSENT_KEY = "userHasConsentedToDatcollection";

  public final SharedPreferences preferences;

  public ConsentStore(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  /** Whether the user has given consent. */
  @Override
  public boolean hasConsent() {
    return preferences.getBoolean(PREF_CONSENT_KEY, false);
  }

  @Override
  public void setConsent(boolean hasConsent) {
    // apply() updates the in-memory value at once and writes to disk in the background, so a
    // following hasConsent() already sees the new value.
    preferences.edit().putBoolean(PREF_CONSENT_KEY, hasConsent).apply();
  }
}
