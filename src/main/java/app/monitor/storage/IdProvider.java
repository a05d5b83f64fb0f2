/*
 * Supplies one identifier string; implementations decide how it is made.
 */
package app.monitor.storage;

public interface IdProvider {
    String getId();
}
