/*
 * Persists receiver types with insert, delete and existence checks; DatabaseReceiverDataSource
 * backs it with a table.
 */
package app.monitor.storage;

import com.raltatia.sdk.data.receiver.ReceiverType;

public interface ReceiverDataSource {
    int delete(ReceiverType receiverType);

    long insert(ReceiverType receiverType);

    boolean exists(ReceiverType receiverType);
}
