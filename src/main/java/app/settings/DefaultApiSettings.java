/*
 * Reads the config URL, client id and client secret once, at construction; any key that is not set
 * becomes an empty string, and later changes to the settings are not seen.
 */
package app.settings;

import app.sdk.holder.SdkSettings;

/**
 * The config endpoint and client credentials from the SDK settings; empty as the app ships.
 */
public class DefaultApiSettings implements ApiSettings {

  public final String configUrl;
  public final String clientId;
  public final String clientSecret;

  public DefaultApiSettings(SdkSettings settings) {
    configUrl = settings.getString(SdkSettings.API_ENDPOINT, "");
    clientId = settings.getString(SdkSettings.CLIENT_ID, "");
    clientSecret = settings.getString(SdkSettings.CLIENT_SECRET, "");
  }
}
