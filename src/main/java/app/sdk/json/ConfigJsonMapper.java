/*
 * Parses the SDK API's config text into a ConfigResult and writes an ApiConfig back in the same
 * layout. Each part of the bundle is optional. Logging, tasks and test_config are handled here,
 * while sdk_config, packet_config and download_config go to their own mappers; the last two are
 * built in the constructor. Parse errors become a Failure instead of escaping, while toJson turns
 * a JSONException into an IllegalStateException.
 */
package app.sdk.json;

import app.sdk.model.ApiConfig;
import app.sdk.model.ConfigBundle;
import app.sdk.model.ConfigResult;
import app.sdk.model.DownloadConfig;
import app.sdk.model.LoggingConfig;
import app.sdk.model.PacketConfig;
import app.sdk.model.TestConfig;
import app.sdk.core.domain.model.TaskDefinition;
import app.sdk.parser.ConfigParser;
import com.raltatia.sdk.common.crash.LogLevel;
import com.raltatia.sdk.domain.model.SdkConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a config document of the SDK's API (id, mcc, mnc, hash, timestamp and its bundle) and
 * writes it back in the same form.
 */
public final class ConfigJsonMapper implements ConfigParser<String, ConfigResult> {

  private final SdkConfigJsonMapper sdkConfigMapper;
  private final PacketConfigJsonMapper packetConfigMapper;
  private final DownloadConfigJsonMapper downloadConfigMapper;

  public ConfigJsonMapper(SdkConfigJsonMapper sdkConfigMapper) {
    this.sdkConfigMapper = sdkConfigMapper;
    // Both sub-mappers share the SDK config mapper's errorReporter.
    this.packetConfigMapper = new PacketConfigJsonMapper(new TestItemJsonMapper(), sdkConfigMapper.errorReporter);
    this.downloadConfigMapper = new DownloadConfigJsonMapper(new ConfigDetailsJsonMapper(), sdkConfigMapper.errorReporter);
  }

  @Override
  public ConfigResult parse(String input) {
    try {
      // Text that is not a JSON object throws here and ends as a Failure.
      final JSONObject json = new JSONObject(input);
      final JSONObject bundle = json.optJSONObject(BUNDLE);
      SdkConfig sdkConfig = null;
      LoggingConfig loggingConfig = null;
      List<TaskDefinition> tasks = null;
      PacketConfig packetConfig = null;
      TestConfig testConfig = null;
      DownloadConfig downloadConfig = null;
      // Without a bundle the result is still a Success, with every part null.
      if (bundle != null) {
        sdkConfig = (SdkConfig) sdkConfigMapper.fromJson(bundle.optJSONObject(SDK_CONFIG));
        final JSONObject logging = bundle.optJSONObject(LOGGING);
        if (logging != null) {
          // log_level is required once logging is present. An unknown level name makes
          // LogLevel.valueOf throw IllegalArgumentException, which the catch turns into a Failure.
          loggingConfig = new LoggingConfig(LogLevel.valueOf(logging.getString(LOG_LEVEL)));
        }
        final JSONArray taskArray = bundle.optJSONArray(TASKS);
        // An absent tasks array leaves tasks null, while an empty one gives an empty list, so
        // callers can tell the two apart.
        if (taskArray != null) {
          tasks = new ArrayList<>();
          for (int i = 0; i < taskArray.length(); i++) {
            // One bad task fails the whole parse; no partial list is returned.
            tasks.add(TaskDefinition.fromJson(taskArray.getJSONObject(i)));
          }
        }
        packetConfig = (PacketConfig) packetConfigMapper.fromJson(bundle.optJSONObject(PACKET_CONFIG));
        downloadConfig = (DownloadConfig) downloadConfigMapper.fromJson(bundle.optJSONObject(DOWNLOAD_CONFIG));
        final JSONObject test = bundle.optJSONObject(TEST_CONFIG);
        if (test != null) {
          // enabled is required, while network_type falls back to an empty string.
          testConfig = new TestConfig(test.getBoolean(ENABLED), test.optString(NETWORK_TYPE));
        }
      }
      // The top-level fields are optional: a missing id, timestamp, mcc or mnc reads as 0, and a
      // missing hash as an empty string.
      return new ConfigResult.Success(new ApiConfig(json.optLong(ID), json.optInt(MCC), json.optInt(MNC),
          json.optString(HASH), json.optLong(TIMESTAMP), new ConfigBundle(sdkConfig, loggingConfig, tasks, packetConfig, testConfig, downloadConfig)));
    } catch (JSONException | IllegalArgumentException e) {
      // String.valueOf handles an exception with a null message, which becomes the text null.
      return new ConfigResult.Failure(String.valueOf(e.getMessage()));
    }
  }

  public String toJson(ApiConfig config) {
    try {
      final JSONObject bundle = new JSONObject();
      final ConfigBundle configBundle = config.getBundle();
      // putOpt leaves the key out when the mapper returns null, so an absent part stays absent on
      // the next parse.
      bundle.putOpt(SDK_CONFIG, sdkConfigMapper.toJson(configBundle.getSdkConfig()));
      if (configBundle.getLoggingConfig() != null) {
        // The enum's name() is written so that LogLevel.valueOf in parse reads it back.
        bundle.put(LOGGING, new JSONObject().put(LOG_LEVEL, configBundle.getLoggingConfig().getLogLevel().name()));
      }
      if (configBundle.getJobConfigs() != null) {
        final JSONArray tasks = new JSONArray();
        for (TaskDefinition task : configBundle.getJobConfigs()) {
          tasks.put(task.toJson());
        }
        // An empty list is still written, as an empty array, so it reads back as empty rather than
        // null.
        bundle.put(TASKS, tasks);
      }
      bundle.putOpt(PACKET_CONFIG, packetConfigMapper.toJson(configBundle.getPacketConfig()));
      bundle.putOpt(DOWNLOAD_CONFIG, downloadConfigMapper.toJson(configBundle.getDownloadConfig()));
      final TestConfig testConfig = configBundle.getTestConfig();
      if (testConfig != null) {
        bundle.put(TEST_CONFIG, new JSONObject().put(ENABLED, testConfig.getEnabled())
            .put(NETWORK_TYPE, testConfig.getNetworkType()));
      }
      return new JSONObject().put(ID, config.getId()).put(MCC, config.getMcc()).put(MNC, config.getMnc())
          .put(HASH, config.getHash()).put(TIMESTAMP, config.getTimestamp()).put(BUNDLE, bundle).toString();
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  private static final String ID = "id";
  private static final String MCC = "mcc";
  private static final String MNC = "mnc";
  private static final String HASH = "hash";
  private static final String TIMESTAMP = "timestamp";
  private static final String BUNDLE = "bundle";
  private static final String SDK_CONFIG = "sdk_config";
  private static final String LOGGING = "logging";
  private static final String LOG_LEVEL = "log_level";
  private static final String TASKS = "tasks";
  private static final String PACKET_CONFIG = "packet_config";
  private static final String TEST_CONFIG = "test_config";
  private static final String DOWNLOAD_CONFIG = "download_config";
  private static final String ENABLED = "enabled";
  private static final String NETWORK_TYPE = "network_type";
}
