/*
 * Flat holder of one UDP test's parameters, read once in the constructor. UdpSender uses the
 * payload, echo and rate values. The runner's SenderListener uses the packet count and header
 * size.
 */
package app.sdk.holder.test.udp;

import org.json.JSONObject;

/**
 * One UDP test's settings, read from the keys the UDP job writes from the chosen test item.
 */
public final class UdpTestConfig {
  public final int echoFactor;
  public final int localPort;
  public final int numberPacketsToSend;
  public final int packetHeaderSizeBytes;
  public final int payloadLengthBytes;
  public final int remotePort;
  public final int targetSendRateKbps;
  public final String testName;
  public final String url;

  public UdpTestConfig(JSONObject json, boolean verbose) {
    // optInt and optString never throw. A missing or non-numeric key gives 0 and a missing string
    // gives an empty string, so a zero rate turns pacing off and a zero payload still sends a full
    // header.
    echoFactor = json.optInt("echo_factor");
    localPort = json.optInt("local_port");
    numberPacketsToSend = json.optInt("number_packets_to_send");
    packetHeaderSizeBytes = json.optInt("packet_header_size_bytes");
    payloadLengthBytes = json.optInt("payload_length_bytes");
    remotePort = json.optInt("remote_port");
    targetSendRateKbps = json.optInt("target_send_rate_kbps");
    testName = json.optString("test_name");
    url = json.optString("url");
  }
}
