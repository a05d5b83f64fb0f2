/*
 * fetch returns a ResponseReader, or throws IOException when fetching fails.
 */
package app.config;

import java.io.IOException;

/**
 * Fetches the current SDK's remote config.
 */
public interface ConfigClient {

  ResponseReader fetch() throws IOException;
}
