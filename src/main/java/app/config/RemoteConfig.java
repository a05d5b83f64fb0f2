/*
 * Splits a config response into sections. The root section is the response's content object;
 * background, speedtest, video and udp come from content.config; and test settings come from
 * speedtest.test_config. Each loader replaces its section with an empty one on any failure, so
 * after construction no section field is null and readers only need key-level fallbacks. load
 * calls loadRoot first because every other section is read from rootConfig, and the typed getters
 * below supply defaults when a key is absent.
 */
package app.config;

import app.tests.TestSettings;
import app.util.CurrentSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig implements TestSettings {

  public ConfigSection backgroundConfig;
  public ConfigSection testConfig;
  public ConfigSection videoConfig;
  public ConfigSection udpConfig;
  public ConfigSection speedTestConfig;
  public ConfigSection rootConfig;

  public RemoteConfig() {
    resetConfigs();
  }

  /**
   * Any parse error, including a response that isn't JSON or lacks content, leaves an empty root,
   * which makes every section loaded after it empty too.
   */
  public synchronized void loadRoot(String response) {
    try {
      JSONObject object = new JSONObject(response);
      rootConfig = new ConfigSection(object.getJSONObject("content"));
    } catch (Exception ignored) {
      rootConfig = new ConfigSection(new JSONObject());
    }
  }

  public void load(String response) throws JSONException {
    loadRoot(response);
    loadBackgroundConfig();
    loadSpeedTestConfig();
    loadVideoConfig();

    try {
      // getObject yields an empty object when config is missing, so getJSONObject throws and the
      // catch installs an empty section.
      JSONObject object = rootConfig.getObject("config").getJSONObject("udp");
      udpConfig = new ConfigSection(object);
    } catch (Exception ignored) {
      udpConfig = new ConfigSection(new JSONObject());
    }
  }

  public synchronized void loadBackgroundConfig() {
    try {
      JSONObject object = rootConfig.getObject("config").getJSONObject("background");
      backgroundConfig = new ConfigSection(object);
    } catch (Exception ignored) {
      backgroundConfig = new ConfigSection(new JSONObject());
    }
  }

  public synchronized void loadSpeedTestConfig() {
    try {
      JSONObject object = rootConfig.getObject("config").getJSONObject("speedtest");
      speedTestConfig = new ConfigSection(object);
      // Called only after speedTestConfig is replaced, so testConfig is read from the new
      // speedtest section.
      loadTestConfig();
    } catch (Exception ignored) {
      speedTestConfig = new ConfigSection(new JSONObject());
    }
  }

  public synchronized void loadTestConfig() {
    try {
      JSONObject object = speedTestConfig.getObject("test_config");
      testConfig = new ConfigSection(object);
    } catch (Exception ignored) {
      testConfig = new ConfigSection(new JSONObject());
    }
  }

  public synchronized void loadVideoConfig() {
    try {
      JSONObject object = rootConfig.getObject("config").getJSONObject("video");
      videoConfig = new ConfigSection(object);
    } catch (Exception ignored) {
      videoConfig = new ConfigSection(new JSONObject());
    }
  }

  public boolean isFiveGFieldsEnabled() {
    return backgroundConfig.getBoolean("five_g_fields_collection_enabled", false);
  }

  /**
   * Runs from the constructor, so every section starts as an empty object.
   */
  public synchronized void resetConfigs() {
    rootConfig = new ConfigSection(new JSONObject());
    speedTestConfig = new ConfigSection(new JSONObject());
    testConfig = new ConfigSection(new JSONObject());
    backgroundConfig = new ConfigSection(new JSONObject());
    videoConfig = new ConfigSection(new JSONObject());
    udpConfig = new ConfigSection(new JSONObject());
  }

  public int getServerSelectionLatencyThreshold(int connectionType) {
    int threshold = 90;
    // The ordinal of the network class picks the key and default: ordinal 5 gives 50 unless
    // server_selection_latency_threshold_4g is set, and ordinal 1 gives 415 unless the _2g key is
    // set.
    int ordinal = CurrentSdkUtils.forNetworkType(connectionType).ordinal();
    switch (ordinal) {
      case 0:
        threshold = 90;
        try {
          threshold = testConfig.json.getInt("server_selection_latency_threshold");
        } catch (Exception ignored) {
        }
        break;

      case 1:
        threshold = 415;
        try {
          threshold = testConfig.json.getInt("server_selection_latency_threshold_2g");
        } catch (Exception ignored) {
        }
        break;

      case 2:
        threshold = 415;
        try {
          threshold = testConfig.json.getInt("server_selection_latency_threshold_2gp");
        } catch (Exception ignored) {
        }
        break;

      case 3:
        threshold = 95;
        try {
          threshold = testConfig.json.getInt("server_selection_latency_threshold_3g");
        } catch (Exception ignored) {
        }
        break;
      case 4:
        threshold = 80;
        try {
          threshold = testConfig.json.getInt("server_selection_latency_threshold_3gp");
        } catch (Exception ignored) {
        }
        break;
      case 5:
        threshold = 50;
        try {
          threshold = testConfig.json.getInt("server_selection_latency_threshold_4g");
        } catch (Exception ignored) {
        }
        break;
      // Ordinals above 5 use 90 without reading the config.
      default:
        threshold = 90;
        break;
    }
    return threshold;
  }

  public String getNrStateRegex() {
    // The default pattern takes the text after nrState= up to the next non-word character, so
    // nrState=CONNECTED, yields CONNECTED.
    return backgroundConfig.getString("regex_nrstate", "(?<=nrState=)(.*?)(?=\\W)");
  }

  public long getLocationMaxAgeMs() {
    // Defaults to 600000 ms, ten minutes, when the key is absent or not a number.
    long ret = 600000L;
    try {
      ret = backgroundConfig.json.getLong("location_max_age_ms");
    } catch (Exception ignored) {
    }
    return ret;
  }
}
