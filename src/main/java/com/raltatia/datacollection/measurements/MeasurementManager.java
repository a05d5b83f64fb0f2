package com.raltatia.datacollection.measurements;

/**
 * The current SDK's measurements.
 */
public final class MeasurementManager {

  /** The kinds of measurement. */
  public enum MeasurementClass {
    CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST,
    CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST,
    CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST,
    CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST
  }
}
