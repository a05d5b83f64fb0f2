/*
 * Wraps an atomic boolean that starts false; clear() sets it back to false.
 */
package monitor;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AtomicFlag {
  public AtomicBoolean flag = new AtomicBoolean(false);

  public final void clear() {
    flag.set(false);
  }

}
