/*
 * Names the installation values that are saved between runs; CoreMeasurement puts each one under
 * its lowercase name, such as "config_hash".
 */
package com.raltatia.datacollection.measurements.invariable;

/**
 * Values of the installation that change seldom: the SDK's and the app's versions, the Android
 * version and the stored config's hash.
 */
public final class SemiVariable {

  /** The current SDK's version, as its crash reports are tagged. */
  public static final String DC_VERSION = "74.2.2";

  public enum SaveableField {
    DC_VRS_CODE,
    CLIENT_VRS_CODE,
    ANDROID_SDK,
    CONFIG_HASH;

    /**
     * The constant's own uppercase name.
     */
    public String getName() {
      return name();
    }
  }
}
