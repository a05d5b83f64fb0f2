/*
 * Converts a PlayerConfig, made of playback buffer sizes, a test length, threading and parser
 * options and a list of test items, to and from JSON. Every scalar has a default on read, so only
 * the tests array is required; errors are reported to the ErrorReporter and produce null.
 */
package app.sdk.json;

import app.sdk.holder.logging.ErrorReporter;
import app.sdk.mapping.BundleConverter;
import app.sdk.model.PlayerConfig;
import app.sdk.model.PlayerTestItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayerConfigJsonMapper implements BundleConverter {

  public final ErrorReporter errorReporter;
  /**
   * Converts the per-test item list in both directions; the JSONArray it returns is stored under
   * the tests key.
   */
  public final BundleConverter<JSONArray, List<PlayerTestItem>> testsConverter;

  public PlayerConfigJsonMapper(BundleConverter<JSONArray, List<PlayerTestItem>> testsConverter,
      ErrorReporter errorReporter) {
    this.testsConverter = testsConverter;
    this.errorReporter = errorReporter;
  }

  @Override
  public Object toJson(Object input) {
    PlayerConfig config = (PlayerConfig) input;
    if (config != null) {
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS,
            config.bufferForPlaybackAfterRebufferMs);
        jsonObject.put(BUFFER_FOR_PLAYBACK_MS, config.bufferForPlaybackMs);
        jsonObject.put(MAX_BUFFER_MS, config.maxBufferMs);
        jsonObject.put(MIN_BUFFER_MS, config.minBufferMs);
        jsonObject.put(TEST_LENGTH, config.testLength);
        jsonObject.put(USE_EXOPLAYER_THREADING, config.useExoplayerThreading);
        jsonObject.put(YOUTUBE_PARSER_VERSION, config.youtubeParserVersion);
        jsonObject.put(TESTS, testsConverter.toJson(config.tests));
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
        // Defaults apply per missing key: an object holding only an empty tests array reads as
        // 5000 ms rebuffer and 2500 ms playback buffers, max 30000 and min 15000 ms, test length
        // 10000, threading off and parser version 3, with the items from testsConverter.
        return new PlayerConfig(
            jsonObject.optInt(
                BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS,
                5000),
            jsonObject.optInt(
                BUFFER_FOR_PLAYBACK_MS,
                2500),
            jsonObject.optInt(
                MAX_BUFFER_MS,
                30000),
            jsonObject.optInt(
                MIN_BUFFER_MS,
                15000),
            jsonObject.optLong(
                TEST_LENGTH,
                10000),
            jsonObject.optBoolean(
                USE_EXOPLAYER_THREADING,
                false),
            jsonObject.optInt(
                YOUTUBE_PARSER_VERSION,
                3),
            testsConverter.fromJson(jsonObject.getJSONArray(TESTS)));
      } catch (JSONException e) {
        // Every scalar read uses an opt method, so a missing or non-array tests value is what ends
        // here.
        errorReporter.report(e);
      }
    }
    return null;
  }

  private static final String BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS =
      "buffer_for_playback_after_rebuffer_ms";
  private static final String BUFFER_FOR_PLAYBACK_MS = "buffer_for_playback_ms";
  private static final String MAX_BUFFER_MS = "max_buffer_ms";
  private static final String MIN_BUFFER_MS = "min_buffer_ms";
  private static final String TEST_LENGTH = "test_length";
  private static final String USE_EXOPLAYER_THREADING = "use_exoplayer_threading";
  private static final String YOUTUBE_PARSER_VERSION = "youtube_parser_version";
  private static final String TESTS = "tests";

}
