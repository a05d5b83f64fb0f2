/*
 * Each instance gets its own new empty JSON object, so a change to one reaches no other.
 */
package app.udp;

import org.json.JSONObject;

/**
 * The UDP test used when the remote config has none: empty settings, offset on.
 */
public class DefaultUdpTest extends UdpTest {

  public DefaultUdpTest() {
    super(new JSONObject(), true);
  }
}
