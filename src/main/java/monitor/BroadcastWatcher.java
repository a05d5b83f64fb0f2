/*
 * Self-registering BroadcastReceiver. watch(boolean) registers it through ReceiverRegistrar on the
 * application context or unregisters it, and every received broadcast runs the Runnable.
 */
package monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.sdk.lifecycle.receiver.ReceiverRegistrar;

/**
 * Listens for the given broadcasts while watching and runs onChange on each one.
 */
public final class BroadcastWatcher extends BroadcastReceiver {
  public final Context context;
  public final Runnable onChange;
  public final IntentFilter filter = new IntentFilter();
  public boolean watching;

  public BroadcastWatcher(Context context, Runnable onChange, String... actions) {
    this.context = context.getApplicationContext();
    this.onChange = onChange;
    for (String action : actions) filter.addAction(action);
  }

  /**
   * Synchronized so that concurrent toggles cannot both register.
   */
  public synchronized void watch(boolean watch) {
    // The watching flag makes both directions idempotent, so a second unregister, which would
    // throw, does not happen.
    if (watch && !watching) {
      new ReceiverRegistrar(context, this, filter).run();
    } else if (!watch && watching) {
      context.unregisterReceiver(this);
    }
    watching = watch;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The intent is ignored, so every matching action triggers the same callback.
    onChange.run();
  }
}
