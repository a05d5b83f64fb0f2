package app.tests;

/**
 * The settings that the current SDK's tests read from the remote config.
 */
public interface TestSettings {
}
