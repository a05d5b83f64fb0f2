package app.sdk.json;

import app.sdk.model.CellInfo2;
import app.sdk.model.ConfigBundle;
import app.sdk.model.ConfigResult;
import app.sdk.model.LoggingConfig;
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

  public ConfigJsonMapper(SdkConfigJsonMapper sdkConfigMapper) {
    this.sdkConfigMapper = sdkConfigMapper;
  }

  @Override
  public ConfigResult parse(String input) {
    try {
      final JSONObject json = new JSONObject(input);
      final JSONObject bundle = json.optJSONObject(BUNDLE);
      SdkConfig sdkConfig = null;
      LoggingConfig loggingConfig = null;
      List<TaskDefinition> tasks = null;
      if (bundle != null) {
        sdkConfig = (SdkConfig) sdkConfigMapper.fromJson(bundle.optJSONObject(SDK_CONFIG));
        final JSONObject logging = bundle.optJSONObject(LOGGING);
        if (logging != null) {
          loggingConfig = new LoggingConfig(LogLevel.valueOf(logging.getString(LOG_LEVEL)));
        }
        final JSONArray taskArray = bundle.optJSONArray(TASKS);
        if (taskArray != null) {
          tasks = new ArrayList<>();
          for (int i = 0; i < taskArray.length(); i++) {
            tasks.add(TaskDefinition.fromJson(taskArray.getJSONObject(i)));
          }
        }
      }
      return new ConfigResult.Success(new CellInfo2(json.optLong(ID), json.optInt(MCC), json.optInt(MNC),
          json.optString(HASH), json.optLong(TIMESTAMP), new ConfigBundle(sdkConfig, loggingConfig, tasks)));
    } catch (JSONException | IllegalArgumentException e) {
      return new ConfigResult.Failure(String.valueOf(e.getMessage()));
    }
  }

  public String toJson(CellInfo2 config) {
    try {
      final JSONObject bundle = new JSONObject();
      final ConfigBundle configBundle = config.getBundle();
      bundle.putOpt(SDK_CONFIG, sdkConfigMapper.toJson(configBundle.getSdkConfig()));
      if (configBundle.getLoggingConfig() != null) {
        bundle.put(LOGGING, new JSONObject().put(LOG_LEVEL, configBundle.getLoggingConfig().getLogLevel().name()));
      }
      if (configBundle.getJobConfigs() != null) {
        final JSONArray tasks = new JSONArray();
        for (TaskDefinition task : configBundle.getJobConfigs()) {
          tasks.put(task.toJson());
        }
        bundle.put(TASKS, tasks);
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
}
