/*
 * Holds the process-wide RemoteConfig, which is filled at creation from a stored config file when
 * one exists. It also supplies video and UDP test choices drawn from that config. Video tests are
 * kept only with positive weight and then picked by weight, while UDP tests are picked uniformly.
 * Whether a UDP test runs is decided on each call by a percentage from the background section.
 */
package app.config;

import app.core.identity.ClientIdentity;
import app.io.StreamUtils;
import app.tests.TestConfig;
import app.tests.VideoTest;
import app.tools.SdkState;
import app.tools.WeightedRandom;
import app.udp.DefaultUdpTest;
import app.udp.UdpTest;
import app.util.CurrentSdkUtils;

import com.raltatia.datacollection.measurements.MeasurementManager.MeasurementClass;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasurementTestManager {

  /**
   * The nested holder defers creating the manager, and so reading the stored config, until
   * getInstance is first called.
   */
  private static final class InstanceHolder {

    static final MeasurementTestManager instance =
        new MeasurementTestManager();
  }

  public static MeasurementTestManager getInstance() {
    return InstanceHolder.instance;
  }

  public final RemoteConfig config;

  public TestConfig cachedTestConfig;

  private MeasurementTestManager() {
    // config must exist before loadFromFile, which loads into it and derives cachedTestConfig from
    // it.
    this.config = new RemoteConfig();
    cachedTestConfig = new TestConfig();
    loadFromFile();
  }

  public VideoTest chooseTest(List<VideoTest> tests) {
    if (tests.isEmpty()) {
      return new EmptyTestResult();
    }

    int[] sampling = new int[tests.size()];
    for (int i = 0; i < tests.size(); i++) {
      sampling[i] = tests.get(i).weight;
    }
    // An index outside the list is handled by the catch below, which falls back to an empty test
    // rather than throwing.
    int index = WeightedRandom.pickIndex(sampling);

    VideoTest test;
    try {
      test = tests.get(index);
    } catch (IndexOutOfBoundsException e) {
      test = new EmptyTestResult();
    }
    return test;
  }

  /** The video test picked by weight from the config. */
  public VideoTest getSelectedTest() {
    return chooseTest(loadTests());
  }

  public TestConfig getTestConfig(VideoTest test) {
    return new TestConfig(test.json);
  }

  public List<VideoTest> loadTests() {
    List<VideoTest> tests = new ArrayList<>();
    try {
      // A JSONException on any entry ends parsing early and returns the tests collected so far.
      JSONArray rawTests = config.videoConfig.getArray("tests");
      for (int i = 0; i < rawTests.length(); i++) {
        VideoTest test = new VideoTest(rawTests.getJSONObject(i));
        // Tests with zero or negative weight are dropped, so they are never offered for picking.
        if (test.weight > 0) {
          tests.add(test);
        }
      }
    } catch (JSONException ignore) {
    }
    return tests;
  }

  public boolean shouldUseUdp() {
    Random rand = new Random();
    // val is 0 to 99, so the configured value acts as a percentage: 25 gives true for 0 to 24,
    // about a quarter of calls. A missing value leaves 0 and always false, and 100 or more always
    // gives true.
    int val = rand.nextInt(100);
    int chance = 0;
    try {
      chance = config.backgroundConfig.json.getInt("udp_probability_post_speed");
    } catch (Exception ignored) {
    }
    return val < chance;
  }

  public void loadFromFile() {
    String fileContent = null;
    // The file is read only when an app context exists and a config timestamp above zero has been
    // saved.
    if (ClientIdentity.appContext != null && SdkState.Holder.instance.getConfigTimestamp() > 0) {
      FileInputStream fileInputStream = null;
      try {
        fileInputStream = ClientIdentity.appContext.openFileInput("default_config.json");
        fileContent = StreamUtils.readString(fileInputStream);
        // a stored config of ten characters or fewer counts as missing
        if (fileContent.length() <= 10) {
          fileContent = null;
        }
      } catch (Exception ignored) {
      } finally {
        CurrentSdkUtils.closeQuietly(fileInputStream);
      }
    }

    if (fileContent != null && !fileContent.isEmpty()) {
      try {
        config.load(fileContent);
      } catch (JSONException ignore) {
      }
      // Rebuilt whenever file content was found, even if parsing it failed, and then reflects
      // whatever config holds.
      cachedTestConfig = TestConfig.from(config);
    }
  }

  public UdpTest pickRandomTest() {
    List<UdpTest> udpTests = new ArrayList<>();

    try {
      JSONArray tests = config.udpConfig.getArray("tests");
      for (int i = 0; i < tests.length(); i++) {
        JSONObject test = tests.getJSONObject(i);
        udpTests.add(
            new UdpTest(
                test, config.udpConfig.getBoolean("packet_sending_offset_enabled", true)));
      }
    } catch (JSONException ignored) {
    }

    // An empty or missing tests array gives the built-in default UDP test.
    if (udpTests.isEmpty()) {
      return new DefaultUdpTest();
    }

    int randomIndex = new Random().nextInt(udpTests.size());
    return udpTests.get(randomIndex);
  }

  /**
   * Maps four video measurement classes to ExoPlayer labels.
   */
  public static Map<MeasurementClass, String> measurementNames = new HashMap<>();

  static {
    measurementNames.put(
        MeasurementClass.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST, "ExoPlayer-youtube");
    measurementNames.put(
        MeasurementClass.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST, "ExoPlayer-raltatia");
    measurementNames.put(
        MeasurementClass.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST, "ExoPlayer-facebook");
    measurementNames.put(MeasurementClass.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST, "ExoPlayer-netflix");
  }
}
