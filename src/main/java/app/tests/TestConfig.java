/*
 * Reads type once, at construction, so later edits to the object leave it unchanged. from passes
 * along the remote config's testConfig object itself, shared and not copied.
 */
package app.tests;

import app.config.RemoteConfig;

import org.json.JSONObject;

/**
 * The speed test's test config: its section of the remote config, empty by default.
 */
public class TestConfig {

  public final JSONObject json;
  /** The measurement type the test names, empty when none. */
  public final String type;

  public TestConfig() {
    this(new JSONObject());
  }

  public TestConfig(JSONObject json) {
    this.json = json;
    this.type = json.optString("type");
  }

  public static TestConfig from(RemoteConfig config) {
    return new TestConfig(config.testConfig.json);
  }
}
