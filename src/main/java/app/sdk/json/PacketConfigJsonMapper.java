/*
 * Converts a PacketConfig to and from JSON, writing four flags plus a tests array produced by an
 * injected list converter. When reading, three flags and the tests array are required, while the
 * sending-offset flag defaults to true; a missing required key is reported and yields null.
 */
package app.sdk.json;

import app.sdk.holder.logging.ErrorReporter;
import app.sdk.mapping.BundleConverter;
import app.sdk.model.PacketConfig;
import app.sdk.model.TestItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PacketConfigJsonMapper implements BundleConverter {

  public final ErrorReporter errorReporter;
  public final BundleConverter<JSONArray, List<TestItem>> testsConverter;

  public PacketConfigJsonMapper(
      BundleConverter<JSONArray, List<TestItem>> testsConverter,
      ErrorReporter errorReporter) {
    this.testsConverter = testsConverter;
    this.errorReporter = errorReporter;
  }

  @Override
  public Object toJson(Object input) {
    PacketConfig config = (PacketConfig) input;
    if (config != null) {
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(
            ACCOUNT_FOR_PACKET_DUPLICATION,
            config.accountForPacketDuplication);
        // The tests list goes through testsConverter, and the JSONArray it returns is stored under
        // the tests key.
        jsonObject.put(TESTS, testsConverter.toJson(config.tests));
        jsonObject.put(
            USE_PACKET_HEADER_SIZE_IN_TIMEOUT_CALCULATION,
            config.usePacketHeaderSizeInTimeoutCalculation);
        jsonObject.put(
            USE_SCHEDULER_TO_SEND_PACKETS,
            config.useSchedulerToSendPackets);
        jsonObject.put(
            PACKET_SENDING_OFFSET_ENABLED,
            config.packetSendingOffsetEnabled);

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
        // These two are read before the constructor call; the constructor takes the tests list
        // fourth, after the other two required flags, not in JSON order.
        boolean accountForPacketDuplication = jsonObject.getBoolean(ACCOUNT_FOR_PACKET_DUPLICATION);
        List<TestItem> tests = testsConverter.fromJson(jsonObject.getJSONArray(TESTS));
        // An absent packet_sending_offset_enabled gives true, so a payload lacking only that key
        // still builds a config with offsetting on.
        return new PacketConfig(
            accountForPacketDuplication,
            jsonObject.getBoolean(USE_PACKET_HEADER_SIZE_IN_TIMEOUT_CALCULATION),
            jsonObject.getBoolean(USE_SCHEDULER_TO_SEND_PACKETS),
            tests,
            jsonObject.optBoolean(
                PACKET_SENDING_OFFSET_ENABLED,
                true));
      } catch (JSONException e) {
        // getBoolean throws for a missing key or a value that is neither a boolean nor a true or
        // false string, and that case ends here with a null result.
        errorReporter.report(e);
      }
    }
    return null;
  }

  private static final String ACCOUNT_FOR_PACKET_DUPLICATION = "account_for_packet_duplication";
  private static final String TESTS = "tests";
  private static final String USE_PACKET_HEADER_SIZE_IN_TIMEOUT_CALCULATION =
      "use_packet_header_size_in_timeout_calculation";
  private static final String USE_SCHEDULER_TO_SEND_PACKETS = "use_scheduler_to_send_packets";
  private static final String PACKET_SENDING_OFFSET_ENABLED = "packet_sending_offset_enabled";
}
