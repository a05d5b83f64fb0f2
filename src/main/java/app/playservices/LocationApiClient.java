/*
 * Holds no state, and the constructor ignores the context it is given.
 */
package app.playservices;

import android.content.Context;

/**
 * The location settings client of the fused provider.
 */
public class LocationApiClient {

  public LocationApiClient(Context context) {
  }
}
