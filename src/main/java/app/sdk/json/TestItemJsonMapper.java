/*
 * Maps the packet config's list of UDP test items to a JSON array and back, one object per item in
 * list order. The nine keys have the same names that UdpTestConfig reads with optInt and
 * optString, but here every one is required.
 */
package app.sdk.json;

import app.sdk.mapping.BundleConverter;
import app.sdk.model.TestItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a packet config's tests array; every key is required, and a missing one throws.
 */
public final class TestItemJsonMapper implements BundleConverter<JSONArray, List<TestItem>> {

  @Override
  public JSONArray toJson(List<TestItem> input) throws JSONException {
    final JSONArray array = new JSONArray();
    for (TestItem item : input) {
      // Each object gets all nine keys, matching the set that fromJson demands.
      array.put(new JSONObject()
          .put(ECHO_FACTOR, item.getEchoFactor())
          .put(LOCAL_PORT, item.getLocalPort())
          .put(NUMBER_PACKETS_TO_SEND, item.getNumberPacketsToSend())
          .put(PACKET_HEADER_SIZE_BYTES, item.getPacketHeaderSizeBytes())
          .put(PAYLOAD_LENGTH_BYTES, item.getPayloadLengthBytes())
          .put(REMOTE_PORT, item.getRemotePort())
          .put(TARGET_SEND_RATE_KBPS, item.getTargetSendRateKbps())
          .put(TEST_NAME, item.getTestName())
          .put(URL, item.getUrl()));
    }
    return array;
  }

  @Override
  public List<TestItem> fromJson(JSONArray input) throws JSONException {
    final List<TestItem> items = new ArrayList<>();
    // An element that is not an object, or a missing or non-numeric value, throws JSONException
    // and no list is returned. One bad item therefore rejects the whole array, and an empty array
    // gives an empty list.
    for (int i = 0; i < input.length(); i++) {
      final JSONObject json = input.getJSONObject(i);
      // Arguments are positional and must follow TestItem's constructor order, echo factor first
      // and url last.
      items.add(new TestItem(json.getInt(ECHO_FACTOR), json.getInt(LOCAL_PORT),
          json.getInt(NUMBER_PACKETS_TO_SEND), json.getInt(PACKET_HEADER_SIZE_BYTES),
          json.getInt(PAYLOAD_LENGTH_BYTES), json.getInt(REMOTE_PORT), json.getInt(TARGET_SEND_RATE_KBPS),
          json.getString(TEST_NAME), json.getString(URL)));
    }
    return items;
  }

  private static final String ECHO_FACTOR = "echo_factor";
  private static final String LOCAL_PORT = "local_port";
  private static final String NUMBER_PACKETS_TO_SEND = "number_packets_to_send";
  private static final String PACKET_HEADER_SIZE_BYTES = "packet_header_size_bytes";
  private static final String PAYLOAD_LENGTH_BYTES = "payload_length_bytes";
  private static final String REMOTE_PORT = "remote_port";
  private static final String TARGET_SEND_RATE_KBPS = "target_send_rate_kbps";
  private static final String TEST_NAME = "test_name";
  private static final String URL = "url";
}
