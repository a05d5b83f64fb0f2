package app.tasks;

/**
 * Completes its task once, from the side that does the work.
 */
public class CompletionSource<T> {

  public final Task<T> task = new Task<>();

  /** The result of some work, set once. */
  public static final class Task<T> {
    private boolean complete;
    private T result;

    public synchronized void setResult(T result) {
      if (complete) {
        throw new IllegalStateException("Task is already complete");
      }
      this.result = result;
      complete = true;
    }

    public synchronized boolean isComplete() {
      return complete;
    }

    public synchronized T getResult() {
      return result;
    }
  }
}
