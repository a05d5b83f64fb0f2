/*
 * Keeps one consent flag; ExecutionPlanner blocks consent-requiring tasks while it is false.
 */
package app.monitor.storage;

public interface ConsentStore {
    void setConsent(boolean consent);

    boolean hasConsent();
}
