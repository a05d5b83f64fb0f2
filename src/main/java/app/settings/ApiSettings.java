package app.settings;

/**
 * Where the current SDK reaches its server and with which client credentials.
 */
public interface ApiSettings {
}
