/*
 * Maps each receiver type to an Android broadcast receiver, supporting register, lookup and
 * unregister.
 */
package app.monitor.storage;

import android.content.BroadcastReceiver;

import com.raltatia.sdk.data.receiver.ReceiverType;

public interface ReceiverRegistry {
    void unregister(ReceiverType type);

    void register(ReceiverType type, BroadcastReceiver receiver);

    BroadcastReceiver getReceiver(ReceiverType type);
}
