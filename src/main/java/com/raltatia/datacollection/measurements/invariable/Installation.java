/*
 * A singleton that answers each Invariant from the context ClientIdentity holds: the client
 * identifier, the secure Android id, the model, the package name and the target SDK. Every getter
 * reads ClientIdentity.appContext at call time, so that context must be set before any of them is
 * called.
 */
package com.raltatia.datacollection.measurements.invariable;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.core.identity.ClientIdentity;

/**
 * What identifies this installation to the current SDK's server. The collection mode is the
 * data-collection value the app last set; the device id time is the client identifier, which
 * starts with the time it was made.
 */
public final class Installation {

  public enum Invariant {
    DEVICE_ID_TIME,
    DEVICE_ID,
    MODEL,
    PACKAGE_NAME,
    ANDROID_TARGET_SDK;

    public String getName() {
      return name();
    }
  }

  private static final Installation INSTANCE = new Installation();

  public static Installation getInstance() {
    return INSTANCE;
  }

  public int getCollectionMode() {
    return ClientIdentity.getDataCollection(ClientIdentity.appContext);
  }

  public String getDeviceIdTime() {
    return ClientIdentity.getClientIdentifier(ClientIdentity.appContext);
  }

  public String getValue(Invariant invariant) {
    Context context = ClientIdentity.appContext;
    switch (invariant) {
      case DEVICE_ID_TIME:
        return getDeviceIdTime();
      case DEVICE_ID:
        // The ANDROID_ID value from secure settings.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      case MODEL:
        return Build.MODEL;
      case PACKAGE_NAME:
        return context.getPackageName();
      default:
        // Reached only by ANDROID_TARGET_SDK, the one constant without its own case; the number is
        // returned as text, for example 33 as "33".
        return String.valueOf(context.getApplicationInfo().targetSdkVersion);
    }
  }
}
