/*
 * Both config values live in a private SharedPreferences file, and every access looks that file up
 * again through the shared application context. Reads made before the context is set give 0 or an
 * empty hash, and saves made then are dropped. The location parameters are fixed values.
 */
package app.tools;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.identity.ClientIdentity;

/**
 * The current SDK's stored state: when its remote config was stored and that config's hash.
 * Nothing is stored before the SDK has its application context.
 */
public class SdkState {

  public static final class Holder {
    public static final SdkState instance = new SdkState();
  }

  /** How the fused location provider is asked for updates. */
  public static final class LocationParameters {
    public final long intervalMillis;
    public final float minDistanceMeters;

    public LocationParameters(long intervalMillis, float minDistanceMeters) {
      this.intervalMillis = intervalMillis;
      this.minDistanceMeters = minDistanceMeters;
    }
  }

  private static final String CONFIG_TIMESTAMP = "config_timestamp";
  private static final String CONFIG_HASH = "config_hash";

  private SharedPreferences preferences() {
    Context context = ClientIdentity.appContext;
    // Null until the application context is set; every caller checks for it.
    return context == null ? null : context.getSharedPreferences("current_sdk", Context.MODE_PRIVATE);
  }

  /** When the remote config was last stored, 0 when never. */
  public long getConfigTimestamp() {
    SharedPreferences preferences = preferences();
    return preferences == null ? 0L : preferences.getLong(CONFIG_TIMESTAMP, 0L);
  }

  /** The stored remote config's hash, empty when none. */
  public String getConfigHash() {
    SharedPreferences preferences = preferences();
    return preferences == null ? "" : preferences.getString(CONFIG_HASH, "");
  }

  public void saveConfig(long timestamp, String hash) {
    SharedPreferences preferences = preferences();
    if (preferences != null) {
      // Both values go in one edit, so they are applied together; apply writes to disk
      // asynchronously, so the file may not be written yet when this returns.
      preferences.edit().putLong(CONFIG_TIMESTAMP, timestamp).putString(CONFIG_HASH, hash).apply();
    }
  }

  /** Updates every ten minutes, the age past which a location counts as stale, at any distance. */
  public LocationParameters getLocationParameters() {
    // A minimum distance of 0f means updates are not held back by how far the device moves.
    return new LocationParameters(600000L, 0f);
  }
}
