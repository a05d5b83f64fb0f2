/*
 * A single-method callback; each implementation decides where the exception goes.
 */
package app.sdk.holder.logging;

/**
 * Reports an error that a mapper caught.
 */
public interface ErrorReporter {
    void report(Exception e);
}
