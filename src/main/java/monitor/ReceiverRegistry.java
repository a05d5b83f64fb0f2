/*
 * Maps each receiver type to one broadcast receiver and locks the map on every access, so
 * register, lookup and removal can run from different threads.
 */
package monitor;

import android.content.BroadcastReceiver;

import com.raltatia.sdk.data.receiver.ReceiverType;

import java.util.HashMap;

/** Holds the broadcast receivers by receiver type. */
public final class ReceiverRegistry implements app.monitor.storage.ReceiverRegistry {
  public final HashMap<ReceiverType, BroadcastReceiver> receivers = new HashMap<>();

  @Override
  public void register(ReceiverType id, BroadcastReceiver broadcastReceiver) {
    synchronized (this.receivers) {
      // Registering the same type again replaces its earlier receiver.
      this.receivers.put(id, broadcastReceiver);
    }
  }

  @Override
  public BroadcastReceiver getReceiver(ReceiverType id) {
    synchronized (this.receivers) {
      // Returns null for a type that has no receiver.
      return this.receivers.get(id);
    }
  }

  @Override
  public void unregister(ReceiverType id) {
    synchronized (this.receivers) {
      // Only the map entry is removed; no Android unregisterReceiver call is made here.
      this.receivers.remove(id);
    }
  }
}
