/*
 * Converts a DownloadConfig to and from a flat JSONObject of download, ping and upload settings,
 * and hands the nested test details to an injected converter under the test_config key. Both
 * directions return null for null input, and any JSONException goes to the ErrorReporter and
 * becomes a null result instead of propagating. Reading fills most missing keys with defaults, but
 * the four ping values and test_config must be present.
 */
package app.sdk.json;

import app.sdk.holder.logging.ErrorReporter;
import app.sdk.mapping.BundleConverter;
import app.sdk.model.DownloadConfig;
import app.sdk.model.ConfigDetails;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadConfigJsonMapper implements BundleConverter {

  public final ErrorReporter errorReporter;
  /**
   * Handles the nested details object in both directions; whatever it returns from toJson is
   * stored as the value of test_config.
   */
  public final BundleConverter<JSONObject, ConfigDetails> testConfigConverter;

  public DownloadConfigJsonMapper(
      BundleConverter<JSONObject, ConfigDetails> testConfigConverter,
      ErrorReporter errorReporter) {
    this.testConfigConverter = testConfigConverter;
    this.errorReporter = errorReporter;
  }

  @Override
  public Object toJson(Object input) {
    DownloadConfig config = (DownloadConfig) input;
    if (config != null) {
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(DOWNLOAD_DURATION_BG, config.downloadDurationBg);
        jsonObject.put(DOWNLOAD_DURATION_FG, config.downloadDurationFg);
        jsonObject.put(DOWNLOAD_THREADS, config.downloadThreads);
        Long downloadThresholdInKilobytes = config.downloadThresholdInKilobytes;
        // A null threshold leaves the key out entirely, and fromJson then reads it back as 0
        // rather than null.
        if (downloadThresholdInKilobytes != null) {
          jsonObject.put(DOWNLOAD_THRESHOLD_IN_KILOBYTES, downloadThresholdInKilobytes);
        }
        jsonObject.put(DOWNLOAD_TIMEOUT, config.downloadTimeout);
        jsonObject.put(NUM_PINGS, config.numPings);
        jsonObject.put(PING_MAX_DURATION, config.pingMaxDuration);
        jsonObject.put(PING_TIMEOUT, config.pingTimeout);
        jsonObject.put(PING_WAIT_TIME, config.pingWaitTime);
        jsonObject.put(UPLOAD_DURATION_BG, config.uploadDurationBg);
        jsonObject.put(UPLOAD_DURATION_FG, config.uploadDurationFg);
        jsonObject.put(UPLOAD_THREADS, config.uploadThreads);
        Long uploadThresholdInKilobytes = config.uploadThresholdInKilobytes;
        if (uploadThresholdInKilobytes != null) {
          jsonObject.put(UPLOAD_THRESHOLD_IN_KILOBYTES, uploadThresholdInKilobytes);
        }
        jsonObject.put(UPLOAD_TIMEOUT, config.uploadTimeout);
        jsonObject.put(
            TEST_CONFIG,
            testConfigConverter.toJson(config.details));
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
        // Arguments are positional, so their order must match the DownloadConfig constructor.
        // Absent optional keys take defaults: an input with only the four ping keys and
        // test_config yields 5000 and 10000 for background and foreground durations, 4 download
        // threads, 2 upload threads, thresholds of 0 and timeouts of 5000.
        return new DownloadConfig(
            jsonObject.optInt(
                DOWNLOAD_DURATION_BG,
                5000),
            jsonObject.optInt(
                DOWNLOAD_DURATION_FG,
                10000),
            jsonObject.optInt(
                DOWNLOAD_THREADS,
                4),
            jsonObject.optLong(
                DOWNLOAD_THRESHOLD_IN_KILOBYTES,
                0L),
            jsonObject.optInt(
                DOWNLOAD_TIMEOUT,
                5000),
            jsonObject.getInt(NUM_PINGS),
            jsonObject.getInt(PING_MAX_DURATION),
            jsonObject.getInt(PING_TIMEOUT),
            jsonObject.getLong(PING_WAIT_TIME),
            jsonObject.optInt(
                UPLOAD_DURATION_BG,
                5000),
            jsonObject.optInt(
                UPLOAD_DURATION_FG,
                10000),
            jsonObject.optInt(
                UPLOAD_THREADS,
                2),
            jsonObject.optLong(
                UPLOAD_THRESHOLD_IN_KILOBYTES,
                0L),
            jsonObject.optInt(
                UPLOAD_TIMEOUT,
                5000),
            testConfigConverter
                .fromJson(jsonObject.getJSONObject(TEST_CONFIG)));
      } catch (JSONException e) {
        // Reached when num_pings, ping_max_duration, ping_timeout, ping_wait_time or test_config
        // is missing or of the wrong type, so one bad required field discards the whole config.
        errorReporter.report(e);
      }
    }
    return null;
  }

  /**
   * Shared by toJson and fromJson, so renaming a constant changes the stored format and JSON
   * written before the rename would no longer match.
   */
  private static final String DOWNLOAD_DURATION_BG = "download_duration_bg";
  private static final String DOWNLOAD_DURATION_FG = "download_duration_fg";
  private static final String DOWNLOAD_THREADS = "download_threads";
  private static final String DOWNLOAD_THRESHOLD_IN_KILOBYTES = "download_threshold_in_kilobytes";
  private static final String DOWNLOAD_TIMEOUT = "download_timeout";
  private static final String NUM_PINGS = "num_pings";
  private static final String PING_MAX_DURATION = "ping_max_duration";
  private static final String PING_TIMEOUT = "ping_timeout";
  private static final String PING_WAIT_TIME = "ping_wait_time";
  private static final String UPLOAD_DURATION_BG = "upload_duration_bg";
  private static final String UPLOAD_DURATION_FG = "upload_duration_fg";
  private static final String UPLOAD_THREADS = "upload_threads";
  private static final String UPLOAD_THRESHOLD_IN_KILOBYTES = "upload_threshold_in_kilobytes";
  private static final String UPLOAD_TIMEOUT = "upload_timeout";
  private static final String TEST_CONFIG = "test_config";
}
