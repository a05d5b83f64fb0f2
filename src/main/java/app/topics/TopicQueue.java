/*
 * Persists a queue of topic subscribe and unsubscribe operations in TopicStore as one string of
 * comma-prefixed entries such as S!news or U!news, and replays them against FirebaseInstanceId.
 * processQueue runs the head entry, removes it, advances sequence and completes the task
 * registered under the old sequence value, repeating until the queue is empty. The store lock
 * guards reads and writes of the string, and this object's lock guards the head, the counter and
 * pendingTasks.
 */
package app.topics;

import android.text.TextUtils;

import app.collection.CompactMap;
import app.tasks.CompletionSource;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.Map;

public final class TopicQueue {

  public final TopicStore store;
  public final Map<Integer, CompletionSource<Void>> pendingTasks =
      new CompactMap<Integer, CompletionSource<Void>>();

  /**
   * Counts the entries processed so far and is the key of the pending task that the next processed
   * entry completes.
   */
  public int sequence = 0;

  public TopicQueue(TopicStore store) {
    this.store = store;
  }

  public synchronized boolean hasPendingEntry() {
    return getPayload() != null;
  }

  public String getPayload() {
    String payload = "";
    synchronized (store) {
      payload = store.readQueue();
    }
    if (TextUtils.isEmpty(payload)) {
      return null;
    }
    // The stored string starts with a comma, so split[0] is empty and split[1] is the head:
    // ",S!news,U!sports" gives S!news, while an empty string or a lone comma gives null.
    String[] split = payload.split(",");
    if (split.length <= 1 || TextUtils.isEmpty(split[1])) {
      return null;
    }
    return split[1];
  }

  public boolean processQueue(FirebaseInstanceId instanceId) throws IOException {
    while (true) {
      String payload;
      synchronized (this) {
        payload = getPayload();
        if (payload == null) {
          return true;
        }
      }
      // malformed entries and unknown operation types are dropped like handled ones
      boolean queueOperationCompleted = true;
      String[] fields = payload.split("!");
      if (fields.length == 2) {
        String operationType = fields[0];
        String topic = fields[1];
        char c = 65535;
        // A hash match is confirmed with equals; c stays 65535 for any other type, so neither call
        // is made.
        switch (operationType.hashCode()) {
          case 83:
            if (operationType.equals("S")) {
              c = 0;
            }
            break;
          case 85:
            if (operationType.equals("U")) {
              c = 1;
            }
            break;
        }
        try {
          switch (c) {
            case 0:
              instanceId.subscribeToTopic(topic);
              break;
            case 1:
              instanceId.unsubscribeFromTopic(topic);
              break;
          }
        } catch (IOException e) {
          // service errors and errors without a message end this run and keep the entry
          if (!"SERVICE_NOT_AVAILABLE".equals(e.getMessage())
              && !"INTERNAL_SERVER_ERROR".equals(e.getMessage())
              && e.getMessage() != null) {
            throw e;
          }
          queueOperationCompleted = false;
        }
      }

      if (!queueOperationCompleted) {
        return false;
      }

      CompletionSource<Void> pendingTask;
      synchronized (this) {
        CompletionSource<Void> removed = pendingTasks.remove(sequence);
        removeEntry(payload);
        sequence++;
        pendingTask = removed;
      }

      if (pendingTask != null) {
        // Completed only after its entry has been removed from the store and the counter advanced.
        pendingTask.task.setResult(null);
      }
    }
  }

  public synchronized boolean removeEntry(String entry) {
    synchronized (store) {
      String payload = store.readQueue();
      String allEntries = "," + entry;
      // Removes the entry only while it is still at the head: removing S!news from
      // ",S!news,U!sports" leaves ",U!sports"; otherwise the string is left as it is and false is
      // returned.
      if (payload.startsWith(allEntries)) {
        int beginning = allEntries.length();
        store.writeQueue(payload.substring(beginning));
        return true;
      }
      return false;
    }
  }
}
