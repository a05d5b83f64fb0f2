package app.tests;

import app.config.RemoteConfig;

import org.json.JSONObject;

/**
 * The speed test's test config: its section of the remote config, empty by default.
 */
public class TestConfig {

  public final JSONObject json;

  public TestConfig() {
    this(new JSONObject());
  }

  public TestConfig(JSONObject json) {
    this.json = json;
  }

  public static TestConfig from(RemoteConfig config) {
    return new TestConfig(config.testConfig.json);
  }
}
