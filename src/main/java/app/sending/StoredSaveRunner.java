/*
 * Drains a shared non-blocking queue of JSON results into the sending database, on a new thread
 * for each start.
 */
package app.sending;

import com.raltatia.datacollection.sending.SendingDatabase;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Saves the stored measurement results into the sending database, on its own thread.
 */
public final class StoredSaveRunner {

  public static final class State {
    public static volatile boolean running;
  }

  /** Results waiting to be saved, as JSON text. */
  public static final Queue<String> stored = new ConcurrentLinkedQueue<>();

  public static void start() {
    // running is set before the thread starts, so callers see it at once; it is cleared only after
    // the queue is found empty.
    State.running = true;
    new Thread(() -> {
      final SendingDatabase database = SendingDatabase.getInstance();
      // The loop stops at the first empty poll, so a result queued after that waits for the next
      // start.
      for (String result; (result = stored.poll()) != null; ) {
        database.add(result);
      }
      State.running = false;
    }).start();
  }
}
