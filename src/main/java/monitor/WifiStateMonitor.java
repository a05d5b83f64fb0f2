/*
 * Exposes the given ConnectionInfo as a public final field alongside the inherited trigger
 * behaviour.
 */
package monitor;

import app.trigger.TriggerCallbackHolder;
import app.monitor.storage.ConnectionInfo;

/**
 * Only stores the ConnectionInfo and adds no methods of its own.
 */
public final class WifiStateMonitor extends TriggerCallbackHolder {
  public final ConnectionInfo network;

  public WifiStateMonitor(ConnectionInfo network) {
    this.network = network;
  }
}
