/*
 * Builds an authenticated JSON POST from three stored SDK settings. create reads the data
 * endpoint, client id and client secret once, so later changes to the preferences need a new
 * instance.
 */
package app.api;

import app.core.identity.ClientIdentity;
import app.sdk.holder.SdkSettings;
import app.storage.Preferences;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Posts the current SDK's data to the data endpoint of the SDK settings, with the client's
 * credentials.
 */
public final class ApiClients {

  public final String dataUrl;
  public final String clientId;
  public final String clientSecret;

  private ApiClients(String dataUrl, String clientId, String clientSecret) {
    this.dataUrl = dataUrl;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
  }

  public static ApiClients create(Preferences preferences) {
    return new ApiClients(preferences.getString(SdkSettings.DATA_ENDPOINT),
        preferences.getString(SdkSettings.CLIENT_ID), preferences.getString(SdkSettings.CLIENT_SECRET));
  }

  /** Posts the JSON body: the response code, or -1 while no data endpoint is set. */
  public int post(String body) throws IOException {
    // HttpUrl.parse returns null for any text that is not a well-formed http or https URL, so an
    // empty or malformed endpoint also gives -1 without sending a request.
    final HttpUrl url = HttpUrl.parse(dataUrl);
    if (url == null) {
      return -1;
    }
    final Request request = new Request.Builder().url(url)
        .addHeader("X-CLIENT-ID", clientId)
        .addHeader("X-CLIENT-SECRET", clientSecret)
        .addHeader("Content-Type", "application/json")
        .method("POST", body.getBytes(StandardCharsets.UTF_8))
        .build();
    // The call runs synchronously on the calling thread through the shared client, so post cannot
    // be called from the Android main thread.
    return ClientIdentity.getHttpClient().newCall(request).execute().code;
  }
}
