/*
 * Pairs a completion flag with the side that sets it; both methods lock the task, so a flag set on
 * one thread is seen on another.
 */
package app.tasks;

/**
 * Completes its task once, from the side that does the work.
 */
public class CompletionSource<T> {

  public final Task<T> task = new Task<>();

  /** Whether some work has ended; its result is not kept. */
  public static final class Task<T> {
    private boolean complete;

    public synchronized void setResult(T result) {
      complete = true;
    }

    public synchronized boolean isComplete() {
      return complete;
    }
  }
}
