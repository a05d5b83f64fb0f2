/*
 * Maps a LocationConfig to and from a JSONObject of four long values, reporting any JSONException
 * to the ErrorReporter and returning null instead.
 */
package app.sdk.json;

import app.sdk.holder.logging.ErrorReporter;
import app.sdk.mapping.BundleConverter;
import app.sdk.model.LocationConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationConfigJsonMapper implements BundleConverter {

  public final ErrorReporter errorReporter;

  public LocationConfigJsonMapper(ErrorReporter errorReporter) {
    this.errorReporter = errorReporter;
  }

  @Override
  public Object toJson(Object input) {
    LocationConfig config = (LocationConfig) input;
    if (config != null) {
      try {
        JSONObject jsonObject = new JSONObject();
        // Keys written here are the same constants fromJson reads, so every object this method
        // writes reads back whole.
        jsonObject.put(FRESHNESS_TIME_IN_MS, config.freshnessTimeInMillis);
        jsonObject.put(UPDATE_INTERVAL_MS, config.updateIntervalMillis);
        jsonObject.put(DISTANCE_FRESHNESS_IN_METERS, config.distanceFreshnessInMeters);
        jsonObject.put(GET_NEW_LOCATION_TIMEOUT_MS, config.newLocationTimeoutInMillis);
        return jsonObject;
      } catch (JSONException e) {
        errorReporter.report(e);
      }
    }
    return null;
  }

  @Override
  public Object fromJson(Object input) {
    JSONObject jsonObject = (JSONObject) input;
    if (jsonObject != null) {
      try {
        // A missing freshness time falls back to 600000 ms, which is ten minutes, and a missing
        // new-location timeout to 10000 ms, while the other two keys throw when absent.
        return new LocationConfig(
            jsonObject.optLong(FRESHNESS_TIME_IN_MS, 600000L),
            jsonObject.getLong(UPDATE_INTERVAL_MS), // Doesn't have default value
            jsonObject.getLong(DISTANCE_FRESHNESS_IN_METERS), // Ditto
            jsonObject.optLong(GET_NEW_LOCATION_TIMEOUT_MS, 10000L));
      } catch (JSONException e) {
        // A missing update interval or distance lands here, so the caller gets null rather than a
        // partial config.
        errorReporter.report(e);
      }
    }
    return null;
  }

  private static final String FRESHNESS_TIME_IN_MS = "freshness_time_in_ms";
  private static final String UPDATE_INTERVAL_MS = "update_interval_ms";
  private static final String DISTANCE_FRESHNESS_IN_METERS = "distance_freshness_in_meters";
  private static final String GET_NEW_LOCATION_TIMEOUT_MS = "get_new_location_timeout_ms";
}
