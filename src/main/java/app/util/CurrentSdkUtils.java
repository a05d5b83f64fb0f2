/*
 * Static helpers for the current SDK. getSavedValue answers a semi-variable field from the
 * data-collection version, the app's version code, the Android API level or the stored config
 * hash; closeQuietly drops close errors; forNetworkType maps a TelephonyManager network type to a
 * Generation.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.core.identity.ClientIdentity;
import app.tools.SdkState;

import com.raltatia.datacollection.measurements.invariable.SemiVariable;
import com.raltatia.datacollection.measurements.invariable.SemiVariable.SaveableField;

import java.io.Closeable;
import java.io.IOException;

/**
 * The current SDK's helpers: semi-variable values, quiet closing and network generations.
 */
public final class CurrentSdkUtils {

  /** Network generations; their ordinals pick the server selection thresholds. */
  public enum Generation {
    /**
     * Order matters: ordinals 0 to 5 line up with typeValue0 to typeValue5 of ConfigDetails, so
     * inserting a constant shifts which threshold each generation uses.
     */
    UNKNOWN, TWO_G, TWO_POINT5_G, THREE_G, THREE_POINT5_G, FOUR_G
  }

  public static Object getSavedValue(SaveableField field) {
    switch (field) {
      case DC_VRS_CODE:
        return SemiVariable.DC_VERSION;
      case CLIENT_VRS_CODE:
        Context context = ClientIdentity.appContext;
        try {
          return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
          return 0;
        }
      case ANDROID_SDK:
        return Build.VERSION.SDK_INT;
      // Any field not named above, including one added to the enum later, gets the stored config
      // hash, which is empty when none is stored.
      default:
        return SdkState.Holder.instance.getConfigHash();
    }
  }

  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        // A null closeable is skipped, and only IOException is caught, so a runtime exception from
        // close still propagates.
        closeable.close();
      } catch (IOException ignored) {
      }
    }
  }

  /** The generation of a TelephonyManager network type; 5G and unknown types give UNKNOWN. */
  public static Generation forNetworkType(int networkType) {
    // For example, NETWORK_TYPE_HSPAP gives THREE_POINT5_G (ordinal 4), while NETWORK_TYPE_NR or
    // an unrecognised number falls to UNKNOWN (ordinal 0).
    switch (networkType) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_1xRTT:
      case TelephonyManager.NETWORK_TYPE_IDEN:
        return Generation.TWO_G;
      case TelephonyManager.NETWORK_TYPE_EDGE:
        return Generation.TWO_POINT5_G;
      case TelephonyManager.NETWORK_TYPE_UMTS:
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
      case TelephonyManager.NETWORK_TYPE_EHRPD:
        return Generation.THREE_G;
      case TelephonyManager.NETWORK_TYPE_HSDPA:
      case TelephonyManager.NETWORK_TYPE_HSUPA:
      case TelephonyManager.NETWORK_TYPE_HSPA:
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        return Generation.THREE_POINT5_G;
      case TelephonyManager.NETWORK_TYPE_LTE:
        return Generation.FOUR_G;
      default:
        return Generation.UNKNOWN;
    }
  }
}
