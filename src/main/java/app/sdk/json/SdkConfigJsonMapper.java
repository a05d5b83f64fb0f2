/*
 * Converts an SdkConfig, made of two enable switches and a refresh period, to and from JSON;
 * reading requires both switches, defaults the period, and reports any JSONException before
 * returning null.
 */
package app.sdk.json;

import app.sdk.holder.logging.ErrorReporter;
import app.sdk.mapping.BundleConverter;
import com.raltatia.sdk.domain.model.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkConfigJsonMapper implements BundleConverter {

  public final ErrorReporter errorReporter;

  public SdkConfigJsonMapper(ErrorReporter errorReporter) {
    this.errorReporter = errorReporter;
  }

  @Override
  public Object toJson(Object input) {
    SdkConfig config = (SdkConfig) input;
    if (config != null) {
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(CURRENT_SDK_ENABLED, config.getCurrentSdkEnabled());
        jsonObject.put(NEW_SDK_ENABLED, config.getNewSdkEnabled());
        jsonObject.put(REFRESH_PERIOD_IN_MILLIS, config.getRefreshPeriodInMillis());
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
        // Constructor order is period, then current, then new, unlike the write order; a missing
        // period becomes 86400000 ms, which is 24 hours, while either missing switch throws.
        return new SdkConfig(
            jsonObject.optLong(REFRESH_PERIOD_IN_MILLIS, 86400000L),
            jsonObject.getBoolean(CURRENT_SDK_ENABLED),
            jsonObject.getBoolean(NEW_SDK_ENABLED));
      } catch (JSONException e) {
        // A missing current_sdk_enabled or new_sdk_enabled key leads here, and the whole config is
        // dropped as null.
        errorReporter.report(e);
      }
    }
    return null;
  }

  private static final String CURRENT_SDK_ENABLED = "current_sdk_enabled";
  private static final String NEW_SDK_ENABLED = "new_sdk_enabled";
  private static final String REFRESH_PERIOD_IN_MILLIS = "refresh_period_in_millis";
}
