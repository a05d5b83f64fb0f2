/*
 * Reads and writes the whole queue string under one key of its own preferences file. writeQueue
 * uses commit, so the string is on disk when it returns, and the calling thread waits until then.
 */
package app.topics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the queue of topic operations in SharedPreferences, as one comma-led string of
 * "type!topic" entries; empty when none.
 */
public class TopicStore {

  private static final String KEY = "topic_operation_queue";

  private final SharedPreferences preferences;

  public TopicStore(Context context) {
    preferences = context.getSharedPreferences("topic_store", Context.MODE_PRIVATE);
  }

  public String readQueue() {
    return preferences.getString(KEY, "");
  }

  public void writeQueue(String queue) {
    preferences.edit().putString(KEY, queue).commit();
  }
}
