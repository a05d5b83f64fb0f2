/*
 * Declares the measurement classes; CORE and SPEED override create to build their measurements,
 * and the others inherit a create that returns null.
 */
package com.raltatia.datacollection.measurements;

import sdk.collection.core.measurements.BaseMeasurement;
import speedtest.callback.SpeedTestMeasurement;

/**
 * The current SDK's measurements.
 */
public final class MeasurementManager {

  /** The kinds of measurement; each one that can run here makes its measurement. */
  public enum MeasurementClass {
    CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST,
    CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST,
    CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST,
    CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST,
    CORE {
      @Override
      public BaseMeasurement create() {
        return new CoreMeasurement();
      }
    },
    SPEED {
      @Override
      public BaseMeasurement create() {
        return new SpeedTestMeasurement();
      }
    };

    /** A new measurement of this class, null for a class that has none here. */
    public BaseMeasurement create() {
      return null;
    }

    /**
     * Returns the constant itself, so code holding a class can ask for its type the same way it
     * does with a measurement.
     */
    public MeasurementClass getType() {
      return this;
    }
  }
}
