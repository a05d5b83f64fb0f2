package app.sdk.model;

/**
 * A value that the config store keeps under a key.
 */
public interface ConfigParameter {
}
