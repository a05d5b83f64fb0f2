/*
 * Keeps the test's JSON object by reference, so edits made by the caller show through; both fields
 * are fixed once built.
 */
package app.udp;

import org.json.JSONObject;

/**
 * One UDP test of the remote config, with the config-wide packet sending offset flag.
 */
public class UdpTest {

  public final JSONObject json;
  public final boolean packetSendingOffsetEnabled;

  public UdpTest(JSONObject json, boolean packetSendingOffsetEnabled) {
    this.json = json;
    this.packetSendingOffsetEnabled = packetSendingOffsetEnabled;
  }
}
