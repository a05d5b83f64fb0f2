/*
 * Exposes the Play services client version constant as an instance field.
 */
package monitor;

import com.google.android.gms.common.GoogleApiAvailability;

public final class SdkConstants {
  public final int playServicesVersionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
}
