/*
 * Wraps a single TaskConstants instance, passed in once and exposed as filterProvider.
 */
package app.pipeline.bundle;

import app.monitor.storage.TaskConstants;

public final class ReceiverComponents {
  public final TaskConstants filterProvider;

  public ReceiverComponents(TaskConstants filterProvider) {
    this.filterProvider = filterProvider;
  }
}
