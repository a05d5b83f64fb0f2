/*
 * Declares one method that hands back an IntentFilter for a receiver.
 */
package receiver.wifi;

import android.content.IntentFilter;

public interface ReceiverFilterProvider {
  IntentFilter getIntentFilter();
}
