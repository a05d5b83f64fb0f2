/*
 * Sets a fixed TrafficStats tag on the calling thread and later restores the tag it replaced, but
 * only when the DeviceInfo reports thread stats tagging support; each replaced tag is kept in a
 * map keyed by thread id.
 */
package app.sdk.api;

import android.annotation.SuppressLint;
import android.net.TrafficStats;

import app.sdk.holder.DeviceInfo;

import java.util.HashMap;

public final class ThreadTrafficTagger {

  public final DeviceInfo featureFlags;

  public HashMap<Long, Integer> threadTags;

  public ThreadTrafficTagger(DeviceInfo featureFlags) {
    this.featureFlags = featureFlags;
    threadTags = new HashMap<>();
  }

  @SuppressLint("NewApi")
  public final void tagThread(Thread thread) {
    if (featureFlags.supportsThreadStatsTagging()) {

      synchronized (threadTags) {
        // Keep the previous tag so untagThread can restore it
        final int oldTag = TrafficStats.getAndSetThreadStatsTag(112233);
        threadTags.put(thread.getId(), oldTag);
      }
    }
  }

  public final void untagThread(Thread thread) {
    if (featureFlags.supportsThreadStatsTagging()) {
      synchronized (threadTags) {
        final long id = thread.getId();
        final Integer oldTag = threadTags.get(id);
        // A missing entry means no earlier tagThread for this id, so nothing is restored; removing
        // the entry stops a second call from restoring again.
        if (oldTag != null) {
          TrafficStats.setThreadStatsTag(oldTag);
          threadTags.remove(id);
        }
      }
    }
  }
}
